/*
 * Generic response envelope holding a status code, a message and a typed payload.
 */
package com.meizu.digitalwellbeing.server.net;

import androidx.annotation.Keep;

@Keep
public class BaseEntity<T> {
    public int code;
    public String message;
    public T value;
}
