/*
 * Scheduler job that runs executeReports on every injected ScheduledReportExecutor in parallel. A
 * cancelled request or an absent executor list returns success without doing any work. A failure
 * in one executor is logged and does not stop the others, and the job reports success either way.
 */
package com.velnezo.report;

import com.atlassian.scheduler.JobRunner;
import com.atlassian.scheduler.JobRunnerRequest;
import com.atlassian.scheduler.JobRunnerResponse;

import java.util.List;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class ScheduledReportJobRunner implements JobRunner {

    private static final Logger log = LoggerFactory.getLogger(ScheduledReportJobRunner.class);

    /**
     * With required = false, the field stays null when no executor beans exist; Spring's
     * CollectionUtils.isEmpty treats that null as empty.
     */
    @Autowired(required = false)
    private List<ScheduledReportExecutor> scheduledReportExecutors;

    @Nullable
    @Override
    public JobRunnerResponse runJob(JobRunnerRequest jobRunnerRequest) {
        if (jobRunnerRequest.isCancellationRequested() || CollectionUtils.isEmpty(scheduledReportExecutors)) {
            //Nothing to process
            return JobRunnerResponse.success();
        }

        // The outer catch logs failures raised by the parallel stream itself, outside any single
        // executor, so the method still returns success.
        try {
            scheduledReportExecutors.parallelStream()
                    .forEach(service -> {
                        try {
                            log.debug("Running job for: {}", service.getClass().getSimpleName());
                            service.executeReports();
                        } catch (Exception e1) {
                            log.error(e1.getMessage(), e1);
                        }
                    });
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        return JobRunnerResponse.success();
    }
}
