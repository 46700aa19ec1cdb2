package com.atlassian.scheduler.config;

import lombok.Value;

/**
 * Stand-in for the host scheduler's schedule: a cron expression.
 */
@Value(staticConstructor = "forCronExpression")
public class Schedule {
    String cronExpression;
}
