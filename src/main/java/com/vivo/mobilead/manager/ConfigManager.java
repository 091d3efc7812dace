package com.vivo.mobilead.manager;

import com.vivo.mobilead.model.SdkConfig;
import com.vivo.mobilead.net.HttpUtil;
import com.vivo.mobilead.util.ThreadPoolHelper;
import com.vivo.mobilead.util.VADLog;

import org.json.JSONObject;

/**
 * The SDK config. The first getInstance() loads it from the ad server in the background; until
 * then getConfig() is null and the settings read their defaults.
 */
public class ConfigManager {
    private static final String TAG = "ConfigManager";
    /** The ad server's address unless the adsdk.server system property names another. */
    public static final String DEFAULT_SERVER = "https://adsdk.example";

    private static ConfigManager instance;
    private volatile SdkConfig config;

    private ConfigManager() {
        ThreadPoolHelper.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    config = new SdkConfig(new JSONObject(new String(
                            HttpUtil.request(getServer() + "/config", null), "UTF-8")));
                } catch (Exception e) {
                    VADLog.e(TAG, "load config failed", e);
                }
            }
        });
    }

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /** Where config, ad and report requests go: the adsdk.server system property. */
    public static String getServer() {
        return System.getProperty("adsdk.server", DEFAULT_SERVER);
    }

    public SdkConfig getConfig() {
        return config;
    }

    public int getInt(String key, int defaultValue) {
        SdkConfig current = config;
        return current == null ? defaultValue : current.settings.optInt(key, defaultValue);
    }

    /** Seconds between banner refreshes. */
    public int getRefreshInterval() {
        return getInt("BANNER_REFRESH_INTERVAL", 30);
    }
}
