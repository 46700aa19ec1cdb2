/*
 * Adds a cache to the repository it extends, which receives the ActiveObjects instance: get,
 * getByKey, getByTag and getAll are served from a named cache of lists. Each miss calls load,
 * which reaches the uncached superclass queries. The nested CacheStrategy enum turns a strategy
 * and key into a composite cache key such as "KEY:abc" and parses it back. save and each delete
 * call the superclass and then empty the whole cache. updateCacheConfiguration replaces the cache
 * with one built from new limits under the same name.
 */
package com.velnezo.ao.impl;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.cache.Cache;
import com.atlassian.cache.CacheManager;
import com.atlassian.cache.CacheSettings;
import com.atlassian.cache.CacheSettingsBuilder;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.velnezo.ao.entity.PersistenceEntity;
import com.velnezo.ao.entity.PluginEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import lombok.NonNull;

import net.java.ao.Entity;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An abstract plugin repository with caching. Reads are served from a remote cache that is replicated via
 * invalidation; every write invalidates the whole cache.
 */
public abstract class AbstractCachedPluginRepository<T extends PluginEntity, K extends PersistenceEntity & Entity>
        extends AbstractPluginRepository<T, K>
        implements CachedRepository {

    private static final Logger log =
            LoggerFactory.getLogger(AbstractCachedPluginRepository.class);

    /**
     * Kept so updateCacheConfiguration can fetch a replacement cache later.
     */
    protected CacheManager cacheManager;

    /**
     * Values are unmodifiable lists built by load; updateCacheConfiguration replaces this
     * reference.
     */
    protected Cache<String, List<T>> cache;

    /**
     * Settings of the current cache, logged and replaced by updateCacheConfiguration.
     */
    protected CacheSettings cacheSettings;

    /**
     * Constructor.
     *
     * @param activeObjects A reference for ActiveObjects library
     */
    public AbstractCachedPluginRepository(final ActiveObjects activeObjects, final CacheManager cacheManager,
                                          final Class<K> persistentClass,
                                          TransactionTemplate transactionTemplate) {
        super(activeObjects, persistentClass, transactionTemplate);
        this.cacheManager = cacheManager;
        this.cacheSettings = new CacheSettingsBuilder()
                .remote()
                .replicateViaInvalidation()
                .maxEntries(DEFAULT_MAX_ENTRIES).expireAfterAccess(DEFAULT_EXIRATION_IN_MINUTES, TimeUnit.MINUTES).build();

        // entityType comes from the superclass; combined with the concrete class name it gives
        // each subclass and entity type its own cache.
        this.cache = cacheManager.getCache(getClass().getName() + "." + entityType, this::load, this.cacheSettings);
    }

    @Override
    public T save(T entity) {
        // The superclass write finishes before the cache is cleared, so a reload after the clear
        // sees the new state; if it throws, the cache stays as it was.
        T result = super.save(entity);
        invalidateCache();
        return result;
    }

    @Override
    public T get(int id) {
        // get(7) looks up "ID:7" and returns the only element or null.
        return getData(String.valueOf(id), CacheStrategy.ID).stream().findFirst().orElse(null);
    }

    @Override
    public T delete(int id) {
        T result = super.delete(id);
        invalidateCache();
        return result;
    }


    @Override
    public T deleteByKey(String key) {
        T result = super.deleteByKey(key);
        invalidateCache();
        return result;
    }

    @Override
    public List<T> getAll() {
        // The null key yields "TYPE:null"; load treats TYPE in its default branch and ignores the
        // suffix.
        return getData(null, CacheStrategy.TYPE);
    }

    @Override
    public int deleteAll() {
        int count = super.deleteAll();
        invalidateCache();
        return count;
    }

    @Override
    public T getByKey(@NonNull String key) {
        return getData(key, CacheStrategy.KEY).stream().findFirst().orElse(null);
    }

    @Override
    public List<T> deleteByTag(@NonNull String tag) {
        List<T> result = super.deleteByTag(tag);
        invalidateCache();
        return result;
    }

    @Override
    public List<T> getByTag(@NonNull String tag) {
        return getData(tag, CacheStrategy.TAG);
    }

    @Override
    public void invalidateCache() {
        // One write can change results for every strategy, so all entries are dropped rather than
        // just the affected keys.
        cache.removeAll();
    }

    @Nonnull
    protected List<T> getData(final String key, final CacheStrategy cacheStrategy) {
        String compositeKey = cacheStrategy.createCompositeKey(key);
        List<T> result = null;
        boolean exception = false;
        try {
            // A failing get, including an exception thrown by load, is logged and retried once
            // below; the retry's exception is not caught.
            result = cache.get(compositeKey);
        } catch (Exception e) {
            log.warn("Can't get data from cache, reload");
            exception = true;
        }

        //on a failed or empty lookup drop the entry and load it once more
        if (exception || result == null) {
            // Dropping the entry makes the next get run load again.
            cache.remove(compositeKey);
            result = cache.get(compositeKey);
        }

        // Callers get a mutable copy, never the cached list, and an empty list instead of null.
        return Optional.ofNullable(result).map(ArrayList::new).orElse(new ArrayList<>());
    }

    @Nonnull
    protected List<T> load(@Nonnull String compositeKey) {
        // e.g. "TAG:red" gives TAG on the left and "red" on the right.
        Pair<CacheStrategy, String> pair = CacheStrategy.fromCompositeKey(compositeKey);
        List<T> result;
        switch (pair.getKey()) {
            case ID:
                // parseInt throws NumberFormatException if the part after the colon is not a
                // decimal int.
                result = loadById(Integer.parseInt(pair.getRight()));
                break;
            case KEY:
                result = loadByKey(pair.getRight());
                break;
            case TAG:
                result = loadByTag(pair.getRight());
                break;
            // TYPE falls through to here and loads every entity.
            default:
                result = loadAll();
        }

        // Keeps the stored list from being changed; getData hands out copies.
        return Collections.unmodifiableList(result);
    }

    @Override
    public void updateCacheConfiguration(int maxEntries, int expirationInMinutes) {
        log.info("Old cache size: {} ", cache.getKeys().size());
        log.info("Previous settings: max entries {}, expiration {}", cacheSettings.getMaxEntries(),
                cacheSettings.getExpireAfterAccess());
        log.info("New settings: max entries {}, expiration {}(min)", maxEntries, expirationInMinutes);
        // Same shape as the constructor's settings, with the caller's limits.
        CacheSettings newCacheSettings = new CacheSettingsBuilder()
                .remote()
                .maxEntries(maxEntries).expireAfterAccess(expirationInMinutes, TimeUnit.MINUTES)
                .replicateViaInvalidation().build();

        Cache<String, List<T>> newCache = cacheManager.getCache(
                getClass().getName() + "." + entityType, this::load, newCacheSettings);
        // The field switches to the new cache before the old one is cleared, so later reads use
        // the new settings; cacheSettings is set last and feeds the next call's log.
        Cache<String, List<T>> oldCache = cache;
        cache = newCache;
        oldCache.removeAll();

        cacheSettings = newCacheSettings;
    }

    protected List<T> loadAll() {
        // The loaders must call super: the overrides in this class read through the cache, so
        // calling them from inside load would go back into the cache for the key being loaded.
        return super.getAll();
    }

    protected List<T> loadByTag(String tag) {
        return super.getByTag(tag);
    }

    protected List<T> loadByKey(String key) {
        // Wraps one entity in a one-element list so all strategies cache lists; a missing entity
        // caches as an empty list.
        return Optional.ofNullable(super.getByKey(key))
                .map(t -> new ArrayList<>(Collections.singletonList(t))).orElse(new ArrayList<>());
    }

    protected List<T> loadById(int id) {
        return Optional.ofNullable(super.get(id))
                .map(t -> new ArrayList<>(Collections.singletonList(t))).orElse(new ArrayList<>());
    }

    /**
     * An enum for strategies of caching.
     * <p>TAG - strategy for searching by tag
     * <p>TYPE - strategy for searching all entities of given type
     * <p>ID - strategy for searching by Id
     * <p>KEY - strategy for searching by key
     * <p>
     * Uses for creating of composite key
     */
    public enum CacheStrategy {
        /**
         * The constant names are the key prefixes: createCompositeKey writes toString, which for
         * these constants is the name that valueOf parses back.
         */
        TAG, TYPE, ID, KEY;

        public static Pair<CacheStrategy, String> fromCompositeKey(String compositeKey) {
            // Blank input or input without a colon returns null.
            if (!StringUtils.isBlank(compositeKey) && compositeKey.contains(":")) {
                // Splits at the first colon only, so "KEY:a:b" gives KEY and the key "a:b".
                int idx = compositeKey.indexOf(':');
                CacheStrategy cacheStrategy =
                        CacheStrategy.valueOf(compositeKey.substring(0, idx));
                String key = compositeKey.substring(idx + 1);
                return ImmutablePair.of(cacheStrategy, key);
            }

            return null;
        }

        public String createCompositeKey(String key) {
            // A null key gives e.g. "TYPE:null" through string concatenation.
            return this.toString() + ":" + key;

        }
    }

}
