// Stand-in for the host application's API, written from this project's calls; not the host's code (see README.md).
package com.atlassian.scheduler;

/**
 * Stand-in for the host scheduler's request to run a job.
 */
public interface JobRunnerRequest {
    boolean isCancellationRequested();
}
