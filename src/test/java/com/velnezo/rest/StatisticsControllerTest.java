/*
 * Tests AbstractStatisticsController over a StatisticsService built on a test repository,
 * application properties and a licence provider with no licence. Stored RuleData rows are grouped
 * into a message per feature and per created, deleted or updated rule type. Sending posts that
 * message to the configured url and then clears the stored data. A flag in the anonymous
 * controller turns the admin check on and off, and all three endpoints go through that check.
 */
package com.velnezo.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.sun.net.httpserver.HttpServer;
import com.velnezo.TestRepositoryV2;
import com.velnezo.license.LicenseInfoProvider;
import com.velnezo.service.OperationListener.OperationType;
import com.velnezo.statistics.model.RuleData;
import com.velnezo.statistics.model.StatisticsMessage;
import com.velnezo.statistics.service.StatisticsService;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.jupiter.api.Test;

class StatisticsControllerTest {

    private final TestRepositoryV2 repository = new TestRepositoryV2();
    /**
     * The application properties give the tenant its host app name and version; the licence
     * provider gives the app key.
     */
    private final StatisticsService statisticsService = new StatisticsService(repository,
            new ApplicationProperties("http://127.0.0.1:2990/jira", "jira", "9.4.0"),
            new LicenseInfoProvider(new PluginLicenseManager("com.velnezo.app")));
    private boolean admin = true;
    /**
     * Overrides only the permission check, so the admin field decides whether each endpoint call
     * is allowed.
     */
    private final AbstractStatisticsController controller = new AbstractStatisticsController(statisticsService) {
        @Override
        protected void checkGlobalAdminPermissions() {
            if (!admin) {
                throw new SecurityException("Not an admin");
            }
        }
    };

    /**
     * Stores one row whose "enabled" property count equals the amount, e.g. an amount of 3 gives
     * enabled=3.
     */
    private void storeRule(String configurationType, String ruleType, OperationType action, int amount) {
        RuleData ruleData = new RuleData();
        ruleData.setConfigurationType(configurationType);
        ruleData.setRuleType(ruleType);
        ruleData.setAction(action);
        ruleData.setAmount(amount);
        ruleData.getPropertyStatistics().put("enabled", amount);
        repository.save(ruleData);
    }

    @Test
    void servesDeletesAndSendsTheStatistics() throws Exception {
        // Two feature types are stored: REPORT with three rows across three actions, and ALERT
        // with one.
        storeRule("REPORT", "daily", OperationType.NEW, 2);
        storeRule("REPORT", "daily", OperationType.DELETE, 1);
        storeRule("REPORT", "weekly", OperationType.UPDATE, 3);
        storeRule("ALERT", "mention", OperationType.NEW, 4);

        StatisticsMessage message = controller.getStatisticsMessage();
        assertEquals("jira", message.getTenant().getHostApp());
        assertEquals("9.4.0", message.getTenant().getHostAppVersion());
        assertEquals("com.velnezo.app", message.getTenant().getApp());
        assertNull(message.getTenant().getLicense());
        // No send has happened yet, so the period has no start.
        assertNull(message.getData().getPeriod().getFrom());
        StatisticsMessage.Rules report = message.getData().getFeatures().get("REPORT");
        // The total adds every action: 2 created + 1 deleted + 3 updated = 6.
        assertEquals(6, report.getTotal());
        assertEquals(2, report.getCreated().get("daily").getAmount());
        assertEquals(1, report.getDeleted().get("daily").getAmount());
        assertEquals(3, report.getUpdated().get("weekly").getPropertyStatistics().get("enabled"));
        assertEquals(4, message.getData().getFeatures().get("ALERT").getTotal());
        String tenantId = message.getTenant().getId();
        // The tenant id stays the same across calls, so the posted message can be matched to it.
        assertEquals(tenantId, controller.getStatisticsMessage().getTenant().getId());

        // With no statistics url set, nothing is posted and a disabled status is returned.
        assertEquals(Map.of("status", "ok", "message", "Statistics sending is disabled"), controller.sendStatistics());
        List<String> received = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/statistics", exchange -> {
            received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();
        // Pointing the url at the local server turns sending on.
        statisticsService.setStatisticsUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/statistics");
        try {
            assertEquals(Map.of("status", "ok"), controller.sendStatistics());
        } finally {
            server.stop(0);
        }
        // The posted JSON mirrors the message: tenant.id and
        // features.ALERT.created.mention.amount.
        JsonNode sent = new ObjectMapper().readTree(received.get(0));
        assertEquals(tenantId, sent.get("tenant").get("id").getTextValue());
        assertEquals(4, sent.get("data").get("features").get("ALERT").get("created").get("mention").get("amount").getIntValue());
        // A successful send sets the period start and clears the stored rows.
        StatisticsMessage afterSend = controller.getStatisticsMessage();
        assertNotNull(afterSend.getData().getPeriod().getFrom());
        assertEquals(Map.of(), afterSend.getData().getFeatures());

        // This row is stored before the admin check is turned off, so deleteStatistics later has
        // something to remove.
        storeRule("REPORT", "daily", OperationType.NEW, 1);
        admin = false;
        assertThrows(SecurityException.class, controller::getStatisticsMessage);
        assertThrows(SecurityException.class, controller::deleteStatistics);
        assertThrows(SecurityException.class, controller::sendStatistics);
        admin = true;
        controller.deleteStatistics();
        assertEquals(Map.of(), controller.getStatisticsMessage().getData().getFeatures());
    }
}
