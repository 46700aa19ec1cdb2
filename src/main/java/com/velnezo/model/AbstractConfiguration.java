/*
 * Base for configurations that pair destinations with included and ignored sources, users and
 * groups. Every list starts empty rather than null, and each subclass supplies its type name.
 */
package com.velnezo.model;

import com.velnezo.ao.entity.PluginEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;

@Getter
@Setter
@NoArgsConstructor
@ToString(callSuper = true, doNotUseGetters = true)
@JsonAutoDetect
public abstract class AbstractConfiguration<D extends BaseDestination, S extends Source> extends AbstractPluginEntity implements Serializable, PluginEntity, SourcePluginEntity, DestinationHolder<D> {
    protected String name;
    protected List<D> destinations = new ArrayList<>();
    protected List<S> sources = new ArrayList<>();
    protected List<S> ignoredSources = new ArrayList<>();
    protected List<String> users = new ArrayList<>();
    protected List<String> ignoredUsers = new ArrayList<>();
    protected List<String> groups = new ArrayList<>();
    protected List<String> ignoredGroups = new ArrayList<>();
    protected String key;

    @Override
    public String getKey() {
        // Only null triggers a new UUID here; an empty string key is kept as it is.
        if (key == null) {
            key = UUID.randomUUID().toString();
        }
        return key;
    }

    /**
     * Marked as a property so each subclass's type name is written to JSON.
     */
    @JsonProperty
    public abstract String getType();
}
