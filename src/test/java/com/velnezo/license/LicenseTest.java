/*
 * Checks that, with a licence manager that holds no licence, LicenseManagerImpl reports the app as
 * unlicensed and LicenseInfoProvider reports only the plugin key.
 */
package com.velnezo.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.atlassian.upm.api.license.PluginLicenseManager;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.core.env.StandardEnvironment;

class LicenseTest {

    @Test
    void theAppIsNotLicensedWithoutALicence() {
        PluginLicenseManager pluginLicenseManager = new PluginLicenseManager("com.velnezo.app");
        assertFalse(new LicenseManagerImpl(pluginLicenseManager, new StandardEnvironment()).isLicensed());
        // With no licence, the info map has the single entry "Plugin Key".
        assertEquals(Map.of("Plugin Key", "com.velnezo.app"), new LicenseInfoProvider(pluginLicenseManager).getLicenseInfo());
    }
}
