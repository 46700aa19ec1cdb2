/*
 * Holds webhook URL settings that Jackson fills from JSON, ignoring unknown fields, and checks a
 * candidate URL against them. Only validateUrl reads a field, urlPattern; the enabled flag, the
 * exclusion lists and onlyManagedUrls are only stored and returned for callers.
 */
package com.velnezo.model;

import com.velnezo.exception.DetailedException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonAutoDetect
@JsonIgnoreProperties(ignoreUnknown = true)
public class UrlManagement {
    private boolean enabled = true;

    /**
     * Both lists start empty, so their getters return non-null until a setter stores null; the
     * setters keep the reference they are given.
     */
    private List<String> excludedSources = new ArrayList<String>();

    private List<User> excludedUsers = new ArrayList<User>();

    private boolean onlyManagedUrls = false;

    private String urlPattern;

    public void validateUrl(String url) {
        if (url == null) {
            throw new DetailedException("Invalid webhook url (null)","destinations.url");
        } else if (url.trim().equals("")) {
            throw new DetailedException("Invalid webhook url (empty)","destinations.url");
        }

        if(StringUtils.isNotBlank(urlPattern) && !url.matches(urlPattern)) {
            throw new DetailedException("Invalid url, url should match pattern: " + urlPattern, "destinations.url");
        }
    }
    public boolean isEnabled() {
        return enabled;
    }

    public List<String> getExcludedSources() {
        return excludedSources;
    }

    public List<User> getExcludedUsers() {
        return excludedUsers;
    }

    public boolean isOnlyManagedUrls() {
        return onlyManagedUrls;
    }

    public String getUrlPattern() {
        return urlPattern;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setExcludedSources(List<String> excludedSources) {
        this.excludedSources = excludedSources;
    }

    public void setExcludedUsers(List<User> excludedUsers) {
        this.excludedUsers = excludedUsers;
    }

    public void setOnlyManagedUrls(boolean onlyManagedUrls) {
        this.onlyManagedUrls = onlyManagedUrls;
    }

    public void setUrlPattern(String urlPattern) {
        this.urlPattern = urlPattern;
    }

    @Override
    public String toString() {
        return "UrlManagement(enabled=" + this.enabled + ", excludedSources=" + this.excludedSources + ", excludedUsers=" + this.excludedUsers + ", onlyManagedUrls=" + this.onlyManagedUrls + ", urlPattern=" + this.urlPattern + ")";
    }
}
