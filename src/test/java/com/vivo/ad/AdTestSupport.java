package com.vivo.ad;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.vivo.ad.model.AdError;
import com.vivo.ad.model.AdInfo;
import com.vivo.ad.video.VideoADResponse;
import com.vivo.ad.video.VideoAdListener;
import com.vivo.mobilead.manager.ConfigManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import adserver.StandInAdServer;

/**
 * One stand-in ad server for the whole run, the SDK pointed at it, and waits that drive the main
 * looper while the SDK's threads work.
 */
public final class AdTestSupport {
    /** The config every test starts from: the splash skip button at the top, one video position. */
    public static final String CONFIG = "{\"status\":1,\"positions\":{\"video-1\":{\"status\":1},"
            + "\"video-frozen\":{\"status\":2}},\"settings\":{\"SKIP_BTN_LOCATION\":2}}";

    public static StandInAdServer server;
    public static Path folder;

    private AdTestSupport() {
    }

    /** Call first in each test: the server up, its config loaded, Wi-Fi on, no old requests. */
    public static synchronized void start() throws IOException {
        if (server == null) {
            folder = Files.createTempDirectory("adserver");
            Files.createDirectories(folder.resolve("ads"));
            Files.createDirectories(folder.resolve("files"));
            Files.write(folder.resolve("config.json"), CONFIG.getBytes(StandardCharsets.UTF_8));
            server = new StandInAdServer(0, folder);
        }
        System.setProperty("adsdk.server", url(""));
        final ConfigManager configManager = ConfigManager.getInstance();
        waitFor(() -> configManager.getConfig() != null);
        setNetwork(ConnectivityManager.TYPE_WIFI, 0);
        server.received.clear();
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static String url(String path) {
        return "http://127.0.0.1:" + server.getPort() + path;
    }

    /** A connected network of the type (and mobile subtype); type -1 for none at all. */
    public static void setNetwork(int type, int subType) {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subType, true, NetworkInfo.State.CONNECTED));
    }

    public static void writeAds(String posId, String json) throws IOException {
        Files.write(folder.resolve("ads").resolve(posId + ".json"), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Serves an asset of the SDK (a real PNG) as files/NAME and returns its URL. */
    public static String serveAsset(String asset, String name) throws IOException {
        Files.write(folder.resolve("files").resolve(name), Files.readAllBytes(Paths.get("src/main/assets", asset)));
        return url("/files/" + name);
    }

    /** Replaces the config and loads it anew, as a new process would. */
    public static void reloadConfig(String json) throws Exception {
        Files.write(folder.resolve("config.json"), json.getBytes(StandardCharsets.UTF_8));
        Field instance = ConfigManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        start();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Takes the first request the server saw that contains the text; waits for it. */
    public static String awaitRequest(final String text) {
        final String[] found = new String[1];
        waitFor(() -> {
            for (Iterator<String> lines = server.received.iterator(); lines.hasNext(); ) {
                String line = lines.next();
                if (line.contains(text)) {
                    lines.remove();
                    found[0] = line;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Moves the main looper's clock on by ms, running what falls due. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** Takes the report of this cfrom from this position; waits for it; its parameters. */
    public static Map<String, String> awaitReport(String cfrom, String posId) {
        final List<Map<String, String>> found = new java.util.ArrayList<>();
        waitFor(() -> server.received.removeIf(line -> {
            Map<String, String> params = params(line);
            return found.isEmpty() && cfrom.equals(params.get("cfrom")) && posId.equals(params.get("posId"))
                    && found.add(params);
        }));
        return found.get(0);
    }

    /** An activity of the package, for ShadowPackageManager.addResolveInfoForIntent. */
    public static ResolveInfo activityOf(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        return info;
    }

    /** The query parameters of a request line that the server printed. */
    public static Map<String, String> params(String line) {
        Map<String, String> params = new HashMap<>();
        String target = line.split(" ")[1];
        for (String pair : target.substring(target.indexOf('?') + 1).split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    /** An ads file answer: code 0 and these ads. */
    public static String ads(JSONObject... ads) {
        return "{\"code\":0,\"ads\":" + new JSONArray(Arrays.asList(ads)) + "}";
    }

    /** A banner web ad (type 3, interaction 1) with a link and an image material without images. */
    public static JSONObject ad(String id) throws JSONException {
        return new JSONObject().put("id", id).put("subCode", 1).put("adType", 3).put("interactionType", 1)
                .put("linkUrl", "https://example.com/" + id).put("token", "t-" + id).put("dspId", 7)
                .put("material", new JSONObject().put("materialIds", "m-" + id).put("imageUrls", new JSONArray()));
    }

    /** A BaseAd of the banner type that keeps what its fetch and material download gave. */
    public static class RecordingAd extends BaseAd {
        public volatile List<AdInfo> ads;
        public volatile AdError error;
        public long fetchTimeout = -1;

        public RecordingAd(String posId) {
            super(context(), posId);
        }

        @Override
        protected void fetchADSuccess(List<AdInfo> adData) {
            ads = adData;
        }

        @Override
        protected void fetchADFailure(AdError adError) {
            error = adError;
        }

        @Override
        protected int getAdType() {
            return 3;
        }

        @Override
        protected String getReportAdType() {
            return "2";
        }

        @Override
        protected long getFetchADTimeOut() {
            return fetchTimeout;
        }
    }

    /** A video listener that writes each call down as "name" or "name:argument". */
    public static class VideoEvents implements VideoAdListener {
        public final List<String> events = new CopyOnWriteArrayList<>();
        public volatile VideoADResponse response;

        @Override
        public void onAdLoad(VideoADResponse videoADResponse) {
            response = videoADResponse;
            events.add("onAdLoad");
        }

        @Override
        public void onAdFailed(String msg) {
            events.add("onAdFailed:" + msg);
        }

        @Override
        public void onVideoStart() {
            events.add("onVideoStart");
        }

        @Override
        public void onVideoCompletion() {
            events.add("onVideoCompletion");
        }

        @Override
        public void onVideoClose(int duration) {
            events.add("onVideoClose:" + duration);
        }

        @Override
        public void onVideoCloseAfterComplete() {
            events.add("onVideoCloseAfterComplete");
        }

        @Override
        public void onVideoError(String msg) {
            events.add("onVideoError:" + msg);
        }

        @Override
        public void onFrequency() {
            events.add("onFrequency");
        }

        @Override
        public void onNetError(String msg) {
            events.add("onNetError:" + msg);
        }
    }
}
