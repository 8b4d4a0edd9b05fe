package com.meizu.flyme.policy.sdk;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for the vendor push service: registers this device with the server stand-in (push/
 * register), can be switched off (push/switch), and fetches the messages the server queued for
 * this device (push/poll), handing each to the listener on the polling thread. It polls every
 * -Dfg.pushInterval milliseconds (2000; 0 polls only when {@link #pollNow()} is called).
 */
public final class PushClient {
    private static final String TAG = "PushClient";
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    /** Receives one message: its type and the message JSON (id, type, content, createTime, relationId). */
    public interface Listener {
        void onMessage(int type, String message);
    }

    private static volatile String deviceId;
    private static volatile String pushId;
    private static volatile boolean enabled = true;
    private static volatile Listener listener;
    private static Thread poller;

    /** device: this device's IMEI; null takes it from the system when the server is first reached. */
    public static synchronized void register(String device, Listener messageListener) {
        deviceId = device;
        listener = messageListener;
        pushId = null;
        long interval = Long.getLong("fg.pushInterval", 2000L);
        if (poller == null && interval > 0) {
            poller = new Thread(() -> {
                while (true) {
                    try {
                        Thread.sleep(interval);
                        deliver(fetch());
                    } catch (InterruptedException e) {
                        return;
                    } catch (IOException | RuntimeException e) {
                        Log.d(TAG, "poll failed: " + e);
                    }
                }
            }, "push-stand-in");
            poller.setDaemon(true);
            poller.start();
        }
    }

    /** The id the server gave this device, or null before registration reached the server. */
    public static String getPushId() {
        return pushId;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
        if (pushId != null) {
            try {
                JSONObject body = new JSONObject();
                body.put("pushId", pushId);
                body.put("on", on);
                call("push/switch", body);
            } catch (IOException | RuntimeException e) {
                Log.d(TAG, "switch failed: " + e);
            }
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /** Fetches the queued messages now and hands them to the listener on this thread; the count. */
    public static int pollNow() throws IOException {
        return deliver(fetch());
    }

    private static JSONArray fetch() throws IOException {
        if (listener == null || !enabled) {
            return new JSONArray();
        }
        if (pushId == null) {
            JSONObject body = new JSONObject();
            body.put("deviceId", deviceId != null ? deviceId : ServiceInterceptor.deviceImei());
            pushId = (String) call("push/register", body);
            setEnabled(enabled);
        }
        JSONObject body = new JSONObject();
        body.put("pushId", pushId);
        Object value = call("push/poll", body);
        return value instanceof JSONArray ? (JSONArray) value : new JSONArray();
    }

    /**
     * Hands each message to the listener on the calling thread (the handlers read the database),
     * each on its own: one that fails is logged and the ones after it still go.
     */
    private static int deliver(JSONArray messages) {
        Listener target = listener;
        for (int i = 0; i < messages.size(); i++) {
            JSONObject message = messages.getJSONObject(i);
            try {
                target.onMessage(message.getIntValue("type"), message.toJSONString());
            } catch (RuntimeException e) {
                Log.d(TAG, "message " + message.getLongValue("id") + " failed: " + e);
            }
        }
        return messages.size();
    }

    private static Object call(String path, JSONObject body) throws IOException {
        Request request = new Request.Builder()
                .url(EnvConfig.getInstance(null).getConfig().getServerUrl() + path)
                .post(RequestBody.create(JSON_TYPE, body.toJSONString().getBytes(StandardCharsets.UTF_8)))
                .build();
        try (Response response = HttpClientFactory.get().newCall(request).execute()) {
            JSONObject answer = JSON.parseObject(response.body().string());
            if (answer.getIntValue("code") != 200) {
                throw new IOException(path + ": " + answer.getString("message"));
            }
            return answer.get("value");
        }
    }
}
