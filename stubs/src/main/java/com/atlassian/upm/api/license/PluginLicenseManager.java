// Stand-in for the host application's API, written from this project's calls; not the host's code (see README.md).
package com.atlassian.upm.api.license;

import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Stand-in for the host's licence manager of one plugin. It always refuses: no licence is ever installed here.
 */
@AllArgsConstructor
public class PluginLicenseManager {
    @Getter
    private final String pluginKey;

    public Option<PluginLicense> getLicense() {
        return Option.none();
    }
}
