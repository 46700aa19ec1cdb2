package com.velnezo.report;

/**
 * The data of one report; an empty one is not sent.
 */
public interface PayloadDataHolder {
    /**
     * True when there is nothing to report, so no message is sent.
     */
    boolean isEmpty();
}
