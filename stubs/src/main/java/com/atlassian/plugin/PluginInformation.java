// Stand-in for the host application's API, written from this project's calls; not the host's code (see README.md).
package com.atlassian.plugin;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Stand-in for the host's plugin information: the installed version.
 */
@Getter
@AllArgsConstructor
public class PluginInformation {
    private final String version;
}
