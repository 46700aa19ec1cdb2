/*
 * Holds a URL configuration's url, name, owner and users, stored under entity type
 * URL_CONFIGURATION, with unknown JSON properties ignored. The user list is also exposed as plain
 * keys: reading maps each User to its key, and writing rebuilds the list from keys.
 */
package com.velnezo.model;

import com.velnezo.ao.entity.EntityType;
import com.velnezo.ao.entity.PluginEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.collections4.CollectionUtils;
import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@Getter
@Setter
@ToString(callSuper = true, doNotUseGetters = true)
@JsonAutoDetect
@JsonIgnoreProperties(ignoreUnknown = true)
@EntityType(value = "URL_CONFIGURATION")
public abstract class AbstractUrlConfiguration<T extends ConfigurationLevel> extends AbstractPluginEntity
    implements PluginEntity, SourcePluginEntity, UserPluginEntity, LevelPluginEntity<T> {

  private String url;
  private String name;
  private User owner;
  private List<User> users = new ArrayList<>();

  @Override
  public List<String> getUserKeys() {
    return Optional.ofNullable(users)
        .map(u -> users.stream().map(User::getUserKey).collect(Collectors.toList()))
        .orElse(new ArrayList<>());
  }

  @Override
  public void setUserKeys(List<String> userKeys) {
    // Null and empty input both leave users as a fresh empty list, never null.
    if (CollectionUtils.isEmpty(userKeys)) {
      users = new ArrayList<>();
    } else {
      // Each key becomes a new User built with only that key given and the other two arguments
      // null, keeping the input order.
      users = userKeys.stream().map(key -> new User(null, key, null)).collect(Collectors.toList());
    }
  }
}
