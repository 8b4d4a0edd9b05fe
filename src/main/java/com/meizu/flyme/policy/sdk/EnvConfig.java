package com.meizu.flyme.policy.sdk;

import android.content.Context;
import android.util.Log;

/**
 * The app's environment settings, read from system properties:
 * {@code fg.logLevel} (android.util.Log level; default DEBUG), {@code fg.server} (the server every
 * network call, link and page goes to; this machine by default) and {@code fg.appId} (the app id
 * sent in invite links).
 */
public final class EnvConfig {
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8787/";

    private static volatile EnvConfig instance;

    private final Config config;

    private EnvConfig(Context context) {
        config = new Config(Integer.getInteger("fg.logLevel", Log.DEBUG));
    }

    public static EnvConfig getInstance(Context context) {
        if (instance == null) {
            synchronized (EnvConfig.class) {
                if (instance == null) {
                    instance = new EnvConfig(context);
                }
            }
        }
        return instance;
    }

    public Config getConfig() {
        return config;
    }

    public static final class Config {
        private final int logLevel;

        Config(int logLevel) {
            this.logLevel = logLevel;
        }

        public int getLogLevel() {
            return logLevel;
        }

        /** Server root with a trailing '/'; read on each call so tests can point it at their port. */
        public String getServerUrl() {
            String url = System.getProperty("fg.server", DEFAULT_SERVER);
            return url.endsWith("/") ? url : url + "/";
        }

        public String getInvitePageUrl() {
            return getServerUrl() + "t.html";
        }

        public String getAboutPageUrl() {
            return getServerUrl() + "about/t.html";
        }

        public String getHomeUrl() {
            return getServerUrl() + "home";
        }

        public String getAppId() {
            return System.getProperty("fg.appId", "familyguard-local");
        }
    }
}
