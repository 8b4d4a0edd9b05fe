package com.meizu.flyme.policy.sdk;

/**
 * Receives the result (or the error) of a request started by a StateViewModel.
 */
public interface Callback<T> {
    void invoke(T value) throws Exception;
}
