package com.velnezo.license;

/**
 * Tells whether the app has a valid licence.
 */
public interface LicenseManager {
    /**
     * The example app prints this once at startup.
     */
    boolean isLicensed();
}
