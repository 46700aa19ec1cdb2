/*
 * Manages a single global settings record in a plugin setting repository: get returns the first
 * stored row or the subclass default, save replaces it, and delete removes it. Saving and deleting
 * are audited through the static audit method, with the settings themselves deciding whether
 * auditing is enabled. With checkPermissions true, each operation first calls the subclass admin
 * check.
 */
package com.velnezo.service.impl;

import com.velnezo.ao.AuditRepository;
import com.velnezo.ao.PluginSettingRepository;
import com.velnezo.exception.DetailedException;
import com.velnezo.model.AbstractGlobalSettings;
import com.velnezo.service.OperationListener;
import com.velnezo.service.GlobalSettingsService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public abstract class AbstractGlobalSettingsService<T extends AbstractGlobalSettings> implements GlobalSettingsService<T> {

    private static final Logger log = LoggerFactory.getLogger(AbstractGlobalSettingsService.class);

    protected final PluginSettingRepository<T> repository;
    private final AuditRepository auditRepository;

    public AbstractGlobalSettingsService(PluginSettingRepository<T> repository, AuditRepository auditRepository) {
        this.repository = repository;
        this.auditRepository = auditRepository;
    }

    @Override
    public T get(boolean checkPermissions) {
        if (checkPermissions) {
            hasUserAdminPermissions();
        }
        // Only the first row counts; orElse evaluates its argument eagerly, so getDefaultSettings
        // runs even when a row exists.
        return repository.getAll().
                stream().findFirst().
                orElse(getDefaultSettings());
    }

    @Override
    public T delete(boolean checkPermissions) {
        if (checkPermissions) {
            hasUserAdminPermissions();
        }

        T settings = repository.getAll().
                stream().findFirst().
                orElse(null);

        if (settings == null) {
            log.info("Nothing to remove, global settings has not been saved yet");
            return null;
        }
        T result = repository.delete(settings.getId());
        // The deleted settings decide whether this deletion is audited.
        AbstractConfigurationAuditService.performAudit(result, OperationListener.OperationType.DELETE,
                result, auditRepository, getUser());
        return result;
    }

    protected abstract String getUser();

    @Override
    public T save(T entity, boolean checkPermissions) {
        if (checkPermissions) {
            hasUserAdminPermissions();
        }

        // Validation runs before the stored row is looked up, so a rejected entity never reaches
        // the repository.
        validate(entity);

        T existingEntity = repository.getAll().
                stream().findFirst().orElse(null);

        OperationListener.OperationType operationType = OperationListener.OperationType.NEW;
        if (existingEntity != null) {
            operationType = OperationListener.OperationType.UPDATE;
            // Copying the stored id makes the save overwrite the existing row instead of adding a
            // second one; subclasses can override merge to copy more.
            merge(existingEntity, entity);
        }

        T result = repository.save(entity);
        // The newly saved settings decide auditing, so turning audit off in this save also skips
        // auditing this save.
        AbstractConfigurationAuditService.performAudit(result, operationType, result, auditRepository, getUser());

        return result;
    }

    protected void merge(T existingEntity, T newEntity) {
        newEntity.setId(existingEntity.getId());
    }

    protected abstract void hasUserAdminPermissions();

    protected abstract T getDefaultSettings();

    protected void validate(T entity) {
        // Rejects only when both flags are on and the key lists overlap; for example allowed [A,
        // B] with ignored [B] fails, while allowed [A] with ignored [B] passes.
        if (entity.isAppEnabledInEntitites() && entity.isAppDisabledInEntities() && CollectionUtils.containsAny(entity.getAllowedKeys(), entity.getIgnoredKeys())) {
            throw new DetailedException(
                            "The same key can not be used in allowed and ignored keys",
                            "appEnabledInEntitites",
                            "appDisabledInEntities"
            );
        }

    }

}
