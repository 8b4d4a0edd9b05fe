package com.meizu.flyme.policy.sdk;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the vendor network library's request signer: instead of a signature it names the
 * calling service and device in headers, so the server stand-in knows who calls.
 */
public class ServiceInterceptor implements Interceptor {
    private final String service;

    public ServiceInterceptor(String service) {
        this.service = service;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder().header("X-Service", service);
        return chain.proceed(builder.build());
    }
}
