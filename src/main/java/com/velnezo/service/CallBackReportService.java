package com.velnezo.service;

/**
 * A report service that tells its callbacks when a configuration is saved and how many there are.
 */
public interface CallBackReportService {

    void addCallBack(OperationCallback callback);

    interface OperationCallback {
        void onSave(Object configuration);

        /**
         * Receives the number of configurations, not a single change.
         */
        void onCount(int count);
    }
}
