// Stand-in for the host application's API, written from this project's calls; not the host's code (see README.md).
package com.atlassian.cache;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Stand-in for the host's cache settings: the entry limit and the expiry after access, in milliseconds.
 */
@Getter
@AllArgsConstructor
public class CacheSettings {
    private final Integer maxEntries;
    private final Long expireAfterAccess;
}
