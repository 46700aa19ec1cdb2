package com.velnezo.util;

import java.net.URI;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * HTTP clients for calls to outside services; they take the JVM's proxy and trust store settings.
 */
public class HttpUtils {
    public static final int DEFAULT_TIMEOUT_SECONDS = 30;

    private HttpUtils() {
    }

    public static CloseableHttpClient createHttpClient(URI uri) {
        return createHttpClient(uri, DEFAULT_TIMEOUT_SECONDS);
    }

    /**
     * @param timeoutSeconds limit of connecting, of waiting for a connection and of waiting for data
     */
    public static CloseableHttpClient createHttpClient(URI uri, int timeoutSeconds) {
        // Seconds become milliseconds, e.g. 30 gives 30000. Above 2147483 seconds the int
        // overflows. HttpClient takes 0 as no limit and a negative value as the system default.
        int timeout = timeoutSeconds * 1000;
        RequestConfig requestConfig = RequestConfig.custom()
                .setConnectTimeout(timeout)
                .setConnectionRequestTimeout(timeout)
                .setSocketTimeout(timeout)
                .build();
        return HttpClients.custom().useSystemProperties().setDefaultRequestConfig(requestConfig).build();
    }
}
