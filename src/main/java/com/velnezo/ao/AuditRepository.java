/*
 * Stores and reads configuration audit records, selected by entity type and operation. The delete
 * methods return either a count or a list of records.
 */
package com.velnezo.ao;

import com.velnezo.model.ConfigurationAudit;

import java.util.List;

/**
 * Storage of configuration audit records.
 */
public interface AuditRepository {

    ConfigurationAudit save(ConfigurationAudit entity);

    List<ConfigurationAudit> getByEntityAndOperation(String entityType, String operation);

    List<ConfigurationAudit> getAll();

    int deleteAll();

    List<ConfigurationAudit> deleteByEntityType(String entityType);

    int count();
}
