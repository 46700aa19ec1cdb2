// Stand-in for the host application's API, written from this project's calls; not the host's code (see README.md).
package com.atlassian.sal.api;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Stand-in for the host's application properties: the base URL, platform id (jira, conf, bitbucket) and version of
 * the host this library runs in.
 */
@Getter
@AllArgsConstructor
public class ApplicationProperties {
    private final String baseUrl;
    private final String platformId;
    private final String version;

    public String getBaseUrl(UrlMode urlMode) {
        // The mode is ignored here. The host gives a relative URL for its relative modes.
        return baseUrl;
    }
}
