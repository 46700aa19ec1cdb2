/*
 * Writes a JSON catalogue to a temporary file and starts the marketplace service on it. It then
 * builds a Spring context from host services registered by hand plus every component found under
 * com.velnezo, and serves all beans annotated with @Path or @Provider through a Jersey HTTP
 * server. The nested classes fill the abstract hooks of the library's repository, cross-sell,
 * statistics, survey and error-mapping classes. Every resource reads the caller from the X-User
 * header through currentUser, and admin checks compare that key with ADMINS. The order in main
 * matters: beans are registered before the scan, the scan comes before refresh, and refresh comes
 * before beans are looked up.
 */
package com.velnezo.example;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.cache.CacheManager;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.scheduler.SchedulerService;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.sun.jersey.api.NotFoundException;
import com.sun.jersey.api.container.httpserver.HttpServerFactory;
import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.jersey.api.core.ResourceConfig;
import com.sun.net.httpserver.HttpServer;
import com.velnezo.ao.entity.AnalyticsEntity;
import com.velnezo.ao.entity.AuditEntity;
import com.velnezo.ao.entity.PluginSettingEntity;
import com.velnezo.ao.entity.ReportEntity;
import com.velnezo.component.UserSurveyManager;
import com.velnezo.exception.AbstractRestExceptionMapper;
import com.velnezo.license.LicenseManager;
import com.velnezo.model.User;
import com.velnezo.rest.AbstractCrossSellController;
import com.velnezo.rest.AbstractStatisticsController;
import com.velnezo.rest.AbstractUserSurveyController;
import com.velnezo.service.impl.AbstractAtlassianPluginService;
import com.velnezo.statistics.service.StatisticsService;
import com.velnezo.v2.ao.impl.AbstractPluginRepository;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

import org.codehaus.jackson.jaxrs.JacksonJsonProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

import stubs.MarketplaceStandIn;

/**
 * An app wired on the host stand-ins: Spring creates and joins the library's components, an app's few subclasses
 * supply the hooks, and Jersey serves the REST resources on 127.0.0.1. The user is named by the X-User header (the
 * host's login stand-in); the users in the example.admins setting are admins.
 */
public class ExampleApp {
    /**
     * Shared by the plugin accessor, the licence manager and the cross-sell context path, so all
     * three name the same plugin.
     */
    static final String PLUGIN_KEY = "com.velnezo.example";
    /**
     * Read once, when the class loads, and split on commas as written: -Dexample.admins=alice,bob
     * gives [alice, bob]. An empty trailing entry from a final comma is dropped by split.
     */
    static final List<String> ADMINS = Arrays.asList(System.getProperty("example.admins", "admin").split(","));
    /**
     * The catalogue served by the marketplace service: two add-ons keyed by plugin key, plus one
     * product's release list. The two add-on keys are the same ones that
     * CrossSellResource.getCrossSellValue returns.
     */
    static final String MARKETPLACE_STORE = "{\"addons\": {"
            + "\"com.example.reports\": {\"name\": \"Reports\", \"summary\": \"Scheduled reports\","
            + " \"link\": \"/apps/1/reports?hosting=datacenter\", \"logo\": \"https://images.test/reports.png\","
            + " \"version\": \"2.1.0\", \"releaseSummary\": \"Weekly digests\"},"
            + "\"com.example.alerts\": {\"name\": \"Alerts\", \"summary\": \"Webhook alerts\","
            + " \"link\": \"/apps/2/alerts?hosting=datacenter\", \"logo\": \"https://images.test/alerts.png\","
            + " \"version\": \"1.4.0\", \"releaseSummary\": \"Teams cards\"}},"
            + "\"products\": {\"jira-core\": [{\"version\": \"9.12.0\", \"releaseNotes\": \"https://notes.test/9.12\"}]}}";

    public static void main(String[] args) throws Exception {
        // A value that is not an integer makes parseInt throw NumberFormatException before
        // anything starts.
        int port = Integer.parseInt(System.getProperty("example.port", "8080"));
        var store = Files.createTempFile("marketplace", ".json");
        Files.writeString(store, MARKETPLACE_STORE);
        new MarketplaceStandIn(store).start();

        // Created without configuration classes, so beans can still be registered before refresh.
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        // ActiveObjects is given the four entity classes, which are the row types the repositories
        // can use.
        context.registerBean(ActiveObjects.class, () -> new ActiveObjects(PluginSettingEntity.class, ReportEntity.class,
                AnalyticsEntity.class, AuditEntity.class));
        // With no supplier, Spring builds these beans itself through their constructors.
        context.registerBean(TransactionTemplate.class);
        context.registerBean(CacheManager.class);
        // The base URL uses the same port as the REST server, so URLs built from it point back to
        // this process.
        context.registerBean(ApplicationProperties.class,
                () -> new ApplicationProperties("http://127.0.0.1:" + port, "jira", "9.4.0"));
        context.registerBean(PluginAccessor.class, () -> new PluginAccessor(new Plugin(PLUGIN_KEY, "Example app", "1.0.0")));
        context.registerBean(PluginLicenseManager.class, () -> new PluginLicenseManager(PLUGIN_KEY));
        context.registerBean(SchedulerService.class);
        // The scan covers this package too, so the static nested @Component classes below become
        // beans next to the library's components.
        context.scan("com.velnezo");
        // Refresh creates and wires every bean, so all registerBean and scan calls must come
        // before it.
        context.refresh();
        // getBean by type needs exactly one LicenseManager bean; Spring throws if there are none
        // or several.
        System.out.println("Licensed: " + context.getBean(LicenseManager.class).isLicensed());

        DefaultResourceConfig resources = new DefaultResourceConfig();
        resources.getFeatures().put(ResourceConfig.FEATURE_DISABLE_WADL, true);
        // Beans are added as ready-made singletons, so Jersey uses the Spring-built instances with
        // their constructor dependencies, while Jersey injects their @Context header fields.
        resources.getSingletons().addAll(context.getBeansWithAnnotation(Path.class).values());
        // Picks up ErrorMapper and any other provider beans, so exceptions from resources reach
        // the mapper.
        resources.getSingletons().addAll(context.getBeansWithAnnotation(Provider.class).values());
        // Converts JSON request and response bodies.
        resources.getSingletons().add(new JacksonJsonProvider());
        // create only binds the server; the start call below begins serving.
        HttpServer server = HttpServerFactory.create("http://127.0.0.1:" + port + "/rest/", resources);
        server.start();
        System.out.println("Serving http://127.0.0.1:" + port + "/rest/{crosssell,statistics,survey}");
    }

