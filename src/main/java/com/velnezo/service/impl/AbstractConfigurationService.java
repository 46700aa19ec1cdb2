/*
 * Generic create, read, update and delete service for plugin entities that wraps a repository with
 * validation, permission checks, auditing and an optional enhancement step. Each checkPermissions
 * flag controls both the permission checks and whether results pass through doEnhancement, so
 * calls with false get raw repository entities. Writes run in a fixed order: validate, check
 * permissions, store, audit the stored result, then enhance. Permission rules and the current user
 * come from the shared ValidationHelper; list reads filter in memory instead of refusing.
 */
package com.velnezo.service.impl;

import com.velnezo.ao.PluginRepository;
import com.velnezo.ao.entity.PluginEntity;
import com.velnezo.component.ValidationHelper;
import com.velnezo.exception.DetailedException;
import com.velnezo.service.OperationListener;
import com.velnezo.model.DestinationHolder;
import com.velnezo.model.SourcePluginEntity;
import com.velnezo.model.User;
import com.velnezo.service.ConfigurationAuditService;
import com.velnezo.service.ConfigurationService;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * Abstract configuration service, provides basic functional for CRUD operations:
 * store in db
 *
 */
public abstract class AbstractConfigurationService<T extends PluginEntity> implements ConfigurationService<T> {

    private static final Logger log = LoggerFactory.getLogger(AbstractConfigurationService.class);

    protected final PluginRepository<T> pluginRepository;
    protected final ConfigurationAuditService auditService;
    protected final ValidationHelper validationHelper;

    public AbstractConfigurationService(
            PluginRepository<T> pluginRepository,
            ConfigurationAuditService auditService,
            ValidationHelper validationHelper) {

        this.pluginRepository = pluginRepository;
        this.auditService = auditService;
        this.validationHelper = validationHelper;
    }

    public T save(T entity, boolean checkPermissions) {
       validate(entity);
       // A null or 0 id means a new entity; for example id 0 gives NEW and id 7 gives UPDATE.
       OperationListener.OperationType operationType = entity.getId() == null || entity.getId() == 0 ?
               OperationListener.OperationType.NEW:
               OperationListener.OperationType.UPDATE;
        if (checkPermissions) {
            if (OperationListener.OperationType.UPDATE.equals(operationType)) {
                // For an update both the stored version and the incoming one must pass the write
                // check; if no row exists for the id, only the incoming entity is checked.
                T existingEntity = pluginRepository.get(entity.getId());
                if (existingEntity != null) {
                    validationHelper.checkWritePermissions(existingEntity);
                }
            }
            validationHelper.checkWritePermissions(entity);
        }

        T result = pluginRepository.save(entity);
        // Audited after saving, so the entry is built from what the repository returned rather
        // than from the input.
        performAudit(result, operationType);
        return enhanceConfiguration(result, checkPermissions);
    }

    protected void performAudit(T result, OperationListener.OperationType operationType) {
        // Skipped when no audit service was injected or the repository returned null.
        if (auditService != null && result != null) {
            auditService.performAudit(result, operationType);
        }
    }

    public T get(int id, boolean checkPermissions) {
        T entity = pluginRepository.get(id);
        if (entity == null) {
            // A missing id throws instead of returning null.
            throw new RuntimeException("Record is not found by id: " + id);
        }
        if (checkPermissions) {
            validationHelper.checkReadPermissions(entity);
        }
        return enhanceConfiguration(entity, checkPermissions);
    }

    public T delete(int id, boolean checkPermissions) {
        T entity = pluginRepository.get(id);
        if (entity == null) {
            throw new RuntimeException("Record is not found by id: " + id);
        }
        // Permission is checked against the stored row before removal; the audit then records the
        // entity the repository returned as DELETE.
        if (checkPermissions) {
            validationHelper.checkDeletePermissions(entity);
        }
        T result = pluginRepository.delete(id);
        performAudit(result, OperationListener.OperationType.DELETE);
        return enhanceConfiguration(result, checkPermissions);
    }

    public List<T> getAll(boolean checkPermissions) {
        List<T> result = pluginRepository.getAll();
        if (checkPermissions) {
            // Entities the user cannot read are dropped from the list rather than causing an
            // exception.
            result = filter(result);
        }
        return enhanceConfigurations(result, checkPermissions);
    }

    public T getByKey(String key, boolean checkPermissions) {
        T result = pluginRepository.getByKey(key);
        if (checkPermissions) {
            validationHelper.checkReadPermissions(result);
        }
        return enhanceConfiguration(result, checkPermissions);
    }

    public List<T> getByTag(String tag, boolean checkPermissions) {
        List<T> result = pluginRepository.getByTag(tag);
        if (checkPermissions) {
            result = filter(result);
        }
        return enhanceConfigurations(result, checkPermissions);
    }

    protected List<T> enhanceConfigurations(List<T> configurations, boolean perform) {
        // Enhances the elements in place and returns the same list; null or empty lists pass
        // through unchanged.
        if (perform && !CollectionUtils.isEmpty(configurations)) {
            configurations.forEach(configuration -> enhanceConfiguration(configuration, perform));
        }
        return configurations;
    }
    protected T enhanceConfiguration(T configuration, boolean perform) {
        if (perform && configuration != null) {
            doEnhancement(configuration);
        }
        return configuration;
    }

    /**
     * Hook for subclasses to fill in extra data on returned entities; does nothing by default.
     */
    protected void doEnhancement(T configuration) {

    }

    protected void validate(T entity) {
        if (entity == null) {
            throw new IllegalArgumentException("Entity is null");
        }
        // Destination checks run only for DestinationHolder entities and only when the helper has
        // a destination validator; otherwise only the level check applies.
        validationHelper.validateLevel(entity);
        if (entity instanceof DestinationHolder && validationHelper.getDestinationValidator() != null) {
            DestinationHolder<?> destinationHolder = (DestinationHolder) entity;
            // Entities that are not SourcePluginEntity have their destinations validated against
            // an empty source key list.
            List<String> sourceKeys = (entity instanceof SourcePluginEntity) ? ((SourcePluginEntity) entity).getSourceKeys()
                            : Collections.emptyList();
            if (CollectionUtils.isEmpty(destinationHolder.getDestinations())) {
                // The field name lets the caller attach the error to the destinations input.
                throw new DetailedException("Destinations are empty", "destinations");
            }
            destinationHolder.getDestinations().forEach(d->  validationHelper.getDestinationValidator().validateDestination(d, sourceKeys, entity));
        }
    }

    /**
     * Filter does not come to the repository level, it is performed
     * after receiving the results of all configurations.
     */
    protected List<T> filter(List<T> entities) {
        // The current user is read once and reused for every entity's check.
        User user = validationHelper.getCurrentUser();
        return entities.
                stream().
                filter(t -> validationHelper.hasReadPermissions(t, user)).collect(Collectors.toList());
    }

    public ValidationHelper getValidationHelper() {
        return validationHelper;
    }
}
