/*
 * Wraps another plugin repository and serves its by-ID, by-key, by-tag and whole-list reads from a
 * named cache of lists. Each read builds a composite key such as "ID:42" with the CacheStrategy
 * enum of AbstractCachedPluginRepository. On a miss the cache calls load, which parses that key
 * back and runs the matching delegate query. Every write goes to the delegate first and then
 * clears the whole cache, while counts and paged queries skip the cache. updateCacheConfiguration
 * swaps in a cache built with new limits under the same name.
 */
package com.velnezo.ao.impl;

import com.atlassian.cache.Cache;
import com.atlassian.cache.CacheManager;
import com.atlassian.cache.CacheSettings;
import com.atlassian.cache.CacheSettingsBuilder;
import com.velnezo.ao.PluginRepository;
import com.velnezo.ao.PluginSettingRepository;
import com.velnezo.ao.entity.PluginEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import lombok.NonNull;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An abstract caching decorator around a plugin repository. Reads are served from a remote cache that is
 * replicated via invalidation; every write to the delegate invalidates the whole cache.
 */
public abstract class AbstractCachedDecoratorPluginRepository<T extends PluginEntity> implements
    PluginRepository<T>, CachedRepository {

    private static final Logger log =
        LoggerFactory.getLogger(AbstractCachedDecoratorPluginRepository.class);

    /**
     * Kept so updateCacheConfiguration can fetch a replacement cache later.
     */
    protected CacheManager cacheManager;

    /**
     * Holds the unmodifiable lists built by load; updateCacheConfiguration replaces it, so always
     * read it through this field.
     */
    protected Cache<String, List<T>> cache;

    /**
     * Target of every write and of every cache load.
     */
    protected final PluginRepository<T> delegate;

    /**
     * Settings of the current cache, logged and replaced by updateCacheConfiguration.
     */
    protected CacheSettings cacheSettings;

    /**
     * Constructor.
     *
     * @param repository   Plugin repository
     * @param cacheManager It's a cache manager object
     */
    public AbstractCachedDecoratorPluginRepository(final PluginSettingRepository<T> repository,
                                                   final CacheManager cacheManager) {
        this.delegate = repository;
        this.cacheManager = cacheManager;
        // Remote cache replicated by invalidation, bounded by the default entry count and dropping
        // entries not read within the default number of minutes.
        this.cacheSettings = new CacheSettingsBuilder()
            .remote()
            .replicateViaInvalidation()
            .maxEntries(DEFAULT_MAX_ENTRIES).expireAfterAccess(DEFAULT_EXIRATION_IN_MINUTES, TimeUnit.MINUTES).build();

        // The name joins the concrete subclass name with the delegate's entity type, so each
        // subclass and entity type gets its own cache; this::load fills misses.
        this.cache = cacheManager.getCache(getClass().getName() + "." + delegate.getEntityType(),
            this::load, this.cacheSettings);
    }

    @Override
    public String getEntityType() {
        return delegate.getEntityType();
    }

    @Override
    public T save(T entity) {
        // The delegate write runs before the cache is cleared, so any reload after the clear sees
        // the saved entity; if the delegate throws, the cache is left untouched.
        T result = delegate.save(entity);
        invalidateCache();
        return result;
    }

    @Override
    public T get(int id) {
        // get(42) looks up "ID:42"; load yields at most one element, so this returns it or null.
        return getData(String.valueOf(id),
            AbstractCachedPluginRepository.CacheStrategy.ID).stream().findFirst().orElse(null);
    }

    @Override
    public T delete(int id) {
        T result = delegate.delete(id);
        invalidateCache();
        return result;
    }

    @Override
    public T deleteByKey(String key) {
        T result = delegate.deleteByKey(key);
        invalidateCache();
        return result;
    }

    @Override
    public int count() {
        return delegate.count();
    }

    @Override
    public int count(String tagPattern) {
        return delegate.count(tagPattern);
    }

    @Override
    public List<T> getAll() {
        // The null key becomes "TYPE:null" through string concatenation; load sends TYPE to its
        // default branch, which ignores the suffix and loads everything.
        return getData(null, AbstractCachedPluginRepository.CacheStrategy.TYPE);
    }

    @Override
    public int deleteAll() {
        int count = delegate.deleteAll();
        invalidateCache();
        return count;
    }

    @Override
    public T getByKey(@NonNull String key) {
        // A key may contain colons: "KEY:a:b" is split at the first colon, so load queries the
        // delegate with "a:b".
        return getData(key, AbstractCachedPluginRepository.CacheStrategy.KEY).stream().findFirst()
            .orElse(null);
    }

    @Override
    public List<T> deleteByTag(@NonNull String tag) {
        List<T> result = delegate.deleteByTag(tag);
        invalidateCache();
        return result;
    }

    @Override
    public List<T> getByTag(@NonNull String tag) {
        return getData(tag, AbstractCachedPluginRepository.CacheStrategy.TAG);
    }

    @Override
    public List<T> getByTag(String tag, int limit, int offset) {
        return delegate.getByTag(tag, limit, offset);
    }

    @Override
    public List<T> getAll(int limit, int offset) {
        return delegate.getAll(limit, offset);
    }

    @Override
    public List<T> getByTagLike(String tagPattern, int limit, int offset) {
        return delegate.getByTagLike(tagPattern, limit, offset);
    }

    @Override
    public void invalidateCache() {
        // Clears every strategy's entries at once, because one write can change ID, KEY, TAG and
        // TYPE results alike.
        cache.removeAll();
    }

    @Nonnull
    protected List<T> getData(String key, AbstractCachedPluginRepository.CacheStrategy cacheStrategy) {
        String compositeKey = cacheStrategy.createCompositeKey(key);
        List<T> result = null;
        boolean exception = false;
        // A failing get, including an exception thrown by load, is logged and retried once below;
        // an exception from the retried get is not caught and reaches the caller.
        try {
            result = cache.get(compositeKey);
        } catch (Exception e) {
            log.warn("Can't get data from cache, reload");
            exception = true;
        }

        //on a failed or empty lookup drop the entry and load it once more
        if (exception || result == null) {
            // Removing the entry makes the next get call load again instead of returning a stored
            // value.
            cache.remove(compositeKey);
            result = cache.get(compositeKey);
        }

        // Copies the cached list so callers can change it without touching the shared value; a
        // result that is still null becomes an empty list, so null is never returned.
        return Optional.ofNullable(result).map(ArrayList::new).orElse(new ArrayList<>());
    }

    @Nonnull
    protected List<T> load(@Nonnull String compositeKey) {
        // The left side is the strategy and the right side the raw key, e.g. "TAG:red" gives TAG
        // and "red".
        Pair<AbstractCachedPluginRepository.CacheStrategy, String> pair =
            AbstractCachedPluginRepository.CacheStrategy.fromCompositeKey(compositeKey);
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
            // TYPE lands here.
            default:
                result = loadAll();
        }

        // Stops callers from changing the stored list; getData hands out copies instead.
        return  Collections.unmodifiableList(result);
    }

    @Override
    public void updateCacheConfiguration(int maxEntries, int expirationInMinutes) {
        log.info("Old cache size: {} ", cache.getKeys().size());
        log.info("Previous settings: max entries {}, expiration {}", cacheSettings.getMaxEntries(),
            cacheSettings.getExpireAfterAccess());
        log.info("New settings: max entries {}, expiration {}(min)", maxEntries, expirationInMinutes);
        CacheSettings newCacheSettings = new CacheSettingsBuilder()
            .remote()
            .maxEntries(maxEntries).expireAfterAccess(expirationInMinutes, TimeUnit.MINUTES)
            .replicateViaInvalidation().build();

        // Same name as the current cache but with the caller's limits.
        Cache<String, List<T>> newCache = cacheManager.getCache(
            getClass().getName() + "." + delegate.getEntityType(), this::load, newCacheSettings);
        // The field points at the new cache before the old one is cleared, so reads after the swap
        // use the new settings; cacheSettings is set last and feeds the next call's log.
        Cache<String, List<T>> oldCache = cache;
        cache = newCache;
        oldCache.removeAll();

        cacheSettings = newCacheSettings;

    }

    protected List<T> loadAll() {
        return delegate.getAll();
    }

    protected List<T> loadByTag(String tag) {
        return delegate.getByTag(tag);
    }

    protected List<T> loadByKey(String key) {
        // A single result goes into a one-element list so every strategy caches the same value
        // type; a missing entity caches as an empty list.
        return Optional.ofNullable(delegate.getByKey(key))
            .map(t -> new ArrayList<>(Collections.singletonList(t))).orElse(new ArrayList<>());
    }

    protected List<T> loadById(int id) {
        // Same wrapping as loadByKey, using the delegate's ID lookup.
        return Optional.ofNullable(delegate.get(id))
            .map(t -> new ArrayList<>(Collections.singletonList(t))).orElse(new ArrayList<>());
    }

}
