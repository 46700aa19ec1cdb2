/*
 * Describes a plugin by key, name, summary, page URL and logo URL as a Jackson bean that ignores
 * unknown properties. It can be created empty, from a key alone with the other fields left null,
 * or with every field set.
 */
package com.velnezo.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonAutoDetect
@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Setter
@NoArgsConstructor
@ToString(callSuper = true)
public class PluginInfo {
    private String pluginKey;
    private String name;
    private String summary;
    private String url;
    private String logoUrl;

    public PluginInfo(String pluginKey) {
        this.pluginKey = pluginKey;
    }

    public PluginInfo(String pluginKey, String name, String summary,
                      String url, String logoUrl) {
        this.pluginKey = pluginKey;
        this.name = name;
        this.summary = summary;
        this.url = url;
        this.logoUrl = logoUrl;
    }
}
