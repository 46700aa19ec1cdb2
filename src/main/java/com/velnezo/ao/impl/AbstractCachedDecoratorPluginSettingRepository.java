package com.velnezo.ao.impl;

import com.atlassian.cache.CacheManager;
import com.velnezo.ao.PluginSettingRepository;
import com.velnezo.ao.entity.PluginEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An abstract caching decorator around a plugin setting repository. Reads are served from a remote cache that is
 * replicated via invalidation.
 */
public abstract class AbstractCachedDecoratorPluginSettingRepository <T extends PluginEntity> extends
    AbstractCachedDecoratorPluginRepository<T > implements PluginSettingRepository<T>, CachedRepository {

    private static final Logger log =
        LoggerFactory.getLogger(AbstractCachedDecoratorPluginSettingRepository.class);


    /**
     * Only forwards to the parent; the repository must be a PluginSettingRepository, which is also
     * the type the parent constructor requires.
     */
    public AbstractCachedDecoratorPluginSettingRepository(PluginSettingRepository<T> repository,
                                                          CacheManager cacheManager) {
        super(repository, cacheManager);
    }

}
