package com.atlassian.scheduler.config;

/**
 * Stand-in for the host scheduler's run mode.
 */
public enum RunMode {
    RUN_ONCE_PER_CLUSTER
}
