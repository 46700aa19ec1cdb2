package com.atlassian.sal.api.transaction;

/**
 * Stand-in for the host's transaction callback: the work done inside a transaction.
 */
public interface TransactionCallback<T> {
    T doInTransaction();
}
