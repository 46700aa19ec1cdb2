// Stand-in for the host application's API, written from this project's calls; not the host's code (see README.md).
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
