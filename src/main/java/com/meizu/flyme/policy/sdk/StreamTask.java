package com.meizu.flyme.policy.sdk;

/**
 * K and V tie request, key source, value and callback together.
 */
interface StreamTask<K, V> {
    void cancel();

    void execute(Request<K, V> request, KeySource<K> keySource, Value<V> value, Callback<K, V> callback);

    KeySource<K> getSource();

    void pause();

    /**
     * Told when a task has loaded; the key source and value are null once it is cancelled.
     */
    interface Callback<K, V> {
        void onResult(StreamTask<K, V> task, boolean success, KeySource<K> keySource, Value<V> value, V result);
    }
}
