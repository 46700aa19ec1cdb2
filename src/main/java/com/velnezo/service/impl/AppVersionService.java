/*
 * Finds product and plugin versions from two sources: versions installed or recorded locally, and
 * the latest ones published online. Product versions come from a download feed wrapped in
 * "downloads(...)", and plugin versions come from the Marketplace REST API. Both online fetchers
 * return a key-only AppVersion when anything fails. The local lookups compare the repository's
 * stored version with the installed one and return the greater by AppVersion's ordering, and the
 * remaining public methods pass straight through to the repository.
 */
package com.velnezo.service.impl;

import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.ApplicationProperties;
import com.velnezo.ao.impl.AppVersionRepository;
import com.velnezo.model.AppVersion;
import com.velnezo.util.ConnectorUtil;
import com.velnezo.util.HttpUtils;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Slf4j
public class AppVersionService {

    private static final String PRODUCT_VERSION_URL = "https://my.atlassian" +
            ".com/download/feeds/current/%s.json";
    private static final String MARKET_PLACE_URL = "https://marketplace.atlassian.com";
    private static final String PLUGIN_VERSION_URL = MARKET_PLACE_URL + "/rest/2/addons/%s" +
            "?withVersion=true";

    /**
     * The product feed wraps its JSON array in these markers, which are cut off before parsing.
     */
    private static final String PRODUCT_WRAPPER_PREFIX = "downloads(";
    private static final String PRODUCT_WRAPPER_SUFFIX = ")";

    private final ApplicationProperties applicationProperties;

    private final ObjectMapper objectMapper = ConnectorUtil.createObjectMapper(true);

    private final AppVersionRepository repository;
    private final PluginAccessor pluginAccessor;

    @Autowired
    public AppVersionService(AppVersionRepository repository,
                             @ComponentImport ApplicationProperties applicationProperties,
                             @ComponentImport PluginAccessor pluginAccessor) {
        this.applicationProperties = applicationProperties;
        this.repository = repository;
        this.pluginAccessor = pluginAccessor;
    }

    public AppVersion getLastNotifiedOrInstalledProductVersion(String product) {
        // The installed product counts only when the requested product maps to the same feed name
        // as the running application's platform id. Asking for "conf" on an instance whose id is
        // "conf" yields the running version. For any other product the supplier returns null, and
        // only the stored value can win.
        return getMostRecentVersion(product, () -> {
            String currentPlatformId = applicationProperties.getPlatformId();
            if (getProduct(product).equals(getProduct(currentPlatformId))) {
                return new AppVersion(product,
                        StringUtils.capitalize(product), applicationProperties.getVersion());
            }
            return null;
        });
    }

    public AppVersion getLastAvailableProductVersion(String product) {
        try {
            // The product id is mapped first, so "conf" fetches confluence.json.
            URI uri = new URI(String.format(PRODUCT_VERSION_URL, getProduct(product)));
            try (CloseableHttpClient client = HttpUtils.createHttpClient(uri)) {
                HttpGet request = new HttpGet(uri);
                CloseableHttpResponse response = client.execute(request);
                int statusCode = response.getStatusLine().getStatusCode();
                if (HttpStatus.SC_OK != statusCode) {
                    throw new RuntimeException("Can't get product version: " + product);
                }
                String content = EntityUtils.toString(response.getEntity());
                return buildProductVersion(product, content);
            }
        } catch (Exception e) {
            // Errors are logged and replaced by a key-only AppVersion, so callers never receive
            // null from this method.
            log.error(e.getMessage(), e);
            return new AppVersion(product);
        }
    }

    @SneakyThrows
    private AppVersion buildProductVersion(String product, String content) {
        AppVersion appVersion = new AppVersion(product);
        // Content no longer than the prefix yields a key-only version with no name. Otherwise the
        // prefix is cut from the front and the suffix's length from the end by position, so
        // "downloads([...])" becomes "[...]".
        if (content.length() > PRODUCT_WRAPPER_PREFIX.length()) {
            content = content.substring(PRODUCT_WRAPPER_PREFIX.length(), content.length() - PRODUCT_WRAPPER_SUFFIX.length());

            List<Map<String, Object>> productVersions = objectMapper.readValue(content,
                    new TypeReference<List<Map<String, Object>>>() {
                    });

            appVersion.setName(StringUtils.capitalize(product));
            // The first feed entry supplies the version and the release-notes link. An empty array
            // leaves both unset but still sets the name.
            if (productVersions.size() > 0) {
                String version = (String) productVersions.get(0).get("version");
                String releaseNotesUrl = (String) productVersions.get(0).get("releaseNotes");

                appVersion.setVersion(version);
                appVersion.setUrl(releaseNotesUrl);
            }
        }

        return appVersion;
    }

