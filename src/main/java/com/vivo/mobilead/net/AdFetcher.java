package com.vivo.mobilead.net;

import com.vivo.ad.model.AdError;
import com.vivo.ad.model.AdInfo;
import com.vivo.ad.model.AdMaterial;
import com.vivo.mobilead.manager.ConfigManager;
import com.vivo.mobilead.util.VADLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The ad request and the material download, each a task for ThreadPoolHelper. */
public class AdFetcher {
    private static final String TAG = "AdFetcher";
    /** The code that a failed request (HTTP, IO or an unreadable answer) reports. */
    public static final int ERROR_NETWORK = 101;

    public interface FetchListener {
        void onSuccess(List<AdInfo> list);

        void onFailure(int code, String msg);
    }

    public interface MaterialCallback {
        void onSuccess(AdInfo adInfo);

        void onFailure(AdError error, long requestEndTime);
    }

    /**
     * GETs the ads of one position from the ad server. On success the listener gets the list and
     * the task returns it; on a failure or a non-zero server code the listener gets the code and
     * the task returns null.
     */
    public static class FetchTask implements Callable<List<AdInfo>> {
        private final String posId;
        private final FetchListener listener;

        public FetchTask(String posId, FetchListener listener) {
            this.posId = posId;
            this.listener = listener;
        }

        @Override
        public List<AdInfo> call() {
            JSONObject json;
            try {
                json = new JSONObject(new String(HttpUtil.request(ConfigManager.getServer()
                        + "/ad?posId=" + URLEncoder.encode(posId, "UTF-8"), null), "UTF-8"));
            } catch (Exception e) {
                VADLog.w(TAG, "ad request failed", e);
                listener.onFailure(ERROR_NETWORK, String.valueOf(e.getMessage()));
                return null;
            }
            int code = json.optInt("code");
            if (code != 0) {
                listener.onFailure(code, json.optString("msg"));
                return null;
            }
            List<AdInfo> list = new ArrayList<AdInfo>();
            JSONArray ads = json.optJSONArray("ads");
            for (int i = 0; ads != null && i < ads.length(); i++) {
                list.add(new AdInfo(ads.optJSONObject(i)));
            }
            listener.onSuccess(list);
            return list;
        }
    }

    /**
     * Downloads each image of the ad's material to its local path. Returns 0 once all are there,
     * 1 when one could not be had.
     */
    public static class MaterialDownloadTask implements Callable<Integer> {
        private final AdInfo adInfo;
        private final MaterialCallback callback;

        public MaterialDownloadTask(AdInfo adInfo, MaterialCallback callback) {
            this.adInfo = adInfo;
            this.callback = callback;
        }

        @Override
        public Integer call() {
            AdMaterial material = adInfo.getMaterial();
            try {
                for (int i = 0; material != null && i < material.getImageUrls().size(); i++) {
                    String url = material.getImageUrls().get(i);
                    File file = new File(material.getLocalImagePath(url));
                    if (file.exists()) {
                        continue;
                    }
                    file.getParentFile().mkdirs();
                    // Each download writes its own part file beside the target and renames it, so a
                    // half-written file is never read and overlapping downloads of one URL both finish.
                    byte[] data = HttpUtil.request(url, null);
                    File part = File.createTempFile(file.getName(), ".part", file.getParentFile());
                    FileOutputStream out = new FileOutputStream(part);
                    out.write(data);
                    out.close();
                    if (!part.renameTo(file)) {
                        throw new IOException("cannot write " + file);
                    }
                }
            } catch (Exception e) {
                VADLog.w(TAG, "material download failed", e);
                if (callback != null) {
                    callback.onFailure(new AdError(105, "download md error"), System.currentTimeMillis());
                }
                return 1;
            }
            if (callback != null) {
                callback.onSuccess(adInfo);
            }
            return 0;
        }
    }
}
