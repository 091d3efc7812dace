package com.vivo.mobilead.model;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** The SDK config from the ad server: the app's status, each position's and the settings. */
public class SdkConfig {
    /** AdStatus.FROZEN stops every ad of the app. */
    public int status;
    public Map<String, PositionConfig> positionMap = new HashMap<String, PositionConfig>();
    /** Integer settings by key, read through ConfigManager.getInt. */
    public JSONObject settings;

    public SdkConfig(JSONObject json) {
        status = json.optInt("status");
        JSONObject positions = json.optJSONObject("positions");
        for (Iterator<String> ids = positions == null ? null : positions.keys(); ids != null && ids.hasNext(); ) {
            String id = ids.next();
            PositionConfig position = new PositionConfig();
            position.status = positions.optJSONObject(id).optInt("status");
            positionMap.put(id, position);
        }
        settings = json.has("settings") ? json.optJSONObject("settings") : new JSONObject();
    }

    public static class PositionConfig {
        /** AdStatus.FROZEN stops the ads of this position. */
        public int status;
    }
}
