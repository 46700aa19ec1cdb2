// Stand-in for the host application's API, written from this project's calls; not the host's code (see README.md).
package com.atlassian.sal.api.transaction;

/**
 * Stand-in for the host's transaction template: runs the callback; the embedded database commits each statement.
 */
public class TransactionTemplate {
    public <T> T execute(TransactionCallback<T> callback) {
        // Nothing is rolled back here if the callback throws, unlike the host's template.
        return callback.doInTransaction();
    }
}
