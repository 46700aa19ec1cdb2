// Stand-in for the host application's API, written from this project's calls; not the host's code (see README.md).
package com.atlassian.scheduler;

import com.atlassian.scheduler.config.JobConfig;
import com.atlassian.scheduler.config.JobId;
import com.atlassian.scheduler.config.JobRunnerKey;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host's scheduler: keeps the registered job runners and the scheduled jobs with their
 * configuration. Running a due job is the host's part, done here by the caller through getJobRunner.
 */
public class SchedulerService {
    private final Map<JobRunnerKey, JobRunner> jobRunners = new ConcurrentHashMap<>();
    private final Map<JobId, JobConfig> jobs = new ConcurrentHashMap<>();

    public void registerJobRunner(JobRunnerKey key, JobRunner jobRunner) {
        jobRunners.put(key, jobRunner);
    }

    public void unregisterJobRunner(JobRunnerKey key) {
        jobRunners.remove(key);
    }

    public void scheduleJob(JobId jobId, JobConfig jobConfig) throws SchedulerServiceException {
        jobs.put(jobId, jobConfig);
    }

    public void unscheduleJob(JobId jobId) {
        jobs.remove(jobId);
    }

    public JobRunner getJobRunner(JobRunnerKey key) {
        return jobRunners.get(key);
    }

    public JobConfig getJobConfig(JobId jobId) {
        return jobs.get(jobId);
    }
}
