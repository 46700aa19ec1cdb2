/*
 * Tests AbstractConfigurationService over an ActiveObjects repository, an audit service and a
 * validation helper that defines who may do what. Sources P1 and P2 each have their own admins, a
 * report with an owner is personal, and a report with no sources is global and so admin-only. Each
 * call runs as whichever user the helper currently returns, so helper methods set that user first.
 * The first test checks visibility and auditing; the second checks refused reads and writes and
 * destination validation.
 */
package com.velnezo.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.velnezo.TestGlobalSettings;
import com.velnezo.TestReport;
import com.velnezo.ao.entity.AuditEntity;
import com.velnezo.ao.entity.PluginSettingEntity;
import com.velnezo.ao.impl.AbstractPluginSettingRepository;
import com.velnezo.ao.impl.AuditRepositoryImpl;
import com.velnezo.component.AbstractValidationHelper;
import com.velnezo.exception.DetailedException;
import com.velnezo.model.LevelPluginEntity;
import com.velnezo.model.UrlManagement;
import com.velnezo.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ConfigurationServiceTest {

    private static final User ADMIN = new User("admin", "admin", "Admin");
    private static final User ALICE = new User("alice", "alice", "Alice");
    private static final User BOB = new User("bob", "bob", "Bob");

    /**
     * A caller's hooks: "admin" is the global admin, a source's admins are listed in SOURCES, a report with an owner
     * is personal, destinations must match the URL pattern.
     */
    static class ValidationHelper extends AbstractValidationHelper {
        /**
         * P1 is run by alice and admin, P2 by bob and admin; any other key maps to null.
         */
        static final Map<String, Set<String>> SOURCES = Map.of("P1", Set.of("alice", "admin"), "P2", Set.of("bob", "admin"));
        User currentUser = ADMIN;
        UrlManagement urlManagement = new UrlManagement();

        @Override
        public User getCurrentUser() {
            return currentUser;
        }

        @Override
        public boolean isGlobalAdmin(User user) {
            return ADMIN.equals(user);
        }

        @Override
        public boolean isPersonalLevel(LevelPluginEntity<?> entity) {
            // A report counts as personal exactly when it has an owner.
            return entity.getOwner() != null;
        }

        @Override
        public boolean isOwner(LevelPluginEntity<?> entity, User user) {
            // Owners are compared by user key, not by object identity.
            return entity.getOwner().getUserKey().equals(user.getUserKey());
        }

        @Override
        public String getGlobalKey() {
            return "GLOBAL";
        }

        @Override
        public boolean isGlobalSourceKey(String sourceKey) {
            return "GLOBAL".equals(sourceKey);
        }

        @Override
        public Object getSourceByKey(String sourceKey) {
            return SOURCES.get(sourceKey);
        }

        @Override
        public boolean isSourceAdmin(Object source, User user) {
            return ((Set<?>) source).contains(user.getUserKey());
        }

        /**
         * Level checks are turned off so the tests exercise only permissions and destinations.
         */
        @Override
        public void validateLevel(Object entity) {
        }

        @Override
        public DestinationValidator getDestinationValidator() {
            // Only the url is checked, so setting a pattern on urlManagement tightens every save.
            return (destination, sourceKeys, entity) -> urlManagement.validateUrl(destination.getUrl());
        }
    }

    private final ActiveObjects activeObjects = new ActiveObjects(PluginSettingEntity.class, AuditEntity.class);
    private final AuditRepositoryImpl auditRepository = new AuditRepositoryImpl(activeObjects, new TransactionTemplate());
    private final TestGlobalSettings.Service globalSettingsService = new TestGlobalSettings.Service(activeObjects, auditRepository);
    private final ValidationHelper helper = new ValidationHelper();
    /**
     * The repository and audit service share one ActiveObjects instance, so configuration changes
     * land in the same audit log as global settings.
     */
    private final AbstractConfigurationService<TestReport> service = new AbstractConfigurationService<TestReport>(
            new AbstractPluginSettingRepository<TestReport>(activeObjects, new TransactionTemplate()) {
            }, new TestGlobalSettings.AuditService(auditRepository, globalSettingsService), helper) {
    };

    /**
     * Each report gets a url under hooks.example.test, so it also passes the pattern set later.
     */
    private static TestReport report(String tag, User owner, String... sourceKeys) {
        TestReport report = new TestReport(tag, null);
        report.setOwner(owner);
        report.setSourceKeys(new ArrayList<>(List.of(sourceKeys)));
        report.getDestination().setUrl("https://hooks.example.test/" + tag);
        return report;
    }

    private TestReport saveAs(User user, TestReport report) {
        helper.currentUser = user;
        return service.save(report, true);
    }

    private List<String> visibleTo(User user) {
        helper.currentUser = user;
        return service.getAll(true).stream().map(TestReport::getTag).collect(Collectors.toList());
    }

    @Test
    void storesConfigurationsWithinEachUsersRights() {
        TestGlobalSettings settings = new TestGlobalSettings();
        settings.setAuditSettingsEnabled(true);
        // Enabling auditing makes every save and delete below leave an audit row.
        globalSettingsService.save(settings, false);

        TestReport shared = saveAs(ALICE, report("shared", null, "P1"));
        saveAs(BOB, report("bobs", null, "P2"));
        saveAs(ALICE, report("personal", ALICE, "P1"));
        saveAs(ADMIN, report("global", null));

        // Admin sees all four. Alice sees the P1 report and her personal one, and Bob sees only
        // his P2 report.
        assertEquals(List.of("shared", "bobs", "personal", "global"), visibleTo(ADMIN));
        assertEquals(List.of("shared", "personal"), visibleTo(ALICE));
        assertEquals(List.of("bobs"), visibleTo(BOB));
        assertEquals("shared", service.getByKey(shared.getKey(), false).getTag());

        shared.setName("renamed");
        saveAs(ALICE, shared);
        helper.currentUser = ALICE;
        assertEquals("renamed", service.get(shared.getId(), true).getName());
        service.delete(shared.getId(), true);
        assertEquals(List.of("personal"), visibleTo(ALICE));
        // Seven rows: the settings save, four creates, Alice's rename as an update, and her
        // delete.
        assertEquals(List.of("GLOBAL_SETTINGS:NEW", "TESTREPORT:NEW", "TESTREPORT:NEW", "TESTREPORT:NEW",
                        "TESTREPORT:NEW", "TESTREPORT:UPDATE", "TESTREPORT:DELETE"),
                auditRepository.getAll().stream().map(audit -> audit.getEntityType() + ":" + audit.getOperationType())
                        .collect(Collectors.toList()));
    }

    @Test
    void permissionAndDestinationRules() {
        TestReport personal = saveAs(ALICE, report("personal", ALICE, "P1"));
        TestReport twoSources = saveAs(ADMIN, report("two", null, "P1", "P2"));
        TestReport global = saveAs(ADMIN, report("global", null));

        helper.currentUser = BOB;
        // Bob can neither read nor save Alice's personal report.
        assertThrows(IllegalArgumentException.class, () -> service.get(personal.getId(), true));
        assertThrows(IllegalArgumentException.class, () -> service.save(personal, true));
        // Bob can read a report that includes P2, but cannot save or delete it because he is not
        // an admin of P1.
        assertEquals("two", service.get(twoSources.getId(), true).getTag());
        assertThrows(DetailedException.class, () -> service.save(twoSources, true));
        assertThrows(DetailedException.class, () -> service.delete(twoSources.getId(), true));
        // A report with no sources is global, so a non-admin can neither read nor change it.
        assertThrows(IllegalArgumentException.class, () -> service.get(global.getId(), true));
        assertThrows(DetailedException.class, () -> service.save(global, true));
        assertThrows(DetailedException.class, () -> service.delete(global.getId(), true));
        // An unknown source key is reported against the "sources" field.
        DetailedException unknownSource = assertThrows(DetailedException.class,
                () -> service.save(report("unknown", null, "P3"), true));
        assertEquals("sources", unknownSource.getErrors().iterator().next().getField());
        assertThrows(RuntimeException.class, () -> service.get(999, true));

        // Even cutting the report down to P2 alone is refused while the stored copy still lists
        // P1.
        TestReport moved = service.get(twoSources.getId(), false);
        moved.setSourceKeys(new ArrayList<>(List.of("P2")));
        assertThrows(DetailedException.class, () -> service.save(moved, true));
        helper.currentUser = ADMIN;
        service.delete(personal.getId(), true);

        helper.urlManagement.setUrlPattern("https://hooks\\.example\\.test/.*");
        TestReport otherHost = report("other", null);
        otherHost.getDestination().setUrl("http://elsewhere.test");
        // With the pattern set, an http url on another host is rejected.
        assertThrows(DetailedException.class, () -> service.save(otherHost, true));
        TestReport noDestinations = report("none", null);
        noDestinations.getDestinations().clear();
        // An empty destination list fails before any url is checked.
        DetailedException empty = assertThrows(DetailedException.class, () -> service.save(noDestinations, true));
        assertEquals("Destinations are empty", empty.getMessage());
        assertTrue(service.getByTag("two", true).stream().allMatch(report -> report.getTag().equals("two")));
    }
}
