package com.vivo.ad.model;

import org.json.JSONObject;

/** The app that an app ad promotes; a click type of 1 makes a click count as a button click. */
public class AdAppInfo {
    private final String packageName;
    private final int buttonClickType;
    private final int imageClickType;

    AdAppInfo(JSONObject json) {
        packageName = json.optString("packageName");
        buttonClickType = json.optInt("buttonClickType");
        imageClickType = json.optInt("imageClickType");
    }

    public String getPackageName() {
        return packageName;
    }

    public int getButtonClickType() {
        return buttonClickType;
    }

    public int getImageClickType() {
        return imageClickType;
    }
}
