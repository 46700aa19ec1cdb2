/*
 * Registers a report job runner with the Atlassian scheduler and schedules it to run once per
 * cluster on a cron expression. Setup is lazy: it happens the first time a callback service
 * reports a save or a positive count. Subclasses supply the job id and runner key and may override
 * the cron expression. startIfNeeded guards the shared started flag under the instance lock,
 * registers the runner before scheduling the job, and rolls both back if either step fails.
 * Callbacks are added only by init.
 */
package com.velnezo.report;

import com.atlassian.scheduler.SchedulerService;
import com.atlassian.scheduler.SchedulerServiceException;
import com.atlassian.scheduler.config.JobConfig;
import com.atlassian.scheduler.config.JobId;
import com.atlassian.scheduler.config.JobRunnerKey;
import com.atlassian.scheduler.config.RunMode;
import com.atlassian.scheduler.config.Schedule;
import com.velnezo.service.CallBackReportService;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Abstract job scheduler.
 */
public abstract class AbstractScheduledReportManager implements CallBackReportService.OperationCallback {

    private static final Logger log = LoggerFactory.getLogger(AbstractScheduledReportManager.class);
    private final SchedulerService schedulerService;
    private final ScheduledReportJobRunner scheduledReportJobRunner;
    private final List<CallBackReportService> callBackReportServices;
    /**
     * Set true only once both runner registration and job scheduling succeed. It is read and
     * written only inside the synchronized startIfNeeded.
     */
    private boolean started;

    @Autowired
    public AbstractScheduledReportManager(
            SchedulerService schedulerService,
            ScheduledReportJobRunner scheduledReportJobRunner,
            List<CallBackReportService> callBackReportServices
    ) {
        this.schedulerService = schedulerService;
        this.scheduledReportJobRunner = scheduledReportJobRunner;
        this.callBackReportServices = callBackReportServices;
    }

    protected abstract JobId getJobId();

    protected abstract JobRunnerKey getJobRunnerKey();

    /**
     * Seven-field cron, with seconds first and year last: fires at second 0 of every 15th minute,
     * so at :00, :15, :30 and :45 of each hour.
     */
    protected String getCronExpression() {
        return "0 0/15 * ? * * *";
    }

    /**
     * Callbacks are registered after a fixed 5 second delay on a new single-thread scheduler, which
     * ends after that one task, so save or count events raised before then do not reach this manager.
     */
    protected void init() {
        ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
        executor.schedule(() -> {
            callBackReportServices.forEach(callBackReportService -> callBackReportService.addCallBack(this));
        }, 5, TimeUnit.SECONDS);
        // By the default ScheduledThreadPoolExecutor policy, delayed tasks already queued still
        // run after shutdown. This call therefore only blocks further submissions.
        executor.shutdown();
    }

    /**
     * Failures are logged rather than thrown, so this can run during rollback even when the job
     * was never scheduled.
     */
    public void unscheduleJob() {
        try {
            schedulerService.unscheduleJob(getJobId());
            log.info("Report job unscheduled, {}", getJobId());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Returns false instead of throwing when the scheduler rejects the job, so startIfNeeded can
     * chain it after registerJobRunner.
     */
    public boolean scheduleJob() {
        try {
            schedulerService.scheduleJob(
                    getJobId(),
                    JobConfig.forJobRunnerKey(getJobRunnerKey())
                            .withRunMode(RunMode.RUN_ONCE_PER_CLUSTER)
                            .withSchedule(Schedule.forCronExpression(getCronExpression()))
            );
            log.info("Report job scheduled, expression '{}'", getCronExpression());
            return true;
        } catch (SchedulerServiceException e) {
            log.error("Report runner " + getJobRunnerKey() + " is not started", e);
            return false;
        }
    }

    public void unregisterJobRunner() {
        try {
            schedulerService.unregisterJobRunner(getJobRunnerKey());
            log.info("Report job runner {} unregistered", getJobRunnerKey());
        } catch (Exception e) {
            log.error("Can't unregister report job runner " + getJobRunnerKey(), e);
        }
    }

    /**
     * Catches every exception so a failure yields false. The && in startIfNeeded then skips
     * scheduleJob.
     */
    public boolean registerJobRunner() {
        try {
            schedulerService.registerJobRunner(getJobRunnerKey(), scheduledReportJobRunner);
            log.info("Report job runner {} registered", getJobRunnerKey());
            return true;
        } catch (Exception e) {
            log.error("Can't register report job runner " + getJobRunnerKey(), e);
            return false;
        }
    }

    public synchronized void startIfNeeded() {
        if (started) {
            log.debug("Job has already been started");
            return;
        }
        // For example, if registration returns true and scheduling returns false, started stays
        // false and the rollback below runs. If registration returns false, scheduleJob is not
        // called at all.
        started = registerJobRunner() && scheduleJob();
        if (!started) {
            log.warn("Unschedule reports for {}", getJobRunnerKey());
            // Undoes setup in reverse order, unscheduling before unregistering. Both calls are
            // attempted even if only registration failed, and since started stays false, the next
            // save or positive count retries the whole setup.
            unscheduleJob();
            unregisterJobRunner();
        }
    }

    @Override
    public void onSave(Object configuration) {
        startIfNeeded();
    }

    @Override
    public void onCount(int count) {
        // A count of zero or below leaves the job unstarted.
        if (count > 0) {
            startIfNeeded();
        }
    }
}
