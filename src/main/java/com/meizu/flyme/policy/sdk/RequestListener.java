package com.meizu.flyme.policy.sdk;

/**
 * Receives every loaded value of a Request, and hands it to the target Value itself.
 */
public interface RequestListener {
    void onRequestResult(boolean complete, Object data, Value value);
}
