/*
 * Fetches an add-on's name, summary, page link and logo from the Atlassian Marketplace REST API,
 * and keeps in memory which users have hidden the cross-sell list. getPluginInfo builds the URL
 * from the plugin key and requests it through the client from createHttpClient. It then turns the
 * JSON into a PluginInfo, preferring a logo bundled under images/ on the classpath over the
 * marketplace logo. Subclasses supply the product name used in the tracking parameters and the
 * context path for bundled logos. Closing dates live only in a Spring ConcurrentReferenceHashMap,
 * which by default holds soft references, so entries can also vanish under memory pressure.
 */
package com.velnezo.service.impl;

import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.UrlMode;
import com.velnezo.model.PluginInfo;
import com.velnezo.util.HttpUtils;

import java.net.URI;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.ConcurrentReferenceHashMap;

/**
 * Common implementation of the cross sell manager for any Atlassian Bundle
 *
 */
@Slf4j
public abstract class AbstractAtlassianPluginService {

    protected static final String MARKET_PLACE_URL = "https://marketplace.atlassian.com";
    /**
     * Number of days after closing before the list is shown again to the same user.
     */
    private static final int SILENCE_PERIOD = 7; // in days
    protected final String PLUGIN_URL = MARKET_PLACE_URL + "/rest/2/addons/%s";
    private final ApplicationProperties applicationProperties;

    private final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Keyed by user key; holds the moment each user last closed the list.
     */
    private Map<String, DateTime> userClosingDates = new ConcurrentReferenceHashMap<>();

    @Autowired
    public AbstractAtlassianPluginService(ApplicationProperties applicationProperties) {
        this.applicationProperties = applicationProperties;
    }

    public PluginInfo getPluginInfo(final String pluginKey) {
        try {
            URI uri = new URI(String.format(PLUGIN_URL, pluginKey));
            try (CloseableHttpClient client = createHttpClient(uri)) {
                HttpGet request = new HttpGet(uri);

                // A non-200 status is turned into an exception so it takes the same path as
                // network and parse errors. That path logs at info level and returns null, which
                // the cross-sell controller filters out.
                CloseableHttpResponse response = client.execute(request);
                int statusCode = response.getStatusLine().getStatusCode();
                if (HttpStatus.SC_OK != statusCode) {
                    throw new RuntimeException("Can't get plugin info: " + pluginKey);
                }
                String content = EntityUtils.toString(response.getEntity());
                return buildPluginInfo(pluginKey, content);
            }
        } catch (Exception e) {
            log.info(e.getMessage());
            return null;
        }
    }

    public void closeForUser(String userKey) {
        userClosingDates.put(userKey, new DateTime());
    }

    public void openForUser(String userKey) {
        userClosingDates.remove(userKey);
    }

    public boolean isDisplayForUser(String userKey) {
        DateTime closingDate = userClosingDates.get(userKey);
        // The list is shown when the user never closed it or when more than seven days have
        // passed. If a user closes it at noon on one day, it stays hidden until just after noon
        // seven days later.
        return (closingDate == null)
                || closingDate.plusDays(SILENCE_PERIOD).isBefore(new DateTime());
    }

    protected CloseableHttpClient createHttpClient(URI uri) {
        // Subclasses can override this to supply a differently configured client.
        return HttpUtils.createHttpClient(uri, 10);
    }

    @SneakyThrows
    private PluginInfo buildPluginInfo(String pluginKey, String content) {
        Map<String, Object> pluginInfo = objectMapper.readValue(content, Map.class);

        String name = (String) pluginInfo.get("name");
        // The href from _links.alternate is joined onto the marketplace host.
        String url = getNestedProperty(pluginInfo, Arrays.asList("_links", "alternate", "href"), s -> {
            return MARKET_PLACE_URL + s;
        });
        // The referral tracking parameters, which name the subclass's reference product, are
        // joined with '&' to whatever the href already holds.
        url += "&utm_source=product&utm_medium=referral&utm_campaign=" + getReferenceProduct() + "&utm_content=xsel";

        String logoUrl = getNestedProperty(pluginInfo, Arrays.asList("_embedded",
                "logo", "_links", "image", "href"), null);

        String summary = (String) pluginInfo.get("summary");
        String innerLogoUrl = getInnerLogoUrl(pluginKey);

        return new PluginInfo(pluginKey, name, summary, url,
                (innerLogoUrl == null) ? logoUrl : innerLogoUrl);
    }

    protected abstract String getReferenceProduct();

    private String getInnerLogoUrl(String pluginKey) {
        // Dots become underscores, so the key com.example.app looks for
        // images/com_example_app.png. When that file is found, the returned URL points at it under
        // the instance base URL plus the subclass's context path.
        String logoImageName = pluginKey.replaceAll("\\.", "_") + ".png";
        URL url = this.getClass().getClassLoader().getResource("images/" + logoImageName);
        if (url != null) {
            return applicationProperties.getBaseUrl(UrlMode.ABSOLUTE) + getContextPath() + "/" + logoImageName;
        }
        return null;
    }

    protected abstract String getContextPath();

    private String getNestedProperty(Object object, List<String> paths,
                                     Function<String, String> valueTransformer) {
        // Walks a tree of maps one key per path element. Once the path is used up, it returns the
        // value's toString, run through the transformer if one is given. A missing key or a step
        // that is not a map yields null, and the transformer is never applied to null.
        if (CollectionUtils.isEmpty(paths)) {
            String result = (object == null)
                    ? null
                    : object.toString();
            if (valueTransformer != null && result != null) {
                return valueTransformer.apply(result);
            }
            return result;
        }

        if (object instanceof Map) {
            return getNestedProperty(((Map) object).get(paths.get(0)),
                    paths.subList(1, paths.size()), valueTransformer);
        }
        return null;
    }
}
