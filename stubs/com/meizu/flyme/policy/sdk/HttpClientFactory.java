package com.meizu.flyme.policy.sdk;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * Stand-in for the vendor network library's client factory: one shared OkHttp client, and
 * per-service clients derived from it with their TLS settings and interceptor.
 */
public final class HttpClientFactory {
    private static OkHttpClient base;

    public static synchronized void init() {
        if (base == null) {
            base = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
        }
    }

    static OkHttpClient get() {
        init();
        return base;
    }

    public static OkHttpClient createClient(SslConfig config, Interceptor interceptor) {
        OkHttpClient.Builder builder = get().newBuilder();
        if (config != null) {
            builder.sslSocketFactory(config.socketFactory, config.trustManager);
        }
        if (interceptor != null) {
            builder.addInterceptor(interceptor);
        }
        return builder.build();
    }
}
