package com.velnezo.service;

import com.velnezo.model.AbstractGlobalSettings;

/**
 * The app's one set of global settings.
 */
public interface GlobalSettingsService<T extends AbstractGlobalSettings> {

    T get(boolean checkPermissions);

    /**
     * Returns the settings that were removed.
     */
    T delete(boolean checkPermissions);

    T save(T entity, boolean checkPermissions);
}
