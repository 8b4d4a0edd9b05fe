package com.meizu.flyme.policy.sdk;

import android.util.Log;

import io.reactivex.functions.Consumer;

/**
 * Stand-in for the error-consumer helper of the vendor's Rx base library: every factory gives a
 * Consumer<Throwable> for subscribe(onNext, onError) that logs the error; of/wrap also hand it on.
 */
public final class ErrorConsumer implements Consumer<Throwable> {
    private static final String TAG = "ErrorConsumer";
    private static final ErrorConsumer LOGGING = new ErrorConsumer(null, true);
    private static final ErrorConsumer IGNORE = new ErrorConsumer(null, false);

    private final Consumer<Throwable> next;
    private final boolean log;

    private ErrorConsumer(Consumer<Throwable> next, boolean log) {
        this.next = next;
        this.log = log;
    }

    public static ErrorConsumer create() { return LOGGING; }

    public static ErrorConsumer get() { return LOGGING; }

    public static ErrorConsumer getDefault() { return LOGGING; }

    public static ErrorConsumer instance() { return LOGGING; }

    public static ErrorConsumer defaultHandler() { return LOGGING; }

    public static ErrorConsumer log() { return LOGGING; }

    public static ErrorConsumer logging() { return LOGGING; }

    /** Swallows the error without a log line. */
    public static ErrorConsumer ignore() { return IGNORE; }

    public static ErrorConsumer of(Consumer<Throwable> next) { return new ErrorConsumer(next, true); }

    public static ErrorConsumer wrap(Consumer<Throwable> next) { return new ErrorConsumer(next, true); }

    @Override
    public void accept(Throwable throwable) throws Exception {
        if (log) {
            Log.w(TAG, "stream failed", throwable);
        }
        if (next != null) {
            next.accept(throwable);
        }
    }
}
