// Stand-in for the host application's API, written from this project's calls; not the host's code (see README.md).
package com.atlassian.scheduler.config;

/**
 * Stand-in for the host scheduler's run mode.
 */
public enum RunMode {
    /**
     * The host's enum also has RUN_LOCALLY.
     */
    RUN_ONCE_PER_CLUSTER
}
