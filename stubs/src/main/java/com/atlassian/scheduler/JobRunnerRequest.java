package com.atlassian.scheduler;

/**
 * Stand-in for the host scheduler's request to run a job.
 */
public interface JobRunnerRequest {
    boolean isCancellationRequested();
}
