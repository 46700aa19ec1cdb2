/*
 * Base for the global settings entity: app enablement flags, allowed and ignored keys, audit and
 * analytics switches, URL management and a map of license details.
 */
package com.velnezo.model;

import com.velnezo.ao.entity.EntityType;
import com.velnezo.ao.entity.PluginEntity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonAutoDetect
@EntityType("GLOBAL_SETTINGS")
@JsonIgnoreProperties(value = {"tag", "enabled"}, ignoreUnknown = true)
@Getter
@Setter
@NoArgsConstructor
@ToString(callSuper = true, doNotUseGetters = true)
public abstract class AbstractGlobalSettings extends AbstractPluginEntity implements Serializable, PluginEntity {

    private String key;
    private boolean appEnabledInEntitites = true;
    private boolean appDisabledInEntities;
    private List<String> allowedKeys;
    private List<String> ignoredKeys;
    private boolean auditMessagesEnabled;
    private boolean auditSettingsEnabled;
    private boolean analyticsEnabled;


    // Both start non-null, so callers can read them before anything is set.
    private UrlManagement urlManagement = new UrlManagement();
    private Map<String, Object> licenseInfo = new HashMap<>();

    @Override
    public String getKey() {
        if (key == null) {
            key = UUID.randomUUID().toString();
        }
        return key;
    }

}
