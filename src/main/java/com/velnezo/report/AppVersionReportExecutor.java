/*
 * Builds a version payload that lists the products and plugins whose latest available version is
 * newer than the version last installed or notified about. Implementors provide the version
 * service and a logger. The default methods query the service for each item and compare versions
 * with either a major-only or a minor-level comparator, as the configuration's onlyMajorVersion
 * flag selects.
 */
package com.velnezo.report;

import com.velnezo.model.AppVersion;
import com.velnezo.model.Product;
import com.velnezo.model.UpdateConfiguration;
import com.velnezo.model.VersionPayloadHolder;
import com.velnezo.service.impl.AppVersionService;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

public interface AppVersionReportExecutor<T extends UpdateConfiguration<?>> extends ScheduledReportExecutor {

    default VersionPayloadHolder getPayloadDataByConfiguration(T configuration) {
        VersionPayloadHolder payloadHolder = new VersionPayloadHolder();
        // CollectionUtils.isNotEmpty treats a null product list like an empty one, so in both
        // cases no products are checked.
        if (CollectionUtils.isNotEmpty(configuration.getProducts())) {
            for (Product product : configuration.getProducts()) {
                // A failure for one product is logged at error level and the loop moves on, so it
                // drops only that product from the payload.
                try {
                    AppVersion lastAvailableVersion =
                            getAppVersionService().getLastAvailableProductVersion(product.name());
                    AppVersion installedOrNotifiedVersion =
                            getAppVersionService().getLastNotifiedOrInstalledProductVersion(product.name());
                    if (isNotificationRequired(
                            installedOrNotifiedVersion,
                            lastAvailableVersion,
                            configuration.isOnlyMajorVersion()
                    )) {
                        payloadHolder.getProductVersions().add(lastAvailableVersion);
                    }
                } catch (Exception e) {
                    getLog().error(e.getMessage(), e);
                }
            }
        }
        for (UpdateConfiguration.PluginSource pluginSource : configuration.getPlugins()) {
            // Plugin failures are logged at warn level rather than error, and likewise skip only
            // that plugin.
            try {
                AppVersion lastAvailableVersion =
                        getAppVersionService().getLastAvailablePluginVersion(pluginSource.getKey());
                AppVersion installedOrNotifiedVersion =
                        getAppVersionService().getLastNotifiedOrInstalledPluginVersion(pluginSource.getKey());
                if (isNotificationRequired(
                        installedOrNotifiedVersion,
                        lastAvailableVersion,
                        configuration.isOnlyMajorVersion()
                )) {
                    payloadHolder.getPluginVersions().add(lastAvailableVersion);
                }
            } catch (Exception e) {
                getLog().warn(e.getMessage(), e);
            }
        }
        return payloadHolder;
    }

    Logger getLog();

    AppVersionService getAppVersionService();

    default boolean isNotificationRequired(AppVersion currentVersion, AppVersion newVersion, boolean onlyMajorVersion) {
        // A missing or blank new version means there is nothing to announce.
        if (newVersion == null || StringUtils.isBlank(newVersion.getVersion())) {
            return false;
        }
        // A missing or blank current version means any new version with a non-blank value is
        // announced.
        if (currentVersion == null || StringUtils.isBlank(currentVersion.getVersion())) {
            return true;
        }
        // Only a current version ranked strictly lower by the chosen comparator triggers a
        // notification. Versions the comparator ranks equal return false.
        if (onlyMajorVersion) {
            return new AppVersion.MajorVersionComparator().compare(currentVersion, newVersion) < 0;
        } else {
            return new AppVersion.MinorVersionComparator().compare(currentVersion, newVersion) < 0;
        }
    }

}
