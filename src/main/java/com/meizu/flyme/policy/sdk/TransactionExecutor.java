/*
 * Contract for running a `DatabaseTask<T>` and returning its typed result.
 */
package com.meizu.flyme.policy.sdk;

public interface TransactionExecutor<T> {
  T execute(DatabaseTask<T> task);
}
