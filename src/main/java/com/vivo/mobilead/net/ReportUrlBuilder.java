package com.vivo.mobilead.net;

/**
 * Fills the macros of a third-party tracking URL: __TS__ (time in ms), __CLICK_TYPE__, __X__
 * and __Y__ (where the ad was touched).
 */
public class ReportUrlBuilder {

    public static String build(String url, long timeMillis, int clickType, int x, int y) {
        return url.replace("__TS__", String.valueOf(timeMillis))
                .replace("__CLICK_TYPE__", String.valueOf(clickType))
                .replace("__X__", String.valueOf(x))
                .replace("__Y__", String.valueOf(y));
    }
}
