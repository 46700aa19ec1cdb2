// Stand-in for the host application's API, written from this project's calls; not the host's code (see README.md).
package com.atlassian.plugin;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Stand-in for the host's plugin accessor: the plugins installed in this stand-in host, found by key.
 */
public class PluginAccessor {
    private final Map<String, Plugin> plugins;

    public PluginAccessor(Plugin... plugins) {
        this.plugins = Arrays.stream(plugins).collect(Collectors.toMap(Plugin::getKey, Function.identity()));
    }

    public Plugin getPlugin(String key) {
        return plugins.get(key);
    }
}
