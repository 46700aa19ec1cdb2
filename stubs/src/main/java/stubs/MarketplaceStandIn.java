// Stand-in for two outside web services, computing its answers from a store file; not their code (see README.md).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Stand-in for two outside web services that can't be reached from here: the Atlassian Marketplace REST API
 * ({@code /rest/2/addons/{key}}, with {@code ?withVersion=true} for the latest version) and the product download feed
 * ({@code /download/feeds/current/{product}.json}, JSONP wrapped in {@code downloads(...)}).
 * <p>
 * An HTTPS server on 127.0.0.1:443 whose answers are computed from a store file, read on every request:
 * <pre>
 * {"addons": {"KEY": {"name", "summary", "link", "logo", "version", "releaseSummary"}},
 *  "products": {"PRODUCT": [{"version", "releaseNotes"}, ...]}}
 * </pre>
 * An unknown key or product is answered with 404. Its certificate is the key entry of the JVM's trust store
 * ({@code javax.net.ssl.trustStore}, {@code stubs/standin.p12}), and the hosts file {@code stubs/hosts} points the
 * services' host names here.
 */
public class MarketplaceStandIn {
    private static final String ADDONS_PATH = "/rest/2/addons/";
    private static final String FEED_PATH = "/download/feeds/current/";

    private final ObjectMapper objectMapper = new ObjectMapper();
    private final Path store;
    private HttpsServer server;

    public MarketplaceStandIn(Path store) {
        this.store = store;
    }

    public MarketplaceStandIn start() throws IOException, GeneralSecurityException {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private static SSLContext sslContext() throws IOException, GeneralSecurityException {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagerFactory.getKeyManagers(), null, null);
        return sslContext;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, Map<String, Object>> data = objectMapper.readValue(store.toFile(), Map.class);
        String body = null;
        if (path.startsWith(ADDONS_PATH)) {
            Map<String, Object> addon = (Map<String, Object>) data.get("addons").get(path.substring(ADDONS_PATH.length()));
            if (addon != null) {
                body = objectMapper.writeValueAsString(addon(addon, "withVersion=true".equals(exchange.getRequestURI().getQuery())));
            }
        } else if (path.startsWith(FEED_PATH) && path.endsWith(".json")) {
            Object releases = data.get("products").get(path.substring(FEED_PATH.length(), path.length() - ".json".length()));
            if (releases != null) {
                body = "downloads(" + objectMapper.writeValueAsString(releases) + ")";
            }
        }
        byte[] reply = (body == null ? "Not found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    private static Map<String, Object> addon(Map<String, Object> addon, boolean withVersion) {
        Map<String, Object> embedded = new LinkedHashMap<>();
        embedded.put("logo", Map.of("_links", Map.of("image", Map.of("href", addon.get("logo")))));
        if (withVersion) {
            embedded.put("version", Map.of("name", addon.get("version"),
                    "text", Map.of("releaseSummary", addon.get("releaseSummary"))));
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("name", addon.get("name"));
        result.put("summary", addon.get("summary"));
        result.put("_links", Map.of("alternate", Map.of("href", addon.get("link"))));
        result.put("_embedded", embedded);
        return result;
    }
}
