package com.velnezo.v2.validation;

/**
 * Bean-validation groups of the constraints that decide writing and reading.
 */
public interface ValidationGroups {

    /**
     * Marker interfaces only; constraints name them to run only when writing or only when reading.
     */
    interface Save {
    }

    interface Get {
    }
}
