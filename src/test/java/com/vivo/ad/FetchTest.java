/*
 * Tests the ad fetch against the local test server that AdTestSupport.start prepares before each
 * test. Ads are written per position id with writeAds, fetched through a RecordingAd, and polled
 * with waitFor until the callback fields fill in. The tests cover which served ads survive the
 * filters, and the error codes for filtered-out, refused, timed-out and unreachable fetches. They
 * also cover material image downloads, including two running at once, and video ads refused for a
 * frozen position or app. Two tests change process-wide state, the adsdk.server property and the
 * loaded config, and put it back in finally blocks so later tests see the defaults.
 */
package com.vivo.ad;

import static com.vivo.ad.AdTestSupport.ad;
import static com.vivo.ad.AdTestSupport.ads;
import static com.vivo.ad.AdTestSupport.context;
import static com.vivo.ad.AdTestSupport.serveAsset;
import static com.vivo.ad.AdTestSupport.url;
import static com.vivo.ad.AdTestSupport.waitFor;
import static com.vivo.ad.AdTestSupport.writeAds;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vivo.ad.AdTestSupport.RecordingAd;
import com.vivo.ad.AdTestSupport.VideoEvents;
import com.vivo.ad.model.AdError;
import com.vivo.ad.model.AdInfo;
import com.vivo.ad.video.VideoAD;
import com.vivo.mobilead.net.AdFetcher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** The ad fetch with its filters and failure codes, the material download and the frozen checks. */
@RunWith(RobolectricTestRunner.class)
public class FetchTest {

    @Before
    public void setUp() throws Exception {
        AdTestSupport.start();
    }

    /**
     * Starts a fetch and blocks until either the ad list or the error is set; it does not say
     * which arrived, so each caller reads the field it expects.
     */
    private static RecordingAd fetch(String posId) {
        RecordingAd ad = new RecordingAd(posId);
        ad.fetchAD();
        waitFor(() -> ad.ads != null || ad.error != null);
        return ad;
    }

    @Test
    public void fetchKeepsOnlyTheAdsThatPassTheFilters() throws Exception {
        // Built apart from the others because JSONObject.remove returns the removed value rather
        // than the object, so it cannot be chained inside the ads(...) call.
        JSONObject noMaterial = ad("no-material");
        noMaterial.remove("material");
        // Six ads, each changed from the ad(...) default in a single field; the test expects only
        // the unchanged "kept" ad to pass the filters.
        writeAds("filters", ads(ad("kept"), ad("sub-code").put("subCode", 2), ad("video").put("adType", 9),
                ad("app-without-info").put("interactionType", 2), ad("web-without-link").put("linkUrl", ""),
                noMaterial));

        RecordingAd ad = fetch("filters");

        // Besides being the only survivor, the kept ad must carry the request id of the fetch that
        // returned it.
        assertEquals(1, ad.ads.size());
        AdInfo kept = ad.ads.get(0);
        assertEquals("kept", kept.getId());
        assertEquals(ad.mRequestID, kept.getRequestId());
    }

