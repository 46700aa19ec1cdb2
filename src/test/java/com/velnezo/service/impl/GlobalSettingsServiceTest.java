/*
 * Tests the global settings service over an ActiveObjects built for the settings and audit
 * entities, with the audit repository writing to that same store. One test checks that repeated
 * saves update a single stored row, that delete empties it, and which operations reach the audit
 * log. The other test checks that flag conflicts are refused and that the admin switch on the
 * service blocks the calls made with the flag set to true.
 */
package com.velnezo.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.velnezo.TestGlobalSettings;
import com.velnezo.ao.entity.AuditEntity;
import com.velnezo.ao.entity.PluginSettingEntity;
import com.velnezo.ao.impl.AuditRepositoryImpl;
import com.velnezo.exception.DetailedException;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class GlobalSettingsServiceTest {

    private final ActiveObjects activeObjects = new ActiveObjects(PluginSettingEntity.class, AuditEntity.class);
    private final AuditRepositoryImpl auditRepository = new AuditRepositoryImpl(activeObjects, new TransactionTemplate());
    private final TestGlobalSettings.Service service = new TestGlobalSettings.Service(activeObjects, auditRepository);

    /**
     * Builds a settings object holding only the audit switch and the two key lists, so each save
     * in the tests differs in just these fields.
     */
    private static TestGlobalSettings settings(boolean audit, List<String> allowedKeys, List<String> ignoredKeys) {
        TestGlobalSettings settings = new TestGlobalSettings();
        settings.setAuditSettingsEnabled(audit);
        settings.setAllowedKeys(allowedKeys);
        settings.setIgnoredKeys(ignoredKeys);
        return settings;
    }

    @Test
    void keepsOneStoredRowOfSettings() {
        // An empty store still returns a settings object, but with no id.
        assertNull(service.get(true).getId());
        // With nothing stored, the defaults report the app as enabled.
        assertTrue(service.get(false).isAppEnabledInEntitites());

        TestGlobalSettings first = service.save(settings(false, List.of("A"), List.of("B")), true);
        // The second save reuses the row created by the first, so both results carry the same id
        // and the count below stays at 1.
        TestGlobalSettings second = service.save(settings(true, List.of("C"), List.of()), true);
        assertEquals(first.getId(), second.getId());
        assertEquals(List.of("C"), service.get(true).getAllowedKeys());
        assertEquals(1, new TestGlobalSettings.Repository(activeObjects).count());

        assertEquals(second.getId(), service.delete(true).getId());
        assertNull(service.get(true).getId());
        // A second delete finds no row, returns null and adds no audit entry.
        assertNull(service.delete(true));
        // Only UPDATE and DELETE are logged: the first save ran with auditing off, and the empty
        // delete left nothing.
        assertEquals(List.of("UPDATE", "DELETE"), auditRepository.getAll().stream()
                .map(audit -> audit.getOperationType().name()).collect(Collectors.toList()));
    }

    @Test
    void refusesConflictingKeysAndNonAdmins() {
        TestGlobalSettings conflict = settings(false, List.of("A", "B"), List.of("B"));
        conflict.setAppDisabledInEntities(true);
        // With both the enabled and the disabled flag set, the save fails with two errors.
        DetailedException exception = assertThrows(DetailedException.class, () -> service.save(conflict, true));
        assertEquals(2, exception.getErrors().size());
        // Clearing the enabled flag lets the same object save, and the stored row then reports the
        // app as not enabled.
        conflict.setAppEnabledInEntitites(false);
        assertFalse(service.save(conflict, true).isAppEnabledInEntitites());

        // The test flips this field on the service directly; every call below that passes true
        // then throws SecurityException.
        service.admin = false;
        assertThrows(SecurityException.class, () -> service.get(true));
        assertThrows(SecurityException.class, () -> service.save(conflict, true));
        assertThrows(SecurityException.class, () -> service.delete(true));
        // Passing false skips the admin check, so a non-admin still reads the stored keys.
        assertEquals(List.of("A", "B"), service.get(false).getAllowedKeys());
    }
}
