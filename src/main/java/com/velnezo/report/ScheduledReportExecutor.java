package com.velnezo.report;

/**
 * Sends the reports that are due; run by the scheduled report job.
 */
public interface ScheduledReportExecutor {
    /**
     * Sends every report that is due on each run of the job.
     */
    void executeReports();
}