    @Test
    public void fetchFailuresCarryTheirCodes() throws Exception {
        // The one served ad is dropped, so nothing is left; the test expects code 108, still
        // tagged with the fetch's request id.
        writeAds("none-left", ads(ad("dropped").put("subCode", 0)));
        RecordingAd noneLeft = fetch("none-left");
        assertEquals(108, noneLeft.error.getErrorCode());
        assertEquals(noneLeft.mRequestID, noneLeft.error.getRequestId());

        // A server reply with its own non-zero code and message; both must reach the AdError
        // unchanged.
        writeAds("refused", "{\"code\":40216,\"msg\":\"position closed\"}");
        AdError refused = fetch("refused").error;
        assertEquals(40216, refused.getErrorCode());
        assertEquals("position closed", refused.getErrorMsg());

        // Saved so the finally block can point the SDK back at the normal test server.
        String server = System.getProperty("adsdk.server");
        // Port 0 makes the OS pick a free port; the socket listens but never accepts or answers,
        // so an HTTP request to it hangs rather than failing at once.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("adsdk.server", "http://127.0.0.1:" + silent.getLocalPort());
            RecordingAd slow = new RecordingAd("slow");
            // A 300 ms limit makes the hanging request end quickly; the test expects timeout code
            // 107.
            slow.fetchTimeout = 300;
            slow.fetchAD();
            waitFor(() -> slow.error != null);
            assertEquals(107, slow.error.getErrorCode());
            // Once the socket is closed, nothing listens on that port, so the next fetch fails at
            // connect with ERROR_NETWORK instead of timing out. Closing again at the end of the
            // try block does no harm.
            silent.close();
            assertEquals(AdFetcher.ERROR_NETWORK, fetch("unreachable").error.getErrorCode());
        } finally {
            System.setProperty("adsdk.server", server);
        }
    }

    @Test
    public void materialDownloadPutsEachImageAtItsLocalPath() throws Exception {
        // Each call serves an asset under a new file name and returns its URL, so the downloaded
        // bytes can be compared with the asset in src/main/assets.
        String first = serveAsset("afk_ctrl_mute.png", "download-1.png");
        String second = serveAsset("afk_ctrl_vol_resume.png", "download-2.png");
        AdInfo info = new AdInfo(ad("download").put("material", new JSONObject().put("materialIds", "m-d")
                .put("imageUrls", new JSONArray().put(first).put(second))));
        // One-element arrays let the anonymous callback store results, since it can only capture
        // effectively final locals.
        AdInfo[] loaded = new AdInfo[1];
        AdError[] failed = new AdError[1];
        AdFetcher.MaterialCallback callback = new AdFetcher.MaterialCallback() {
            @Override
            public void onSuccess(AdInfo adInfo) {
                loaded[0] = adInfo;
            }

            @Override
            public void onFailure(AdError error, long requestEndTime) {
                failed[0] = error;
            }
        };

        // On success the download records a local file for each image URL; the second image is
        // checked byte for byte, the first only for existence.
        new RecordingAd("download").fetchADMaterial(info, callback);
        waitFor(() -> loaded[0] != null);
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets/afk_ctrl_vol_resume.png")),
                Files.readAllBytes(Paths.get(info.getMaterial().getLocalImagePath(second))));
        assertTrue(Files.exists(Paths.get(info.getMaterial().getLocalImagePath(first))));

        // This URL points at a file that is never served, so the download must fail.
        AdInfo missing = new AdInfo(ad("missing").put("material", new JSONObject().put("materialIds", "m-x")
                .put("imageUrls", new JSONArray().put(url("/files/none.png")))));
        new RecordingAd("download").fetchADMaterial(missing, callback);
        // The same callback is reused and loaded[0] is already set from the first download, so
        // this waits on failed[0] instead.
        waitFor(() -> failed[0] != null);
        // The failure must carry code 105 and name both the ad id and its material ids.
        assertEquals(105, failed[0].getErrorCode());
        assertEquals("missing", failed[0].getADID());
        assertEquals("m-x", failed[0].getMaterialsIDs());
    }

    @Test
    public void overlappingDownloadsOfOneImageBothSucceed() throws Exception {
        // Two threads let both download tasks for the same image run at the same time.
        ExecutorService pool = Executors.newFixedThreadPool(2);
        try {
            // Several rounds, since whether the two downloads overlap is a race.
            for (int round = 0; round < 5; round++) {
                // A fresh file name each round forces a new download, rather than finding the file
                // left by the previous round.
                String image = serveAsset("afk_ctrl_mute.png", "shared-" + round + ".png");
                AdInfo info = new AdInfo(ad("shared").put("material", new JSONObject().put("materialIds", "m-s")
                        .put("imageUrls", new JSONArray().put(image))));
                // invokeAll waits for both tasks; each task, given a null callback, must return 0
                // even when the other is writing the same image.
                for (Future<Integer> result : pool.invokeAll(Arrays.asList(
                        new AdFetcher.MaterialDownloadTask(info, null), new AdFetcher.MaterialDownloadTask(info, null)))) {
                    assertEquals(0, (int) result.get());
                }
                assertTrue(Files.exists(Paths.get(info.getMaterial().getLocalImagePath(image))));
            }
        } finally {
            pool.shutdown();
        }
    }

    @Test
    public void frozenAppOrPositionFailsTheVideoAd() throws Exception {
        VideoEvents frozenPosition = new VideoEvents();
        // The constructor reports the failure before returning, so events is checked at once,
        // without waitFor.
        new VideoAD(context(), "video-frozen", frozenPosition);
        assertEquals(Collections.singletonList("onAdFailed:this pos is frozen or not available"), frozenPosition.events);

        VideoEvents open = new VideoEvents();
        new VideoAD(context(), "video-1", open);
        assertTrue(open.events.isEmpty());

        try {
            // String.replace changes every occurrence of the literal; the expected message says
            // the app is frozen, not the position.
            AdTestSupport.reloadConfig(AdTestSupport.CONFIG.replace("{\"status\":1,", "{\"status\":2,"));
            VideoEvents frozenApp = new VideoEvents();
            new VideoAD(context(), "video-1", frozenApp);
            assertEquals(Collections.singletonList("onAdFailed:init not finish or app is frozen"), frozenApp.events);
        } finally {
            // Restores the unchanged config so later tests do not inherit the frozen state.
            AdTestSupport.reloadConfig(AdTestSupport.CONFIG);
        }
    }
}
