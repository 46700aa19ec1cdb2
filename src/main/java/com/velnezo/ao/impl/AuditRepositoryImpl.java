/*
 * Stores configuration audit records as ActiveObjects rows and reads them back, and every public
 * method runs its work inside the SAL transaction template. save stamps a UTC modification time
 * and writes the filterable fields as columns. It also writes the whole object as JSON into
 * CONTENT, then turns the stored row back into a model. Reads, and the delete by type, rebuild
 * ConfigurationAudit objects through convertValue, which lays the column values over the parsed
 * JSON. getQuery builds its WHERE clause from whichever of its two filters are non-blank.
 */
package com.velnezo.ao.impl;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.google.common.base.Preconditions;
import com.velnezo.ao.AuditRepository;
import com.velnezo.ao.entity.AuditEntity;
import com.velnezo.model.ConfigurationAudit;
import com.velnezo.service.OperationListener;
import com.velnezo.util.ConnectorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import net.java.ao.DBParam;
import net.java.ao.Query;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Audit repository implementation backed by ActiveObjects
 */
@Component
@Slf4j
public class AuditRepositoryImpl implements AuditRepository {

    protected final ActiveObjects activeObjects;
    protected final TransactionTemplate transactionTemplate;
    /**
     * The same mapper writes CONTENT in save and parses it in convertValue, so any change to its
     * settings affects both directions and must keep existing stored JSON readable.
     */
    protected ObjectMapper objectMapper = ConnectorUtil.createObjectMapper();

    @Autowired
    public AuditRepositoryImpl(@ComponentImport final ActiveObjects activeObjects, TransactionTemplate transactionTemplate) {
        this.activeObjects = Preconditions.checkNotNull(activeObjects);
        this.transactionTemplate = Preconditions.checkNotNull(transactionTemplate);
    }

    @Override
    public ConfigurationAudit save(final ConfigurationAudit entity) {
        return transactionTemplate.execute(() -> {
            log.debug("saving auditEntity information: '{}", entity);
            // The time is set before serialization so the LAST_MODIFIED column and the JSON copy
            // in CONTENT hold the same instant.
            entity.setLastModified(new DateTime().withZone(DateTimeZone.UTC).toDate());
            AuditEntity auditEntity = null;
            try {
                // The columns hold the fields that queries filter on, and CONTENT holds the full
                // object. OPERATION_TYPE is read back with OperationType.valueOf, so the stored
                // text must be the enum constant's name.
                auditEntity = activeObjects.create(AuditEntity.class,
                        new DBParam("ENTITY", entity.getEntityType()),
                        new DBParam("ENTITY_ID", entity.getEntityId()),
                        new DBParam("OPERATION_TYPE", String.valueOf(entity.getOperationType())),
                        new DBParam("LAST_MODIFIED", entity.getLastModified()),
                        new DBParam("USER", entity.getUser()),
                        new DBParam("CONTENT", objectMapper.writeValueAsString(entity)));
                auditEntity.save();
            } catch (Exception e) {
                // If create throws, auditEntity stays null, convertValue returns null, and the
                // caller gets null instead of an exception.
                log.error("Can't save setting, entity type: " + entity.getEntityType() + " entity id: " + entity.getEntityId(), e);
            }
            return convertValue(auditEntity);
        });
    }

    @Override
    public List<ConfigurationAudit> getByEntityAndOperation(final String entityType, final String operation) {
        return transactionTemplate.execute(() -> {
            log.info("Get entity by entity type: {} , type: {}", entityType, operation);
            // If both filters are blank, getQuery yields "1 = 1" and every audit row is returned.
            List<AuditEntity> auditEntities = Arrays.asList(activeObjects.find(AuditEntity.class, getQuery(entityType, operation)));
            // Rows with no CONTENT convert to null and are dropped here, unlike in getAll, where
            // they stay in the list as null elements.
            return auditEntities.stream().map(this::convertValue).filter(Objects::nonNull).collect(Collectors.toList());
        });
    }

    @Override
    public List<ConfigurationAudit> getAll() {
        return transactionTemplate.execute(() -> {
            log.info("Loading all audit records");
            List<AuditEntity> auditEntities = Arrays.asList(activeObjects.find(AuditEntity.class));
            return auditEntities.stream().map(this::convertValue).collect(Collectors.toList());
        });
    }

    @Override
    public int deleteAll() {
        return transactionTemplate.execute(() -> {
            log.info("Delete all audit records");
            // The always-true clause matches every row, and the number of rows reported as deleted
            // is returned.
            return activeObjects.deleteWithSQL(AuditEntity.class, "1 = 1");
        });
    }

    @Override
    public List<ConfigurationAudit> deleteByEntityType(final String entityType) {
        return transactionTemplate.execute(() -> {
            log.info("Delete audit records  by entity type: {}", entityType);
            // The matching rows are fetched before the delete because their data is both the
            // delete target and the returned result.
            List<AuditEntity> auditEntities = Arrays.asList(activeObjects.find(AuditEntity.class, Query.select().where("ENTITY = ?", entityType)));
            if (auditEntities.isEmpty()) {
                log.info("AuditEntity records with entity type {} is not found", entityType);
                // When nothing matches, the delete call is skipped and a new empty list is
                // returned.
                return new ArrayList<>();
            }
            // The returned list is built from the entity objects fetched above, not from a fresh
            // query.
            activeObjects.delete(auditEntities.toArray(new AuditEntity[0]));
            return auditEntities.stream().map(this::convertValue).collect(Collectors.toList());
        });
    }

    @Override
    public int count() {
        return transactionTemplate.execute(() -> activeObjects.count(AuditEntity.class));
    }

    /**
     * SneakyThrows lets JSON parse errors from readValue escape unchecked, so one malformed
     * CONTENT value fails the whole read or delete call instead of being skipped.
     */
    @SneakyThrows
    protected ConfigurationAudit convertValue(AuditEntity auditEntity) {
        if (auditEntity == null || auditEntity.getContent() == null) {
            return null;
        }
        ConfigurationAudit configurationAudit = objectMapper.readValue(auditEntity.getContent(), ConfigurationAudit.class);
        // Column values overwrite the matching fields parsed from JSON, so the row's ID and
        // columns win over anything in CONTENT.
        configurationAudit.setId(auditEntity.getID());
        configurationAudit.setEntityId(auditEntity.getEntityId());
        configurationAudit.setEntityType(auditEntity.getEntity());
        configurationAudit.setLastModified(auditEntity.getLastModified());
        // valueOf throws IllegalArgumentException when the stored text is not an OperationType
        // constant name.
        configurationAudit.setOperationType(OperationListener.OperationType.valueOf(auditEntity.getOperationType()));
        configurationAudit.setUser(auditEntity.getUser());
        return configurationAudit;
    }

    /**
     * Blank counts as absent. For example, entityType "X" with operationType " " falls to the
     * second branch and filters on ENTITY only.
     */
    protected Query getQuery(final String entityType, final String operationType) {
        Query query = Query.select().where("1 = 1");
        if (StringUtils.isNotBlank(entityType) && StringUtils.isNotBlank(operationType)) {
            query = Query.select().where("ENTITY = ? AND OPERATION_TYPE = ?", entityType, operationType);
        } else if (StringUtils.isNotBlank(entityType)) {
            query = Query.select().where("ENTITY = ?", entityType);
        } else if (StringUtils.isNotBlank(operationType)) {
            query = Query.select().where("OPERATION_TYPE = ?", operationType);
        }
        return query;
    }
}
