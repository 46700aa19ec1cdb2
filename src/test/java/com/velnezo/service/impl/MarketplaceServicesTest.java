/*
 * Checks version lookups and cross-sell listing against marketplace data that is written as JSON
 * to a temporary folder and served by MarketplaceStandIn for the whole class. The version test
 * runs AppVersionService against the served product and add-on versions, the installed product
 * version from ApplicationProperties and the installed plugin from PluginAccessor. It then passes
 * the service to an anonymous report executor to see which versions would be reported. The
 * cross-sell test builds anonymous subclasses of the plugin service and the controller, then
 * checks the listed apps, their links and logos, and the per-user close and reopen switch.
 */
package com.velnezo.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.velnezo.ao.entity.PluginSettingEntity;
import com.velnezo.ao.impl.AppVersionRepository;
import com.velnezo.model.AbstractApplicationUpdateConfiguration;
import com.velnezo.model.AppVersion;
import com.velnezo.model.BaseDestination;
import com.velnezo.model.PluginInfo;
import com.velnezo.model.Product;
import com.velnezo.model.UpdateConfiguration.PluginSource;
import com.velnezo.model.VersionPayloadHolder;
import com.velnezo.report.AppVersionReportExecutor;
import com.velnezo.rest.AbstractCrossSellController;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import stubs.MarketplaceStandIn;

class MarketplaceServicesTest {

    /**
     * Two add-ons with relative links and two jira-core releases; the tests expect 9.4.0 as the
     * latest release and the links prefixed with the marketplace base.
     */
    private static final String STORE = "{\"addons\": {"
            + "\"com.example.a\": {\"name\": \"App A\", \"summary\": \"Does A\", \"link\": \"/apps/1/a?hosting=datacenter\","
            + " \"logo\": \"https://images.test/a.png\", \"version\": \"1.2.0\", \"releaseSummary\": \"Fixes\"},"
            + "\"com.example.b\": {\"name\": \"App B\", \"summary\": \"Does B\", \"link\": \"/apps/2/b?hosting=datacenter\","
            + " \"logo\": \"https://images.test/b.png\", \"version\": \"2.0.0\", \"releaseSummary\": \"New\"}},"
            + "\"products\": {\"jira-core\": [{\"version\": \"9.4.0\", \"releaseNotes\": \"https://notes.test/9.4\"},"
            + " {\"version\": \"9.3.0\", \"releaseNotes\": \"https://notes.test/9.3\"}]}}";
    private static MarketplaceStandIn marketplace;

    /**
     * Installed product jira at 9.0.0; the base URL reappears in the fallback logo path checked in
     * the cross-sell test.
     */
    private final ApplicationProperties applicationProperties =
            new ApplicationProperties("http://127.0.0.1:2990/jira", "jira", "9.0.0");
    /**
     * The plugin accessor knows only com.example.a, installed at 1.0.0, so com.example.b counts as
     * not installed.
     */
    private final AppVersionService appVersionService = new AppVersionService(
            new AppVersionRepository(new ActiveObjects(PluginSettingEntity.class), new TransactionTemplate()),
            applicationProperties, new PluginAccessor(new Plugin("com.example.a", "App A", "1.0.0")));

    @BeforeAll
    static void startMarketplace(@TempDir Path folder) throws Exception {
        Path store = folder.resolve("marketplace.json");
        Files.writeString(store, STORE);
        // Started once before any test; stopMarketplace stops it after all tests.
        marketplace = new MarketplaceStandIn(store).start();
    }

    @AfterAll
    static void stopMarketplace() {
        marketplace.stop();
    }

    /**
     * Reduces each version to "key:version" so payload lists can be compared in order.
     */
    private static List<String> versions(List<AppVersion> versions) {
        return versions.stream().map(version -> version.getKey() + ":" + version.getVersion()).collect(Collectors.toList());
    }

