package com.velnezo.ao.entity;

/**
 * A model that runs on a schedule, found by its report time.
 */
public interface ScheduledEntity extends PluginEntity {

    /**
     * Scheduled repositories use it to find due configurations.
     */
    String getReportTime();

    boolean isEnabled();
}
