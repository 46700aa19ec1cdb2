package com.atlassian.scheduler;

/**
 * Stand-in for the host scheduler's job runner: the code run when a scheduled job is due.
 */
public interface JobRunner {
    JobRunnerResponse runJob(JobRunnerRequest request);
}
