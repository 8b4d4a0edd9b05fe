/*
 * Contract a task class implements; run gets the request's extras and returns the result passed to
 * callbacks.
 */
package com.meizu.familyguard.task.core;

import android.os.Bundle;

public interface TaskRunnable<T> {
    T run(Bundle extra) throws Exception;
}
