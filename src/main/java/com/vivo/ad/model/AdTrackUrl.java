/*
 * Holds one tracking URL read from the ad JSON. compareTo orders by the event type alone, so
 * sorting a list of these groups URLs by event, and two URLs with the same type compare as equal
 * whatever their URL or position id.
 */
package com.vivo.ad.model;

import org.json.JSONObject;

/** A third-party tracking URL; its type is the event's (ThirdPartyEvent.AdEventType.getType()). */
public class AdTrackUrl implements Comparable<AdTrackUrl> {
    private final int type;
    private final String url;
    private final String posId;

    AdTrackUrl(JSONObject json) {
        type = json.optInt("type");
        url = json.optString("url");
        posId = json.optString("posId");
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getPosId() {
        return posId;
    }

    @Override
    public int compareTo(AdTrackUrl other) {
        // Integer.compare keeps the sign right for any two ints, where subtracting them could
        // overflow.
        return Integer.compare(type, other.type);
    }
}
