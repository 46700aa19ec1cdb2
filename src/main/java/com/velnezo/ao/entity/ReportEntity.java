package com.velnezo.ao.entity;

import net.java.ao.Entity;

/**
 * A scheduled report configuration row, with the time it is due and whether it is enabled.
 */
public interface ReportEntity extends Entity, PersistenceEntity {

    /**
     * The time the report is due, stored as text.
     */
    String getReportTime();

    void setReportTime(String reportTime);

    boolean isEnabled();

    void setEnabled(boolean enabled);
}
