/*
 * Fixes the row type of the generic repository to PluginSettingEntity, so a subclass names only
 * its model type and passes on the two host services.
 */
package com.velnezo.ao.impl;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.velnezo.ao.PluginSettingRepository;
import com.velnezo.ao.entity.PluginEntity;
import com.velnezo.ao.entity.PluginSettingEntity;

/**
 * A repository that stores its models as {@link PluginSettingEntity} rows.
 */
public abstract class AbstractPluginSettingRepository<T extends PluginEntity> extends AbstractPluginRepository<T, PluginSettingEntity>
        implements PluginSettingRepository<T> {

    /**
     * Every subclass passes the same PluginSettingEntity class, so all of their models are stored
     * as rows of that one entity type.
     */
    public AbstractPluginSettingRepository(ActiveObjects activeObjects, TransactionTemplate transactionTemplate) {
        super(activeObjects, PluginSettingEntity.class, transactionTemplate);
    }
}
