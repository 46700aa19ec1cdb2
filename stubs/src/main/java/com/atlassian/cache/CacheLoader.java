package com.atlassian.cache;

import javax.annotation.Nonnull;

/**
 * Stand-in for the host's cache loader: gives the value of a key on a cache miss.
 */
public interface CacheLoader<K, V> {
    @Nonnull
    V load(@Nonnull K key);
}
