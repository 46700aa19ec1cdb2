// Stand-in for the host application's API, written from this project's calls; not the host's code (see README.md).
package com.atlassian.cache;

import javax.annotation.Nonnull;

/**
 * Stand-in for the host's cache loader: gives the value of a key on a cache miss.
 */
public interface CacheLoader<K, V> {
    @Nonnull
    V load(@Nonnull K key);
}
