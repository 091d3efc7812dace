package com.vivo.ad.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The image material of an ad: its ids, texts and image URLs. */
public class AdMaterial {
    /** java.io.tmpdir is the app's cache folder on Android. */
    private static final File CACHE_DIR = new File(System.getProperty("java.io.tmpdir"), "vivo_ad_material");

    private final String materialIds;
    private final String title;
    private final String description;
    private final List<String> imageUrls = new ArrayList<String>();

    AdMaterial(JSONObject json) {
        materialIds = json.optString("materialIds");
        title = json.optString("title");
        description = json.optString("description");
        JSONArray urls = json.optJSONArray("imageUrls");
        for (int i = 0; urls != null && i < urls.length(); i++) {
            imageUrls.add(urls.optString(i));
        }
    }

    public String getMaterialIds() {
        return materialIds;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    /** The file that the material download writes this URL to; one name for each URL. */
    public String getLocalImagePath(String url) {
        return new File(CACHE_DIR, UUID.nameUUIDFromBytes(url.getBytes()).toString()).getPath();
    }
}
