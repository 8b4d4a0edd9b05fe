package com.meizu.flyme.policy.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the vendor network library's request signer: instead of a signature it names the
 * calling service, device (IMEI, IMSI) and push id in headers, so the server stand-in knows who
 * calls.
 */
public class ServiceInterceptor implements Interceptor {
    private final String service;

    public ServiceInterceptor(String service) {
        this.service = service;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder().header("X-Service", service);
        String imei = deviceImei();
        String imsi = null;
        try {
            TelephonyManager tm = telephony();
            imsi = tm == null ? null : tm.getSubscriberId();
        } catch (RuntimeException ignored) {
            // No permission to read the SIM: the call goes out without it.
        }
        if (imei != null) builder.header("X-Device-Id", imei);
        if (imsi != null) builder.header("X-Device-Imsi", imsi);
        if (PushClient.getPushId() != null) builder.header("X-Push-Id", PushClient.getPushId());
        return chain.proceed(builder.build());
    }

    /** This device's IMEI, or null when the system does not give it. */
    @SuppressLint("MissingPermission")
    static String deviceImei() {
        try {
            TelephonyManager tm = telephony();
            return tm == null ? null : tm.getImei();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static TelephonyManager telephony() {
        Context context = AppContextHolder.getContext();
        return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
