package com.velnezo.service;

import com.velnezo.ao.entity.ScheduledEntity;

/**
 * Report service definition
 */
public interface ReportService<T extends ScheduledEntity> extends ConfigurationService<T> {

    /**
     * Get report type key
     *
     * @return the report key
     */
    String getType();

    /**
     * Get class of report configuration
     */
    Class<T> getConfigurationClass();

}
