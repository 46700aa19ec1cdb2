/*
 * Keeps analytics models in the inherited cache and writes them to AnalyticsEntity rows only when
 * saveCachedData is called. updateCacheValue stores one model per composite key. saveCachedData
 * gathers every cached model and saves each one. getAll returns cached models followed by stored
 * ones, with duplicates removed.
 */
package com.velnezo.ao.impl;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.cache.CacheManager;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.velnezo.ao.AnalyticsRepository;
import com.velnezo.ao.entity.AnalyticsEntity;
import com.velnezo.model.AbstractAnalytics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public abstract class AbstractAnalyticsRepository<T extends AbstractAnalytics> extends AbstractCachedPluginRepository<T, AnalyticsEntity>
        implements AnalyticsRepository<T> {

    public AbstractAnalyticsRepository(ActiveObjects activeObjects, CacheManager cacheManager, TransactionTemplate transactionTemplate) {
        super(activeObjects, cacheManager, AnalyticsEntity.class, transactionTemplate);
    }

    @Override
    public void updateCacheValue(String compositeKey, T analyticsModel) {
        // Replaces whatever list the key held, so each key keeps only its most recent model.
        cache.put(compositeKey, Collections.singletonList(analyticsModel));
    }

    @Override
    public void saveCachedData() {
        try {
            Collection<String> keys = cache.getKeys();
            // A key whose value is gone when it is read gives null and is skipped; the Set drops
            // models that are equal under T's equals.
            Set<T> data = keys.stream()
                    .map(k -> cache.get(k))
                    .filter(Objects::nonNull)
                    .flatMap(Collection::stream)
                    .collect(Collectors.toSet());
            // A failing save ends the flush and is only logged as a warning; models saved before
            // it stay saved, and the cache is not cleared here.
            data.forEach(this::save);
        } catch (Exception e) {
            log.warn("Analytics cache has not been flushed", e);
        }
    }

    @Override
    public List<T> getAll() {
        Collection<String> keys = cache.getKeys();
        // The LinkedHashSet puts cached models first, and addAll skips stored models equal to a
        // cached one, so the cached version wins.
        Set<T> data = keys.stream()
                .map(k -> cache.get(k))
                .filter(Objects::nonNull)
                .flatMap(Collection::stream)
                .collect(Collectors.toCollection(LinkedHashSet::new));
        data.addAll(loadAll());
        return new ArrayList<>(data);
    }
}
