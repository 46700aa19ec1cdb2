/*
 * Decides whether the plugin counts as licensed. In development mode, read once from the Spring
 * environment when the object is built, the check is skipped and the answer is true. Otherwise a
 * license must be present and valid, and every call logs the outcome under the plugin key.
 */
package com.velnezo.license;

import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;
import com.velnezo.util.PropertyUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Component
public class LicenseManagerImpl implements LicenseManager {

	private static final Logger log = LoggerFactory.getLogger(LicenseManagerImpl.class);

	/**
	 * Fixed at construction, so later environment changes do not affect license checks.
	 */
	private final boolean isDevMode;
	private final PluginLicenseManager pluginLicenseManager;

	@Autowired
	public LicenseManagerImpl(@ComponentImport final PluginLicenseManager pluginLicenseManager,
							  Environment environment) {
		this.pluginLicenseManager = pluginLicenseManager;
		this.isDevMode = PropertyUtils.isDevMode(environment);
	}

	@Override
	public boolean isLicensed() {
		// Starts true so that the dev-mode branch reports licensed without reading any license.
		boolean result = true;
		String pluginKey = pluginLicenseManager.getPluginKey();
		if (isDevMode) {
			log.info("{}: License check is skipped", pluginKey);
		} else {
			Option<PluginLicense> license = pluginLicenseManager.getLicense();
			// The `isDefined` test runs first, so `get()` is reached only when a license exists; a
			// missing license yields false.
			result = license.isDefined() && license.get().isValid();
		}
		if (result) {
			log.info("{}: Plugin licensed.", pluginKey);
		} else {
			log.error("{}: There is no valid licence", pluginKey);
		}
		return result;
	}
}
