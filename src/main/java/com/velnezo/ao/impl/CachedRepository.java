package com.velnezo.ao.impl;

public interface CachedRepository {

    /**
     * Defaults used until updateCacheConfiguration supplies other limits; 1440 minutes equals 24
     * hours.
     */
    int DEFAULT_MAX_ENTRIES = 500;
    int DEFAULT_EXIRATION_IN_MINUTES = 1440; // one day

    /**
     * Update cache configuration dynamically
     *
     * @param maxEntries           cache max entries
     * @param expirationTimeLimit  entry time
     */
    void updateCacheConfiguration(int maxEntries, int expirationTimeLimit);
}
