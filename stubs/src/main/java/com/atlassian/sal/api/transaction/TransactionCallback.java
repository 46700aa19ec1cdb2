// Stand-in for the host application's API, written from this project's calls; not the host's code (see README.md).
package com.atlassian.sal.api.transaction;

/**
 * Stand-in for the host's transaction callback: the work done inside a transaction.
 */
public interface TransactionCallback<T> {
    T doInTransaction();
}
