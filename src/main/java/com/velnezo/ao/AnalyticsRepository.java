package com.velnezo.ao;

import com.velnezo.model.AbstractAnalytics;

/**
 * Analytics are counted in the cache first and stored later.
 */
public interface AnalyticsRepository<T extends AbstractAnalytics> extends PluginRepository<T> {

    /**
     * Changes only the cache; saveCachedData writes the row later.
     */
    void updateCacheValue(String compositeKey, T analyticsModel);

    void saveCachedData();
}
