// Stand-in for the host application's API, written from this project's calls; not the host's code (see README.md).
package com.atlassian.plugin;

import lombok.Getter;

/**
 * Stand-in for a plugin installed in the host: its key, name and version.
 */
@Getter
public class Plugin {
    private final String key;
    private final String name;
    private final PluginInformation pluginInformation;

    public Plugin(String key, String name, String version) {
        this.key = key;
        this.name = name;
        this.pluginInformation = new PluginInformation(version);
    }
}
