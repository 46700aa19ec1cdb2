package com.velnezo.ao.impl;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.cache.CacheManager;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.velnezo.ao.PluginSettingRepository;
import com.velnezo.ao.entity.PluginEntity;
import com.velnezo.ao.entity.PluginSettingEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An abstract cached repository for plugin settings stored as {@link PluginSettingEntity}. Reads are served from a
 * remote cache that is replicated via invalidation.
 */
public abstract class AbstractCachedPluginSettingRepository<T extends PluginEntity>
        extends AbstractCachedPluginRepository<T, PluginSettingEntity>
        implements PluginSettingRepository<T>, CachedRepository {

    private static final Logger log =
            LoggerFactory.getLogger(AbstractCachedPluginSettingRepository.class);

    /**
     * Create instance of AbstractCachedPluginSettingRepository.
     *
     * @param activeObjects A reference for ActiveObjects library
     */
    public AbstractCachedPluginSettingRepository(final ActiveObjects activeObjects,
                                                 final CacheManager cacheManager,
                                                 TransactionTemplate transactionTemplate) {
        // Fixes the persistent class to PluginSettingEntity, so every subclass stores its entities
        // as plugin setting rows; the caching behaviour is unchanged from the parent.
        super(activeObjects, cacheManager, PluginSettingEntity.class, transactionTemplate);
    }
}
