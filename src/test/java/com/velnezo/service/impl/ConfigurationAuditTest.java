/*
 * Tests the audit service over an ActiveObjects-backed audit repository that the global settings
 * service also writes to. Audits are skipped until global settings enable them, and the save that
 * enables them is itself audited first. The reads filter by entity type and operation, treating
 * blank or null filters as match-all. Reads and deletes throw for a non-admin.
 */
package com.velnezo.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.velnezo.TestGlobalSettings;
import com.velnezo.TestSetting;
import com.velnezo.ao.entity.AuditEntity;
import com.velnezo.ao.entity.PluginSettingEntity;
import com.velnezo.ao.impl.AuditRepositoryImpl;
import com.velnezo.model.ConfigurationAudit;
import com.velnezo.service.OperationListener.OperationType;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ConfigurationAuditTest {

    private final ActiveObjects activeObjects = new ActiveObjects(AuditEntity.class, PluginSettingEntity.class);
    private final AuditRepositoryImpl auditRepository = new AuditRepositoryImpl(activeObjects, new TransactionTemplate());
    /**
     * Shares the audit repository, so saving global settings adds its own audit row.
     */
    private final TestGlobalSettings.Service globalSettingsService = new TestGlobalSettings.Service(activeObjects, auditRepository);
    private final TestGlobalSettings.AuditService auditService =
            new TestGlobalSettings.AuditService(auditRepository, globalSettingsService);

    /**
     * The id is set by hand so audits refer to it, e.g. setting(2) is audited as entity 2.
     */
    private static TestSetting setting(int id) {
        TestSetting setting = new TestSetting("key-" + id, null, "value");
        setting.setId(id);
        return setting;
    }

    /**
     * Reduces each audit to "type:id:operation" for easy comparison.
     */
    private static List<String> operations(List<ConfigurationAudit> audits) {
        return audits.stream().map(audit -> audit.getEntityType() + ":" + audit.getEntityId() + ":" + audit.getOperationType())
                .collect(Collectors.toList());
    }

    @Test
    void auditsConfigurationChangesOnlyWhenEnabled() {
        // Auditing is off by default, so nothing is stored and null comes back.
        assertNull(auditService.performAudit(setting(1), OperationType.NEW));
        assertEquals(0, auditRepository.count());

        TestGlobalSettings settings = new TestGlobalSettings();
        settings.setAuditSettingsEnabled(true);
        // The save that enables auditing is recorded as GLOBAL_SETTINGS:1:NEW, the first entry
        // below.
        globalSettingsService.save(settings, true);
        ConfigurationAudit audit = auditService.performAudit(setting(1), OperationType.UPDATE);
        assertNotNull(audit.getLastModified());
        assertEquals("alice", audit.getUser());
        // The configuration is recorded as a map of the setting's fields.
        assertEquals("value", ((Map<?, ?>) audit.getConfiguration()).get("value"));
        auditService.performAudit(setting(2), OperationType.DELETE);

        assertEquals(List.of("GLOBAL_SETTINGS:1:NEW", "TESTSETTING:1:UPDATE", "TESTSETTING:2:DELETE"),
                operations(auditService.getAll()));
        assertEquals(List.of("TESTSETTING:2:DELETE"), operations(auditService.getByEntityAndOperation("TESTSETTING", "DELETE")));
        // A blank entity type does not filter, so only the operation decides.
        assertEquals(List.of("TESTSETTING:1:UPDATE"), operations(auditService.getByEntityAndOperation(" ", "UPDATE")));
        assertEquals(2, auditService.getByEntityAndOperation("TESTSETTING", null).size());
        // A null type with an empty operation matches all three audits.
        assertEquals(3, auditService.getByEntityAndOperation(null, "").size());

        auditService.admin = false;
        assertThrows(SecurityException.class, auditService::getAll);
        assertThrows(SecurityException.class, () -> auditService.deleteByEntityType("TESTSETTING"));
        // The refused delete left every row in place.
        assertEquals(3, auditRepository.count());

        auditService.admin = true;
        // The delete returns the removed audits; an unknown type removes none.
        assertEquals(2, auditService.deleteByEntityType("TESTSETTING").size());
        assertEquals(List.of(), auditService.deleteByEntityType("UNKNOWN"));
        // deleteAll returns the number removed: only the global settings audit was left.
        assertEquals(1, auditService.deleteAll());
        assertEquals(0, auditRepository.count());
    }
}
