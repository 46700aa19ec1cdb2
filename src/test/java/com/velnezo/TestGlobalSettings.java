/*
 * Wires test versions of the global settings stack: a settings type with nothing of its own, a
 * plugin setting repository over the given ActiveObjects, a settings service on that repository,
 * and an audit service that takes the settings service. Defaults are a new TestGlobalSettings, and
 * the two services name different fixed users.
 */
package com.velnezo;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.velnezo.ao.AuditRepository;
import com.velnezo.ao.impl.AbstractPluginSettingRepository;
import com.velnezo.model.AbstractGlobalSettings;
import com.velnezo.service.impl.AbstractConfigurationAuditService;
import com.velnezo.service.impl.AbstractGlobalSettingsService;

/**
 * A caller's minimal global settings, their repository and service, and its audit service; their admin checks
 * throw unless admin.
 */
public class TestGlobalSettings extends AbstractGlobalSettings {

    public static class Repository extends AbstractPluginSettingRepository<TestGlobalSettings> {
        public Repository(ActiveObjects activeObjects) {
            super(activeObjects, new TransactionTemplate());
        }
    }

    public static class Service extends AbstractGlobalSettingsService<TestGlobalSettings> {
        /**
         * Public and mutable so a test can withdraw admin rights on this service alone; true by
         * default.
         */
        public boolean admin = true;

        public Service(ActiveObjects activeObjects, AuditRepository auditRepository) {
            super(new Repository(activeObjects), auditRepository);
        }

        @Override
        protected String getUser() {
            return "admin";
        }

        @Override
        protected void hasUserAdminPermissions() {
            if (!admin) {
                throw new SecurityException("Not an admin");
            }
        }

        @Override
        protected TestGlobalSettings getDefaultSettings() {
            return new TestGlobalSettings();
        }
    }

    public static class AuditService extends AbstractConfigurationAuditService {
        /**
         * Separate from the settings service's flag, so audit access can be refused while settings
         * stay writable, or the other way round.
         */
        public boolean admin = true;

        public AuditService(AuditRepository auditRepository, Service globalSettingsService) {
            super(auditRepository, globalSettingsService);
        }

        @Override
        protected String getUser() {
            return "alice";
        }

        @Override
        protected void hasUserAdminPermissions() {
            if (!admin) {
                throw new SecurityException("Not an admin");
            }
        }
    }
}
