package com.atlassian.scheduler;

/**
 * Stand-in for the host scheduler's outcome of a job run.
 */
public class JobRunnerResponse {
    private static final JobRunnerResponse SUCCESS = new JobRunnerResponse();

    public static JobRunnerResponse success() {
        return SUCCESS;
    }
}
