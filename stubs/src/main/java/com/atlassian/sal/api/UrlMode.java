// Stand-in for the host application's API, written from this project's calls; not the host's code (see README.md).
package com.atlassian.sal.api;

/**
 * Stand-in for the host's URL mode: which form of the base URL is asked for.
 */
public enum UrlMode {
    /**
     * The host's enum also has relative and canonical modes.
     */
    ABSOLUTE
}
