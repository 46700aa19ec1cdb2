/*
 * A Spring component that stores AppVersion models as plugin setting rows; all of its storage
 * logic comes from the base repository.
 */
package com.velnezo.ao.impl;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.velnezo.model.AppVersion;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The last notified versions of products and plugins, keyed by product or plugin key.
 */
@Component
public class AppVersionRepository extends AbstractPluginSettingRepository<AppVersion> {

    @Autowired
    public AppVersionRepository(@ComponentImport ActiveObjects activeObjects,
                                @ComponentImport TransactionTemplate transactionTemplate) {
        super(activeObjects, transactionTemplate);
    }
}
