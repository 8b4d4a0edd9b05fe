package com.meizu.flyme.policy.sdk;

import okhttp3.OkHttpClient;

/**
 * Stand-in for the vendor network library's shared plain client (downloads and raw calls).
 */
public final class HttpClientProvider {

    public static OkHttpClient getClient() {
        return HttpClientFactory.get();
    }
}