    /**
     * Takes the first X-User value and uses it as name, key and display name: "X-User: alice"
     * gives User(alice, alice, alice). With no header the result is null, while an empty value
     * still gives a user with an empty key.
     */
    static User currentUser(HttpHeaders headers) {
        String userKey = headers.getRequestHeaders().getFirst("X-User");
        return userKey == null ? null : new User(userKey, userKey, userKey);
    }

    /**
     * A null user is never an admin; otherwise the key must exactly match a listed entry, case
     * included.
     */
    static boolean isAdmin(User user) {
        return user != null && ADMINS.contains(user.getUserKey());
    }

    /**
     * Binds the generic v2 repository to PluginSettingEntity rows, with the host services injected
     * by Spring.
     */
    @Component
    public static class SettingsRepository extends AbstractPluginRepository<PluginSettingEntity> {
        @Autowired
        public SettingsRepository(ActiveObjects activeObjects, TransactionTemplate transactionTemplate) {
            super(activeObjects, transactionTemplate);
        }
    }

    /**
     * Supplies the two values the base service needs: the reference product, and a resource path
     * built from PLUGIN_KEY.
     */
    @Component
    public static class CrossSellService extends AbstractAtlassianPluginService {
        @Autowired
        public CrossSellService(ApplicationProperties applicationProperties) {
            super(applicationProperties);
        }

        @Override
        protected String getReferenceProduct() {
            return "jira";
        }

        @Override
        protected String getContextPath() {
            return "/download/resources/" + PLUGIN_KEY;
        }
    }

    @Component
    @Path("/crosssell")
    public static class CrossSellResource extends AbstractCrossSellController {
        /**
         * Filled in per request by Jersey, not by Spring, so it is read only inside request
         * methods.
         */
        @Context
        private HttpHeaders headers;

        @Autowired
        public CrossSellResource(CrossSellService crossSellService) {
            super(crossSellService);
        }

        @Override
        protected String getCrossSellValue() {
            // Plugin keys joined by semicolons; these are the two add-ons in MARKETPLACE_STORE.
            return "com.example.reports;com.example.alerts";
        }

        @Override
        protected String getUserKey() {
            User user = currentUser(headers);
            // Returns null when no X-User header was sent.
            return user == null ? null : user.getUserKey();
        }
    }

    @Component
    @Path("/statistics")
    @Produces(MediaType.APPLICATION_JSON)
    public static class StatisticsResource extends AbstractStatisticsController {
        @Context
        private HttpHeaders headers;

        @Autowired
        public StatisticsResource(StatisticsService statisticsService) {
            super(statisticsService);
        }

        @Override
        protected void checkGlobalAdminPermissions() {
            // A missing header and a non-admin key both give 403 here, while SurveyResource
            // answers a missing header with 401.
            if (!isAdmin(currentUser(headers))) {
                throw new WebApplicationException(Response.Status.FORBIDDEN);
            }
        }
    }

    @Component
    @Path("/survey")
    @Produces(MediaType.APPLICATION_JSON)
    public static class SurveyResource extends AbstractUserSurveyController {
        @Context
        private HttpHeaders headers;

        @Autowired
        public SurveyResource(UserSurveyManager surveyManager, Environment environment) {
            super(surveyManager, environment);
        }

        @Override
        protected boolean isAdmin(User user) {
            // The class name is needed because, inside this class, an unqualified isAdmin(user)
            // would resolve to this override and call itself forever.
            return ExampleApp.isAdmin(user);
        }

        @Override
        protected User getCurrentUser() {
            User user = currentUser(headers);
            if (user == null) {
                // Requests without X-User stop here with 401, before the base controller uses the
                // user.
                throw new WebApplicationException(Response.Status.UNAUTHORIZED);
            }
            return user;
        }
    }

    @Component
    @Provider
    public static class ErrorMapper extends AbstractRestExceptionMapper {
        @Autowired
        public ErrorMapper(Environment environment) {
            super(environment);
        }

        @Override
        protected boolean isNotFoundException(Exception e) {
            // Only Jersey's NotFoundException counts as not found.
            return e instanceof NotFoundException;
        }

        @Override
        protected Response buildResponse(int status, Object entity) {
            // Every mapped error is sent as JSON, whatever status the base mapper chooses.
            return Response.status(status).entity(entity).type(MediaType.APPLICATION_JSON).build();
        }
    }
}
