// Stand-in for the host application's API, written from this project's calls; not the host's code (see README.md).
package com.atlassian.cache;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.LoadingCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the host's cache: an in-memory cache handed on to Guava's, which keeps the entry limit and the expiry
 * after access of its settings and loads a missing key through the loader.
 */
public class Cache<K, V> {
    private final LoadingCache<K, V> delegate;

    public Cache(CacheLoader<K, V> loader, CacheSettings settings) {
        CacheBuilder<Object, Object> builder = CacheBuilder.newBuilder();
        if (settings.getMaxEntries() != null) {
            builder.maximumSize(settings.getMaxEntries());
        }
        if (settings.getExpireAfterAccess() != null) {
            builder.expireAfterAccess(settings.getExpireAfterAccess(), TimeUnit.MILLISECONDS);
        }
        this.delegate = builder.build(com.google.common.cache.CacheLoader.from(loader::load));
    }

    public V get(K key) {
        return delegate.getUnchecked(key);
    }

    public void put(K key, V value) {
        delegate.put(key, value);
    }

    public void remove(K key) {
        delegate.invalidate(key);
    }

    public void removeAll() {
        delegate.invalidateAll();
    }

    public Collection<K> getKeys() {
        return new ArrayList<>(delegate.asMap().keySet());
    }
}
