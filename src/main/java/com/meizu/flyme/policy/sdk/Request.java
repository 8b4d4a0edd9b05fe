package com.meizu.flyme.policy.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the value of a key off the main thread, one PausableDataLoader per target, and hands it
 * to the target on the main thread: through the listener when one is set, else straight to the
 * target. A cached value is handed on at once; a new load for a target cancels its pending one.
 */
public abstract class Request<K, V> implements StreamTask.Callback<K, V> {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Value<V>, StreamTask<K, V>> pending = new HashMap<>();
    private final Cache<K, V> cache;
    private RequestListener listener;

    protected Request(Cache<K, V> cache) {
        this.cache = cache;
    }

    /**
     * Runs off the main thread; null when nothing is found.
     */
    protected abstract V loadValue(K key);

    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    public void load(KeySource<K> keySource, Value<V> value) {
        StreamTask<K, V> old = pending.remove(value);
        if (old != null) {
            old.cancel();
        }
        V cached = cache != null && keySource.get() != null ? cache.get(keySource.get()) : null;
        if (cached != null) {
            deliver(cached, value);
            return;
        }
        value.showLoading();
        PausableDataLoader<K, V> task = new PausableDataLoader<K, V>() {
            @Override
            protected V loadFromSource(KeySource<K> source) {
                return loadValue(source.get());
            }
        };
        pending.put(value, task);
        task.execute(this, keySource, value, this);
        EXECUTOR.execute(() -> task.notifyResult(task.loadResult(keySource)));
    }

    @Override
    public void onResult(StreamTask<K, V> task, boolean success, KeySource<K> keySource, Value<V> value, V result) {
        handler.post(() -> {
            // A cancelled task passes no target on, and a replaced one is no longer pending.
            if (value == null || pending.get(value) != task) {
                return;
            }
            pending.remove(value);
            if (success && cache != null) {
                cache.put(keySource.get(), result);
            }
            deliver(result, value);
        });
    }

    private void deliver(V result, Value<V> value) {
        if (listener != null) {
            listener.onRequestResult(true, result, value);
        } else {
            value.setValue(result);
        }
    }

    public void cancel() {
        for (StreamTask<K, V> task : pending.values()) {
            task.cancel();
        }
        pending.clear();
    }

    public void release() {
        cancel();
        listener = null;
    }
}
