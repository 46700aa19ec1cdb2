/*
 * Collects the details of the app's installed license from the plugin license manager into an
 * ordered map of label to value. getLicenseInfo checks that a license is present and then copies
 * each field through addValue, which swaps null for the text Undefined. Fields that the installed
 * API may lack are read through getMethodSafe, which looks the method up by name at run time.
 * Optional values are unwrapped to their content or null before they are stored, and the plugin
 * key is added whether or not a license exists.
 */
package com.velnezo.license;

import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.LicenseError;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class LicenseInfoProvider {

    /**
     * These strings are both the map keys and the labels shown for each license field, so renaming
     * one changes the output that callers read.
     */
    public static final String DESCRIPTION = "Description";
    public static final String PARTNER = "Partner";
    public static final String ACTIVE = "Active";
    public static final String DATA_CENTER = "Data Center";
    public static final String EVALUATION = "Evaluation";
    public static final String SUBSCRIPTION = "Subscription";
    public static final String UNLIMITED_EDITION = "Unlimited Edition";
    public static final String VALID = "Valid";
    public static final String AUTO_RENEWAL = "Auto Renewal";
    public static final String SERVER_ID = "Server Id";
    public static final String PLUGIN_NAME = "Plugin Name";
    public static final String ORGANIZATION = "Organization";
    public static final String LICENSE_TYPE_DESCRIPTION_KEY = "License Type Description Key";
    public static final String LICENSE_VERSION = "License Version";
    public static final String LICENSE_TYPE = "License Type";
    public static final String EXPIRY_DATE = "Expiry Date";
    public static final String CREATION_DATE = "Creation Date";
    public static final String TIME_BEFORE_EXPIRY = "Time before Expiry";
    public static final String MAXIMUM_NUMBER_OF_USERS = "Maximum Number of Users";
    public static final String EDITION = "Edition";
    public static final String ERROR = "Error";
    private final PluginLicenseManager pluginLicenseManager;

    @Autowired
    public LicenseInfoProvider(@ComponentImport PluginLicenseManager pluginLicenseManager) {
        this.pluginLicenseManager = pluginLicenseManager;
    }

    /**
     * A LinkedHashMap keeps the entries in the order they are added below, so the output lists
     * fields in this fixed order with Plugin Key last.
     */
    public Map<String, Object> getLicenseInfo() {
        Map<String, Object> properties = new LinkedHashMap<>();
        // With no license installed, the map holds only the Plugin Key entry.
        if (pluginLicenseManager.getLicense().isDefined()) {
            PluginLicense pluginLicense = pluginLicenseManager.getLicense().get();

            addValue(properties, DESCRIPTION, pluginLicense.getDescription());
            addValue(properties, PARTNER, pluginLicense.getPartner());
            // Looked up by name rather than called directly, so an API without this method yields
            // Undefined instead of failing.
            addValue(properties, ACTIVE, getMethodSafe(pluginLicense, "isActive"));
            addValue(properties, DATA_CENTER, getMethodSafe(pluginLicense, "isDataCenter"));
            addValue(properties, EVALUATION, pluginLicense.isEvaluation());
            addValue(properties, SUBSCRIPTION, pluginLicense.isSubscription());
            addValue(properties, UNLIMITED_EDITION, getMethodSafe(pluginLicense, "isUnlimitedEdition"));
            addValue(properties, VALID, pluginLicense.isValid());
            addValue(properties, AUTO_RENEWAL, getMethodSafe(pluginLicense, "isAutoRenewal"));
            addValue(properties, SERVER_ID, pluginLicense.getServerId());
            addValue(properties, PLUGIN_NAME, pluginLicense.getPluginName());
            addValue(properties, ORGANIZATION, pluginLicense.getOrganization());
            addValue(properties, LICENSE_TYPE_DESCRIPTION_KEY, getMethodSafe(pluginLicense, "getLicenseTypeDescriptionKey"));
            addValue(properties, LICENSE_VERSION, pluginLicense.getLicenseVersion());
            addValue(properties, LICENSE_TYPE, pluginLicense.getLicenseType());
            // Empty Options become null here, so addValue stores Undefined for a license with no
            // expiry date, period, edition or error.
            addValue(properties, EXPIRY_DATE, pluginLicense.getExpiryDate().getOrElse((DateTime) null));
            addValue(properties, CREATION_DATE, pluginLicense.getCreationDate());
            addValue(properties, TIME_BEFORE_EXPIRY, pluginLicense.getTimeBeforeExpiry().getOrElse((Period) null));
            addValue(properties, MAXIMUM_NUMBER_OF_USERS, pluginLicense.getMaximumNumberOfUsers());
            addValue(properties, EDITION, pluginLicense.getEdition().getOrElse((Integer) null));
            addValue(properties, ERROR, pluginLicense.getError().getOrElse((LicenseError) null));
        }
        addValue(properties, "Plugin Key", pluginLicenseManager.getPluginKey());

        return properties;
    }

    /**
     * Replaces a null value with the string Undefined, so the map never holds nulls; a repeated
     * key overwrites the earlier value but keeps its original position.
     */
    private void addValue(Map<String, Object> properties, String key, Object value) {
        value = value == null ? "Undefined" : value;
        properties.put(key, value);

    }

    // Invokes a license method by name so that methods missing from the installed API are tolerated
    private Object getMethodSafe(PluginLicense pluginLicense, String methodName) {
        if (pluginLicense != null) {
            try {
                // getMethod finds only public methods, including inherited ones, and this lookup
                // passes no parameter types, so only no-argument methods match.
                Method method = PluginLicense.class.getMethod(methodName);
                Object result = method.invoke(pluginLicense);
                // Plain results, null included, are returned unchanged; only Option results are
                // unwrapped.
                if(!(result instanceof Option)) {
                    return result;
                }
                Option option = (Option) result;
                return option.isDefined() ? option.get() : null;
            } catch (Exception e) {
                log.warn("License method {} is not found", methodName);
            }
        }

        return null;
    }

    /**
     * Same key that getLicenseInfo stores under Plugin Key, read directly from the manager.
     */
    public String getPluginKey() {
        return pluginLicenseManager.getPluginKey();
    }

}
