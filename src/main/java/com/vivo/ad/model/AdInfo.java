/*
 * Builds one ad from its JSON in the constructor, and every parsed field is final afterwards. A
 * nested object becomes its model class only when its key is present, and is otherwise null, so
 * callers must check for null. The tracking array becomes a list that is empty when the array is
 * missing. Only the mark, the request time and the report flags change after construction, through
 * their setters, which the SDK's fetch and report code call.
 */
package com.vivo.ad.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad as the ad server sends it (see the README for its JSON), with the request mark, the
 * request time and the once-per-ad report flags that the SDK adds.
 */
public class AdInfo {
    private final String id;
    private final int subCode;
    private final int adType;
    private final int interactionType;
    private final int adStyle;
    /** A styled ad with the action button rather than the bare image. */
    private final boolean detailStyle;
    private final String linkUrl;
    private final String token;
    private final int dspId;
    private final int dealType;
    private final boolean appAd;
    private final int countdownSeconds;
    private final AdMaterial material;
    private final VideoMaterial videoMaterial;
    private final AdAppInfo appInfo;
    private final AdDeepLink deepLink;
    /**
     * The getter returns this list itself, so every caller sees the same list, in JSON order, and
     * any change a caller makes to it.
     */
    private final List<AdTrackUrl> trackUrls = new ArrayList<AdTrackUrl>();
    private final PlayEndInteraction playEndInteraction;
    /**
     * One flag holder per ad object, and the getter always returns it, so a show or click marked
     * as reported stays marked for this ad.
     */
    private final ReportState reportState = new ReportState();
    /**
     * Null until setMarkInfo is called, which makes getRequestId return null.
     */
    private AdMarkInfo markInfo;
    /**
     * Zero until setRequestTime is called.
     */
    private long requestTime;

    public AdInfo(JSONObject json) {
        // A missing string key gives an empty string, a missing int key gives 0 and a missing
        // boolean key gives false, so absent fields never read as null.
        id = json.optString("id");
        subCode = json.optInt("subCode");
        adType = json.optInt("adType");
        interactionType = json.optInt("interactionType");
        adStyle = json.optInt("adStyle");
        detailStyle = json.optBoolean("detailStyle");
        linkUrl = json.optString("linkUrl");
        token = json.optString("token");
        dspId = json.optInt("dspId");
        dealType = json.optInt("dealType");
        appAd = json.optBoolean("appAd");
        // optInt with a default gives 5 when the key is missing or its value cannot be read as an
        // int. For example, {"countdown":3} yields 3 and {} yields 5.
        countdownSeconds = json.optInt("countdown", 5);
        material = json.has("material") ? new AdMaterial(json.optJSONObject("material")) : null;
        videoMaterial = json.has("video") ? new VideoMaterial(json.optJSONObject("video")) : null;
        appInfo = json.has("appInfo") ? new AdAppInfo(json.optJSONObject("appInfo")) : null;
        deepLink = json.has("deepLink") ? new AdDeepLink(json.optJSONObject("deepLink")) : null;
        // Only the type number of the nested object is kept; its other keys are dropped.
        playEndInteraction = json.has("playEndInteraction")
                ? new PlayEndInteraction(json.optJSONObject("playEndInteraction").optInt("type")) : null;
        JSONArray urls = json.optJSONArray("trackUrls");
        // The null check is part of the loop condition, so a missing array skips the loop and
        // leaves the list empty rather than throwing.
        for (int i = 0; urls != null && i < urls.length(); i++) {
            trackUrls.add(new AdTrackUrl(urls.optJSONObject(i)));
        }
    }

    public String getId() {
        return id;
    }

    public int getSubCode() {
        return subCode;
    }

    public int getAdType() {
        return adType;
    }

    public int getInteractionType() {
        return interactionType;
    }

    /** 20 is the icon, title and description style. */
    public int getAdStyle() {
        return adStyle;
    }

    public boolean isDetailStyle() {
        return detailStyle;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getToken() {
        return token;
    }

    public int getDspId() {
        return dspId;
    }

    public int getDealType() {
        return dealType;
    }

    public boolean isAppAd() {
        return appAd;
    }

    public int getCountdownSeconds() {
        return countdownSeconds;
    }

    public AdMaterial getMaterial() {
        return material;
    }

    public VideoMaterial getVideoMaterial() {
        return videoMaterial;
    }

    public AdAppInfo getAppInfo() {
        return appInfo;
    }

    public AdDeepLink getDeepLink() {
        return deepLink;
    }

    public List<AdTrackUrl> getTrackUrls() {
        return trackUrls;
    }

    public PlayEndInteraction getPlayEndInteraction() {
        return playEndInteraction;
    }

    public ReportState getReportState() {
        return reportState;
    }

    public void setMarkInfo(AdMarkInfo markInfo) {
        this.markInfo = markInfo;
    }

    /** The request id of the fetch that returned this ad, or null before it is marked. */
    public String getRequestId() {
        // Reads through the mark each time, so a request id set on the mark later shows up here
        // too.
        return markInfo == null ? null : markInfo.getRequestId();
    }

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    /** What the video does at its end; type 2 asks before clicking through. */
    public static class PlayEndInteraction {
        /**
         * For example, 2 asks before clicking through, as the class comment says; the parser keeps
         * every other value as it comes.
         */
        private final int type;

        PlayEndInteraction(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /** Which once-per-ad reports were sent. */
    public static class ReportState {
        /**
         * Both flags start false and only change through their setters.
         */
        private boolean showReported;
        private boolean clickReported;

        public boolean isShowReported() {
            return showReported;
        }

        public void setShowReported(boolean showReported) {
            this.showReported = showReported;
        }

        public boolean isClickReported() {
            return clickReported;
        }

        public void setClickReported(boolean clickReported) {
            this.clickReported = clickReported;
        }
    }
}
