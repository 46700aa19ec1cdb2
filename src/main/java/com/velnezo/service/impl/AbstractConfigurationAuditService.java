/*
 * Records and serves audit entries for configuration changes, backed by an audit repository. Reads
 * and deletes first call the subclass admin check; since it returns nothing, any refusal must come
 * as an exception before the repository is reached. Recording goes through a static method so
 * other services can audit with their own settings, repository and user. The instance form of
 * performAudit fetches the global settings without a permission check and takes the current user
 * from the subclass.
 */
package com.velnezo.service.impl;

import com.velnezo.ao.AuditRepository;
import com.velnezo.ao.entity.PluginEntity;
import com.velnezo.ao.impl.AbstractPluginSettingRepository;
import com.velnezo.model.AbstractGlobalSettings;
import com.velnezo.model.ConfigurationAudit;
import com.velnezo.service.ConfigurationAuditService;
import com.velnezo.service.GlobalSettingsService;
import com.velnezo.service.OperationListener;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public abstract class AbstractConfigurationAuditService implements ConfigurationAuditService {

    private static final Logger log = LoggerFactory.getLogger(AbstractConfigurationAuditService.class);

    private final AuditRepository auditRepository;
    private final GlobalSettingsService<? extends AbstractGlobalSettings> globalSettingsService;

    @Autowired
    protected AbstractConfigurationAuditService(
            AuditRepository auditRepository,
            GlobalSettingsService<? extends AbstractGlobalSettings> globalSettingsService) {
        this.auditRepository = auditRepository;
        this.globalSettingsService = globalSettingsService;
    }

    @Override
    public synchronized List<ConfigurationAudit> getAll() {
        hasUserAdminPermissions();
        return auditRepository.getAll();
    }

    @Override
    public synchronized List<ConfigurationAudit> getByEntityAndOperation(String entityType, String operation) {
        hasUserAdminPermissions();
        return auditRepository.getByEntityAndOperation(entityType, operation);
    }

    @Override
    public int deleteAll() {
        hasUserAdminPermissions();
        return auditRepository.deleteAll();
    }

    @Override
    public List<ConfigurationAudit> deleteByEntityType(String entityType) {
        hasUserAdminPermissions();
        return auditRepository.deleteByEntityType(entityType);
    }

    @Override
    public ConfigurationAudit performAudit(
            PluginEntity configuration,
            OperationListener.OperationType operationType) {
        // Passing false skips the admin check, so recording an audit does not depend on the caller
        // being an admin.
        AbstractGlobalSettings globalSettings = globalSettingsService.get(false);
        return performAudit(configuration, operationType, globalSettings, auditRepository, getUser());
    }

    public static ConfigurationAudit performAudit(
            PluginEntity configuration,
            OperationListener.OperationType operationType,
            AbstractGlobalSettings globalSettings,
            AuditRepository auditRepository,
            String user
    ) {
        // A null entity or a disabled audit setting returns null without saving, so callers must
        // accept a null result; the entity is checked first, so globalSettings is not read when
        // configuration is null.
        if (configuration == null) {
            log.debug("Nothing to audit");
            return null;
        }
        if (!globalSettings.isAuditSettingsEnabled()) {
            log.debug("Configuration audit is disabled");
            return null;
        }
        ConfigurationAudit audit = new ConfigurationAudit();
        audit.setEntityId(configuration.getId());
        // The entity type is derived from the runtime class of the entity, not from its declared
        // type.
        audit.setEntityType(AbstractPluginSettingRepository.getType(configuration.getClass()));
        audit.setConfiguration(configuration);
        audit.setLastModified(new Date());
        audit.setOperationType(operationType);
        audit.setUser(user);
        // Returns what the repository saved rather than the local object.
        return auditRepository.save(audit);
    }

    protected abstract String getUser();

    protected abstract void hasUserAdminPermissions();
}
