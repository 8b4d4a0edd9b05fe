/*
 * Base for a task that loads a value from a KeySource on a worker thread. The load can block while
 * the task is paused. execute stores the source, value callback and listener. Subclasses call
 * loadResult to do the work and notifyResult to report it. cancel and pause wake any waiting
 * thread through the shared lock.
 */
package com.meizu.flyme.policy.sdk;

import android.os.Looper;

abstract class PausableDataLoader<K, V> implements StreamTask<K, V> {
    private boolean paused = false;
    private final Object lock = new Object();
    private boolean cancelled = false;
    private KeySource<K> source;
    private Value<V> callback;
    private Callback<K, V> listener;

    PausableDataLoader() {
    }

    @Override
    public void execute(Request<K, V> request, KeySource<K> keySource, Value<V> v,
                  Callback<K, V> listener) {
        source = keySource;
        callback = v;
        this.listener = listener;
    }

    protected abstract V loadFromSource(KeySource<K> keySource);

    protected V loadResult(KeySource<K> keySource) {
        // Refuses the main thread, because the wait below can block for as long as the task stays
        // paused.
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
            throw new AssertionError();
        V data = null;
        // A null source returns null without waiting or loading.
        if (keySource != null) {
            synchronized (lock) {
                // The condition is rechecked after every wakeup. An interrupt is swallowed, so a
                // paused task keeps waiting until cancelled is set.
                while (paused && !cancelled) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        // Ignore
                    }
                }
            }
            data = loadFromSource(keySource);
        }
        return data;
    }

    public boolean isCancelled() {
        return cancelled;
    }


    @Override
    public void cancel() {
        // The flag is set before notifyAll so that waiting threads, once woken, see cancelled and
        // leave their loop.
        cancelled = true;
        source = null;
        callback = null;
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    protected void notifyResult(V value) {
        if (listener != null) {
            // Success is reported as value != null. After cancel, source and callback are passed
            // as null.
            listener.onResult(PausableDataLoader.this, (value != null), source, callback, value);
        }
    }

    @Override
    public KeySource<K> getSource() {
        return source;
    }

    @Override
    public void pause() {
        paused = true;
        synchronized (lock) {
            lock.notifyAll();
        }
    }

}
