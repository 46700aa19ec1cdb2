// Stand-in for the host application's API, written from this project's calls; not the host's code (see README.md).
package com.atlassian.scheduler.config;

import lombok.AllArgsConstructor;
import lombok.Value;

/**
 * Stand-in for the host scheduler's job configuration: which runner runs the job, how, and when.
 */
@Value
@AllArgsConstructor
public class JobConfig {
    JobRunnerKey jobRunnerKey;
    RunMode runMode;
    Schedule schedule;

    public static JobConfig forJobRunnerKey(JobRunnerKey jobRunnerKey) {
        // Run mode and schedule start as null here. The host defaults them to once per cluster and
        // run once.
        return new JobConfig(jobRunnerKey, null, null);
    }

    public JobConfig withRunMode(RunMode runMode) {
        return new JobConfig(jobRunnerKey, runMode, schedule);
    }

    public JobConfig withSchedule(Schedule schedule) {
        return new JobConfig(jobRunnerKey, runMode, schedule);
    }
}
