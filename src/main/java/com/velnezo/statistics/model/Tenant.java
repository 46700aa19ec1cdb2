/*
 * JSON description of the host installation and license carried as the tenant of a statistics
 * message; unknown fields are ignored when reading.
 */
package com.velnezo.statistics.model;

import lombok.Getter;
import lombok.Setter;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@Getter
@Setter
@JsonAutoDetect
@JsonIgnoreProperties(ignoreUnknown = true)
public class Tenant {
    /**
     * Defaults to data-center unless a setter or incoming JSON replaces it.
     */
    private String deployment = "data-center";
    private String hostApp;
    private String hostAppVersion;
    private String hostLocale;
    private String app;
    private String appVersion;
    private License license;
    private String id;

    @Getter
    @Setter
    @JsonAutoDetect
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class License {
        private String supportEntitlementNumber;
        private int users;
        private String type;
    }
}