    @Test
    void findsTheVersionsThatNeedANotification() {
        AppVersion latestJira = appVersionService.getLastAvailableProductVersion("jira");
        assertEquals("9.4.0", latestJira.getVersion());
        assertEquals("https://notes.test/9.4", latestJira.getUrl());
        // No notification has been saved yet, so the lookup falls back to the installed 9.0.0.
        assertEquals("9.0.0", appVersionService.getLastNotifiedOrInstalledProductVersion("jira").getVersion());
        // A saved notification at 9.2.0 now takes precedence over the installed 9.0.0.
        appVersionService.save(new AppVersion("jira", "Jira", "9.2.0"));
        AppVersion notified = appVersionService.getLastNotifiedOrInstalledProductVersion("jira");
        assertEquals("9.2.0", notified.getVersion());
        // The set holds one element, so 9.2.0 and 9.2 compare equal for the same key.
        assertEquals(1, new HashSet<>(List.of(notified, new AppVersion("jira", "Jira", "9.2"))).size());
        // An unknown product still returns an object, only with a null version.
        assertNull(appVersionService.getLastNotifiedOrInstalledProductVersion("conf").getVersion());
        AppVersion latestA = appVersionService.getLastAvailablePluginVersion("com.example.a");
        assertEquals("Fixes", latestA.getNotes());
        // The relative store link gains the marketplace base.
        assertEquals("https://marketplace.atlassian.com/apps/1/a?hosting=datacenter", latestA.getUrl());
        assertEquals("1.0.0", appVersionService.getLastNotifiedOrInstalledPluginVersion("com.example.a").getVersion());

        // Only the log and the service are supplied, and executeReports does nothing, so only the
        // payload building is exercised.
        AppVersionReportExecutor<AbstractApplicationUpdateConfiguration<BaseDestination>> executor =
                new AppVersionReportExecutor<>() {
                    @Override
                    public Logger getLog() {
                        return LoggerFactory.getLogger(AppVersionReportExecutor.class);
                    }

                    @Override
                    public AppVersionService getAppVersionService() {
                        return appVersionService;
                    }

                    @Override
                    public void executeReports() {
                    }
                };
        AbstractApplicationUpdateConfiguration<BaseDestination> configuration = new AbstractApplicationUpdateConfiguration<>();
        configuration.setProducts(List.of(Product.jira, Product.conf));
        configuration.setPlugins(List.of(new PluginSource("com.example.a"), new PluginSource("com.example.b"),
                new PluginSource("com.example.unknown")));
        VersionPayloadHolder payload = executor.getPayloadDataByConfiguration(configuration);
        // jira 9.4.0 is newer than the notified 9.2.0 and is reported; conf has no data and is
        // left out.
        assertEquals(List.of("jira:9.4.0"), versions(payload.getProductVersions()));
        // a moves from 1.0.0 to 1.2.0, b is listed at 2.0.0 though not installed, and the unknown
        // key is dropped.
        assertEquals(List.of("com.example.a:1.2.0", "com.example.b:2.0.0"), versions(payload.getPluginVersions()));

        configuration.setOnlyMajorVersion(true);
        appVersionService.save(new AppVersion("com.example.b", "App B", "2.0.0"));
        // With only major versions, jira 9.2→9.4 and a 1.0→1.2 stay within their major versions,
        // and b was just saved as notified at 2.0.0, so nothing is left to report.
        assertTrue(executor.getPayloadDataByConfiguration(configuration).isEmpty());
    }

    @Test
    void listsCrossSellAppsUntilTheUserClosesThem() {
        // The reference product is used as utm_campaign, and the context path is part of the
        // fallback logo URL.
        AbstractAtlassianPluginService pluginService = new AbstractAtlassianPluginService(applicationProperties) {
            @Override
            protected String getReferenceProduct() {
                return "jira";
            }

            @Override
            protected String getContextPath() {
                return "/download/resources/app";
            }
        };
        AbstractCrossSellController controller = new AbstractCrossSellController(pluginService) {
            @Override
            protected String getCrossSellValue() {
                // Semicolon-separated keys; the unknown one yields no entry in the list.
                return "com.example.a;com.example.b;com.example.unknown";
            }

            @Override
            protected String getUserKey() {
                return "alice";
            }
        };

        List<PluginInfo> plugins = controller.getCrossSellPlugins();
        assertEquals(List.of("App A", "App B"), plugins.stream().map(PluginInfo::getName).collect(Collectors.toList()));
        PluginInfo appA = plugins.get(0);
        assertEquals("Does A", appA.getSummary());
        // The store link gets the marketplace base plus referral parameters, with the reference
        // product as campaign and xsel as content.
        assertEquals("https://marketplace.atlassian.com/apps/1/a?hosting=datacenter&utm_source=product&utm_medium=referral"
                + "&utm_campaign=jira&utm_content=xsel", appA.getUrl());
        assertEquals("https://images.test/a.png", appA.getLogoUrl());
        // App B's logo comes from the base URL, the context path and the key with dots replaced by
        // underscores, not from its store entry.
        assertEquals("http://127.0.0.1:2990/jira/download/resources/app/com_example_b.png", plugins.get(1).getLogoUrl());

        // Closing is stored per user key, so the service then refuses display for that user and
        // the list is empty until reopened.
        assertTrue(controller.closeCrossSell().get("closed"));
        assertFalse(pluginService.isDisplayForUser("alice"));
        assertEquals(List.of(), controller.getCrossSellPlugins());
        assertTrue(controller.openCrossSell().get("opened"));
        assertEquals(2, controller.getCrossSellPlugins().size());
    }
}
