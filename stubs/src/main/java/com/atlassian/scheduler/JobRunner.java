// Stand-in for the host application's API, written from this project's calls; not the host's code (see README.md).
package com.atlassian.scheduler;

/**
 * Stand-in for the host scheduler's job runner: the code run when a scheduled job is due.
 */
public interface JobRunner {
    JobRunnerResponse runJob(JobRunnerRequest request);
}
