// Stand-in for the host application's API, written from this project's calls; not the host's code (see README.md).
package com.atlassian.cache;

/**
 * Stand-in for the host's cache manager: every request builds the named cache anew with the settings given.
 */
public class CacheManager {
    public <K, V> Cache<K, V> getCache(String name, CacheLoader<K, V> loader, CacheSettings settings) {
        // The name is ignored and nothing is kept, so two calls share no entries. The host's
        // manager returns the existing cache of that name.
        return new Cache<>(loader, settings);
    }
}
