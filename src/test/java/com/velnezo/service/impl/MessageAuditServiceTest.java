/*
 * Tests the message audit service through a subclass that shows users only public messages, guards
 * admin calls with a switch and keeps at most three messages. Whether messages are kept at all
 * depends on global settings saved through a settings service on the same ActiveObjects, so saves
 * are dropped until those settings enable auditing.
 */
package com.velnezo.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.velnezo.TestGlobalSettings;
import com.velnezo.ao.entity.AuditEntity;
import com.velnezo.ao.entity.PluginSettingEntity;
import com.velnezo.ao.impl.AuditRepositoryImpl;
import com.velnezo.model.MessageAudit;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class MessageAuditServiceTest {

    private final ActiveObjects activeObjects = new ActiveObjects(PluginSettingEntity.class, AuditEntity.class);
    private final TestGlobalSettings.Service globalSettingsService = new TestGlobalSettings.Service(activeObjects,
            new AuditRepositoryImpl(activeObjects, new TransactionTemplate()));

    /**
     * A caller's log of the three newest messages; users see only messages tagged "public".
     */
    class MessageAuditService extends AbstractMessageAuditService {
        /**
         * The test flips this to false to make hasUserAdminPermissions throw.
         */
        boolean admin = true;

        MessageAuditService() {
            super(globalSettingsService);
        }

        @Override
        protected List<MessageAudit> filterByUserPermissions(Collection<MessageAudit> messages) {
            return messages.stream().filter(message -> "public".equals(message.getTag())).collect(Collectors.toList());
        }

        @Override
        protected void hasUserAdminPermissions() {
            if (!admin) {
                throw new SecurityException("Not an admin");
            }
        }

        @Override
        protected int getLimit() {
            // With a limit of 3, a fourth saved message pushes out the oldest.
            return 3;
        }
    }

    /**
     * Maps messages to their event types so results compare as ordered lists.
     */
    private static List<String> events(List<MessageAudit> messages) {
        return messages.stream().map(MessageAudit::getEventType).collect(Collectors.toList());
    }

    @Test
    void keepsTheNewestSentMessagesWhileEnabled() {
        MessageAuditService service = new MessageAuditService();
        service.save(MessageAudit.builder().tag("public").eventType("ignored").build());
        // Auditing is still off, so this save leaves nothing.
        assertEquals(List.of(), service.getAll(false));

        TestGlobalSettings settings = new TestGlobalSettings();
        settings.setAuditMessagesEnabled(true);
        globalSettingsService.save(settings, true);
        for (String event : List.of("e1", "e2", "e3", "e4")) {
            // Of e1 to e4, only e3 is private, so the user-filtered views below drop it.
            MessageAudit audit = MessageAudit.builder().tag(event.equals("e3") ? "private" : "public").eventType(event).build();
            audit.getTargetDetails().put("channel", event);
            service.save(audit);
        }

        // The limit of 3 dropped e1; the rest come back oldest first.
        assertEquals(List.of("e2", "e3", "e4"), events(service.getAll(false)));
        // The service stamps a last-modified time on each saved message.
        assertNotNull(service.getAll(false).get(0).getLastModified());
        // Target details added before the save are kept with the message.
        assertEquals("e2", service.getAll(false).get(0).getTargetDetails().get("channel"));
        // Passing true applies filterByUserPermissions, which removes the private e3.
        assertEquals(List.of("e2", "e4"), events(service.getAll(true)));
        assertEquals(List.of("e3"), events(service.getByTag("private", false)));
        assertEquals(List.of(), events(service.getByTag("private", true)));
        // A blank tag applies no tag filter and returns all three.
        assertEquals(List.of("e2", "e3", "e4"), events(service.getByTag(" ", false)));

        service.admin = false;
        assertThrows(SecurityException.class, () -> service.deleteAll(true));
        service.admin = true;
        // deleteAll returns the number of messages removed, here all three.
        assertEquals(3, service.deleteAll(true));
        assertEquals(List.of(), service.getAll(false));
    }
}
