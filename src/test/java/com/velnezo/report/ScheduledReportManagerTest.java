/*
 * Tests AbstractScheduledReportManager through a subclass that returns a fixed job id and runner
 * key. The SchedulerService is a spy, and a Spring context supplies ScheduledReportJobRunner along
 * with two report executors, one of which throws. The test runs the manager through several steps:
 * a count of zero registers nothing, and a count after a failed scheduling attempt leaves no job
 * behind. After that, onSave and a later count schedule the job. Running the job then shows which
 * executors run and that the manager registered itself as a callback.
 */
package com.velnezo.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import com.atlassian.scheduler.JobRunnerResponse;
import com.atlassian.scheduler.SchedulerService;
import com.atlassian.scheduler.SchedulerServiceException;
import com.atlassian.scheduler.config.JobConfig;
import com.atlassian.scheduler.config.JobId;
import com.atlassian.scheduler.config.JobRunnerKey;
import com.atlassian.scheduler.config.RunMode;
import com.velnezo.service.CallBackReportService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

class ScheduledReportManagerTest {

    private static final JobId JOB_ID = JobId.of("report-job");
    private static final JobRunnerKey RUNNER_KEY = JobRunnerKey.of("report-runner");
    /**
     * Static so the executor beans can write to it, and thread-safe; it is not cleared between
     * runs.
     */
    static final List<String> EXECUTED = new CopyOnWriteArrayList<>();

    /**
     * Supplies only the job id and runner key; everything else comes from the base class.
     */
    static class ReportManager extends AbstractScheduledReportManager {
        ReportManager(SchedulerService schedulerService, ScheduledReportJobRunner jobRunner,
                      List<CallBackReportService> callBackReportServices) {
            super(schedulerService, jobRunner, callBackReportServices);
        }

        @Override
        protected JobId getJobId() {
            return JOB_ID;
        }

        @Override
        protected JobRunnerKey getJobRunnerKey() {
            return RUNNER_KEY;
        }
    }

    /**
     * An app's report executors: the failing one must not stop the other.
     */
    @Configuration
    static class Executors {
        /**
         * Listed so that a throwing executor is present when the job runs.
         */
        @Bean
        ScheduledReportExecutor failingExecutor() {
            return () -> {
                throw new IllegalStateException("report failed");
            };
        }

        @Bean
        ScheduledReportExecutor dailyExecutor() {
            return () -> EXECUTED.add("daily");
        }
    }

    @Test
    void startsTheReportJobOnceOnDemandAndRunsEveryExecutor() throws Exception {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Executors.class,
                ScheduledReportJobRunner.class);
        ScheduledReportJobRunner jobRunner = context.getBean(ScheduledReportJobRunner.class);
        // A spy keeps the real registration behaviour while letting the test stub scheduleJob and
        // count registerJobRunner calls.
        SchedulerService scheduler = spy(new SchedulerService());
        CallBackReportService reportService = mock(CallBackReportService.class);
        ReportManager manager = new ReportManager(scheduler, jobRunner, List.of(reportService));
        manager.init();

        // A count of 0 does not start the job.
        manager.onCount(0);
        verify(scheduler, times(0)).registerJobRunner(any(), any());

        // The first scheduleJob call throws; later calls go to the real method.
        doThrow(new SchedulerServiceException("scheduler is down"))
                .doCallRealMethod().when(scheduler).scheduleJob(any(), any());
        // The runner was registered, but the scheduling failure leaves neither the runner nor a
        // job config in place.
        manager.onCount(2);
        assertNull(scheduler.getJobRunner(RUNNER_KEY));
        assertNull(scheduler.getJobConfig(JOB_ID));

        // After onSave, the next count tries again; registerJobRunner has now been called twice,
        // once for the failed attempt and once here.
        manager.onSave(new Object());
        manager.onCount(3);
        verify(scheduler, times(2)).registerJobRunner(any(), any());
        assertSame(jobRunner, scheduler.getJobRunner(RUNNER_KEY));
        JobConfig jobConfig = scheduler.getJobConfig(JOB_ID);
        assertEquals(RUNNER_KEY, jobConfig.getJobRunnerKey());
        assertEquals(RunMode.RUN_ONCE_PER_CLUSTER, jobConfig.getRunMode());
        // The job runs once per cluster every 15 minutes.
        assertEquals("0 0/15 * ? * * *", jobConfig.getSchedule().getCronExpression());

        // When the lambda passed to runJob returns true, no executor runs. When it returns false,
        // the daily executor runs and the failing one's exception still leaves a success response.
        assertSame(JobRunnerResponse.success(), scheduler.getJobRunner(RUNNER_KEY).runJob(() -> true));
        assertEquals(List.of(), EXECUTED);
        assertSame(JobRunnerResponse.success(), scheduler.getJobRunner(RUNNER_KEY).runJob(() -> false));
        assertEquals(List.of("daily"), EXECUTED);

        // The wait of up to 10 seconds allows the callback to be added off the test thread.
        verify(reportService, timeout(10000)).addCallBack(manager);
        context.close();
    }
}
