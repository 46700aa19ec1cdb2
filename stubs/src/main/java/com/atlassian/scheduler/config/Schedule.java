// Stand-in for the host application's API, written from this project's calls; not the host's code (see README.md).
package com.atlassian.scheduler.config;

import lombok.Value;

/**
 * Stand-in for the host scheduler's schedule: a cron expression.
 */
@Value(staticConstructor = "forCronExpression")
public class Schedule {
    String cronExpression;
}
