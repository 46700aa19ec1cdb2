package com.velnezo.service;

/**
 * The operations done on a configuration.
 */
public interface OperationListener {

    /**
     * StatisticsService counts any action but NEW and UPDATE as deleted.
     */
    enum OperationType {
        NEW, UPDATE, DELETE
    }
}
