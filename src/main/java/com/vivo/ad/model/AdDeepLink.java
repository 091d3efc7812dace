package com.vivo.ad.model;

import org.json.JSONObject;

/** The deep link of an ad: its URL, its type (1 = tried on click) and its status (1 = active). */
public class AdDeepLink {
    private final String url;
    private final int type;
    private final int status;

    AdDeepLink(JSONObject json) {
        url = json.optString("url");
        type = json.optInt("type");
        status = json.optInt("status");
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }
}
