package com.vivo.ic;

import android.os.SystemProperties;

/**
 * Replacement for the system helper of an outside library that the SDK uses; only the member
 * that the SDK calls, reading Android's system properties.
 */
public class SystemUtils {

    public static String getSystemProperties(String key, String defaultValue) {
        return SystemProperties.get(key, defaultValue);
    }
}
