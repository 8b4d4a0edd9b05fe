// Stand-in for the unit of work that an outside SDK's TransactionExecutor runs (moved into this package
// with it); nothing runs or implements one here, so it has no members.
package com.meizu.flyme.policy.sdk;

public interface DatabaseTask<T> {
}
