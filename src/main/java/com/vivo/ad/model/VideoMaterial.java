/*
 * Reads the material ids and the video URL from the ad's video JSON; each one is an empty string
 * when its key is missing.
 */
package com.vivo.ad.model;

import org.json.JSONObject;

/** The video material of an ad. */
public class VideoMaterial {
    private final String materialIds;
    private final String videoUrl;

    VideoMaterial(JSONObject json) {
        materialIds = json.optString("materialIds");
        videoUrl = json.optString("videoUrl");
    }

    public String getMaterialIds() {
        return materialIds;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
