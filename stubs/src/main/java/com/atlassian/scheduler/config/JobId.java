package com.atlassian.scheduler.config;

import lombok.Value;

/**
 * Stand-in for the host scheduler's job id.
 */
@Value(staticConstructor = "of")
public class JobId {
    String id;
}
