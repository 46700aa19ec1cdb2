package com.velnezo.model;

/**
 * Host products, named by their platform ids.
 */
public enum Product {
    /**
     * Names are lower case, so name() equals the platform id, such as jira.
     */
    jira, conf, bitbucket
}
