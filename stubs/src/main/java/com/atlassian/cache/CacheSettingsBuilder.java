// Stand-in for the host application's API, written from this project's calls; not the host's code (see README.md).
package com.atlassian.cache;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the host's cache settings builder. This host runs on one node, so remote and replication choices
 * change nothing.
 */
public class CacheSettingsBuilder {
    private Integer maxEntries;
    private Long expireAfterAccess;

    public CacheSettingsBuilder remote() {
        return this;
    }

    public CacheSettingsBuilder replicateViaInvalidation() {
        return this;
    }

    public CacheSettingsBuilder maxEntries(int maxEntries) {
        this.maxEntries = maxEntries;
        return this;
    }

    public CacheSettingsBuilder expireAfterAccess(long expireAfter, TimeUnit timeUnit) {
        this.expireAfterAccess = timeUnit.toMillis(expireAfter);
        return this;
    }

    public CacheSettings build() {
        return new CacheSettings(maxEntries, expireAfterAccess);
    }
}
