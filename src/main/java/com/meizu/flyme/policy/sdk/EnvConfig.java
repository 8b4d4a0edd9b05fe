package com.meizu.flyme.policy.sdk;

import android.content.Context;
import android.util.Log;

/**
 * The app's environment settings, read once from system properties:
 * {@code fg.logLevel} (android.util.Log level; default DEBUG).
 */
public final class EnvConfig {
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
    }
}
