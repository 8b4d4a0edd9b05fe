package com.meizu.flyme.policy.sdk;

import android.content.Context;
import android.net.Uri;

/**
 * The app's environment settings, read once from system properties: the server every network
 * call, link and page goes to (-Dfg.server, this machine by default), the app id sent in invite
 * links (-Dfg.appId) and the log level (-Dfg.logLevel).
 */
public final class EnvConfig {
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8787/";

    private static EnvConfig instance;
    private final Config config = new Config();

    public static synchronized EnvConfig getInstance(Context context) {
        if (instance == null) {
            instance = new EnvConfig();
        }
        return instance;
    }

    public Config getConfig() {
        return config;
    }

    public static final class Config {

        /** Server root with a trailing '/'; read on each call so tests can point it at their port. */
        public String getServerUrl() {
            String url = System.getProperty("fg.server", DEFAULT_SERVER);
            return url.endsWith("/") ? url : url + "/";
        }

        /** Authority (host:port) of invite links. */
        public String getInviteAuthority() {
            return Uri.parse(getServerUrl()).getEncodedAuthority();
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

        public int getLogLevel() {
            return Integer.getInteger("fg.logLevel", android.util.Log.INFO);
        }
    }
}
