/*
 * Contract for configuration audit records: reading them all or by entity type and operation,
 * deleting them, and recording one audit entry for a changed plugin entity.
 */
package com.velnezo.service;

import com.velnezo.ao.entity.PluginEntity;
import com.velnezo.model.ConfigurationAudit;

import java.util.List;

public interface ConfigurationAuditService {

    List<ConfigurationAudit> getAll();

    List<ConfigurationAudit> getByEntityAndOperation(String entityType, String operation);

    int deleteAll();

    List<ConfigurationAudit> deleteByEntityType(String entityType);

    ConfigurationAudit performAudit(PluginEntity configuration, OperationListener.OperationType operationType);
}