    public AppVersion getLastNotifiedOrInstalledPluginVersion(String pluginKey) {
        return getMostRecentVersion(pluginKey, () -> {
            try {
                // A lookup error is logged as a warning and treated like an uninstalled plugin.
                Plugin plugin = pluginAccessor.getPlugin(pluginKey);
                if (plugin == null) {
                    return null;
                } else {
                    return new AppVersion(pluginKey, plugin.getName(),
                            plugin.getPluginInformation().getVersion());
                }
            } catch (Exception e) {
                log.warn(e.getMessage(), e);
                return null;
            }
        });
    }

    public AppVersion getLastAvailablePluginVersion(String pluginKey) {
        try {
            URI uri = new URI(String.format(PLUGIN_VERSION_URL, pluginKey));
            try (CloseableHttpClient client = HttpUtils.createHttpClient(uri)) {
                HttpGet request = new HttpGet(uri);
                CloseableHttpResponse response = client.execute(request);
                int statusCode = response.getStatusLine().getStatusCode();
                if (HttpStatus.SC_OK != statusCode) {
                    throw new RuntimeException("Can't get plugin version: " + pluginKey);
                }
                String content = EntityUtils.toString(response.getEntity());
                return buildPluginVersion(pluginKey, content);
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return new AppVersion(pluginKey);
        }
    }

    @SneakyThrows
    private AppVersion buildPluginVersion(String pluginKey, String content) {
        Map<String, Object> pluginInfo = objectMapper.readValue(content, Map.class);

        String name = (String) pluginInfo.get("name");
        // A missing _links or alternate entry gives a null page link.
        String url = Optional.ofNullable(pluginInfo.get("_links"))
                .map(o -> ((Map) o).get("alternate"))
                .map(o -> MARKET_PLACE_URL + ((Map) o).get("href"))
                .orElse(null);


        // _embedded.version is read without null checks. If either entry is absent, the resulting
        // exception reaches the caller's catch, which returns a key-only version.
        Map<String, Object> versionInfo = (Map<String, Object>) ((Map) pluginInfo
                .get("_embedded")).get("version");
        String version = (String) versionInfo.get("name");

        // The release summary sits under version.text and is null when text is absent.
        String releaseSummary = (String) Optional.ofNullable(versionInfo.get("text"))
                .map(o -> ((Map) o).get("releaseSummary"))
                .orElse(null);

        return new AppVersion(pluginKey, name, version, releaseSummary, url);
    }

    /**
     * The stored value is read before the supplier runs. A null on either side becomes a key-only
     * version, so compareTo always has two objects. A tie returns the stored, notified version.
     */
    private AppVersion getMostRecentVersion(String key, Supplier<AppVersion> installedVersionSupplier) {
        AppVersion notifiedVersion = get(key);
        AppVersion installedVersion = installedVersionSupplier.get();

        notifiedVersion = (notifiedVersion == null) ? new AppVersion(key) : notifiedVersion;
        installedVersion = (installedVersion == null) ? new AppVersion(key) : installedVersion;

        return notifiedVersion.compareTo(installedVersion) < 0 ? installedVersion : notifiedVersion;
    }

    public String getProduct(String platformId) {
        // "jira" maps to jira-core, "bitbucket" to stash and "conf" to confluence, and any other
        // id passes through unchanged. A null id throws NullPointerException, as a switch on a
        // null String does.
        switch (platformId) {
            case "jira":
                return "jira-core";
            case "bitbucket":
                return "stash";
            case "conf":
                return "confluence";
            default:
                return platformId;
        }
    }

    public List<AppVersion> getAll() {
        return repository.getAll();
    }

    public int deleteAll() {
        return repository.deleteAll();
    }

    /**
     * The repository's value for the key is what getMostRecentVersion treats as the last notified
     * version.
     */
    public AppVersion get(String key) {
        return repository.getByKey(key);
    }

    public AppVersion delete(String key) {
        return repository.deleteByKey(key);
    }

    public AppVersion save(AppVersion appVersion) {
        return repository.save(appVersion);
    }
}
