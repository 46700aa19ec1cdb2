/*
 * Concrete v2 repository whose rows are plugin setting entities, built over a new ActiveObjects
 * for that entity and a new TransactionTemplate.
 */
package com.velnezo;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.velnezo.ao.entity.PluginSettingEntity;
import com.velnezo.v2.ao.impl.AbstractPluginRepository;

/**
 * A caller's v2 repository over plugin setting rows.
 */
public class TestRepositoryV2 extends AbstractPluginRepository<PluginSettingEntity> {
    public TestRepositoryV2() {
        super(new ActiveObjects(PluginSettingEntity.class), new TransactionTemplate());
    }
}
