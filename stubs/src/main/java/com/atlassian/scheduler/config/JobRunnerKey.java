package com.atlassian.scheduler.config;

import lombok.Value;

/**
 * Stand-in for the host scheduler's key of a job runner.
 */
@Value(staticConstructor = "of")
public class JobRunnerKey {
    String key;
}
