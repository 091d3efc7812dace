/*
 * Runs splash ads in a FrameLayout container of a Robolectric Activity against the local test
 * server, recording callbacks as strings in Events.list. show serves an ad and builds a
 * VivoSplashAd, with 3000 as its last argument. It then waits for present and returns the splash
 * root, whose children are the normal layout (0), the detail layout (1) and the skip text (2). The
 * tests cover bad arguments and replies that cannot be shown. They also cover the countdown and
 * skip with its request-time report, the gradient of template 20, and clicks that open the link
 * and dismiss.
 */
package com.vivo.ad.splash;

import static com.vivo.ad.AdTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.ad.model.AdError;
import com.vivo.mobilead.splash.VivoSplashAd;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.nio.file.Files;
import java.util.List;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SplashADTest {
    private Activity activity;
    private FrameLayout container;

    /**
     * Records each callback in the order it arrives.
     */
    static class Events implements SplashADListener {
        final List<String> list = new ArrayList<>();
        public void onADDismissed() { list.add("dismissed"); }
        public void onNoAD(AdError e) { list.add("noAD:" + e.getErrorCode()); }
        public void onADPresent() { list.add("present"); }
        public void onADClicked() { list.add("clicked"); }
    }

    @Before
    public void setUp() throws Exception {
        start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    /** A splash ad of the green image, texts of 10 and 20 characters. */
    private static JSONObject splash(String id, int seconds) throws Exception {
        // adType 2 with a countdown in seconds; the texts are set to 10 and 20 characters so
        // cutting can be checked.
        JSONObject ad = ad(id).put("adType", 2).put("countdown", seconds);
        ad.getJSONObject("material").put("title", "0123456789").put("description", "abcdefghijklmnopqrst")
                .put("imageUrls", new JSONArray().put(serveAsset("vivo_module_biz_ui_banner_open_bg.png", id + ".png")));
        return ad;
    }

    /** Serves the ad, starts the splash in the container, waits for it to show; its root view. */
    private RelativeLayout show(JSONObject ad, Events events) throws Exception {
        writeAds(ad.getString("id"), ads(ad));
        new VivoSplashAd(activity, container, ad.getString("id"), events, 3000);
        waitFor(() -> events.list.contains("present"));
        return (RelativeLayout) container.getChildAt(0);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void badArgumentsGiveNoAd106() {
        Events noContainer = new Events(), noPosition = new Events();
        // A null container and an empty position id each give 106; the calls with a null listener
        // must not throw, and nothing may be added to the container.
        new SplashADImpl(activity, null, "sp-bad", noContainer, 3000);
        new VivoSplashAd(activity, container, "", noPosition, 3000);
        new VivoSplashAd(activity, container, "", null, 3000);
        new SplashADImpl(activity, container, "sp-bad", null, 3000);
        waitFor(() -> !noContainer.list.isEmpty() && !noPosition.list.isEmpty());
        assertEquals(List.of("noAD:106"), noContainer.list);
        assertEquals(List.of("noAD:106"), noPosition.list);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void noAdAnImageThatDoesNotDecodeOrOnlyAVideoGivesNoAd() throws Exception {
        // Robolectric otherwise accepts any bytes as an image; turning that off makes the "not a
        // png" file fail to decode.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Files.write(folder.resolve("files/sp-text.png"), "not a png".getBytes());
        JSONObject text = ad("sp-text").put("adType", 2);
        text.getJSONObject("material").put("imageUrls", new JSONArray().put(url("/files/sp-text.png")));
        writeAds("sp-text", ads(text));
        JSONObject video = ad("sp-video").put("adType", 2).put("video", new JSONObject().put("videoUrl", url("/files/sp.mp4")));
        video.remove("material");
        writeAds("sp-video", ads(video));
        Events none = new Events(), undecodable = new Events(), onlyVideo = new Events();
        new SplashADImpl(activity, container, "sp-none", none, 3000);
        new SplashADImpl(activity, container, "sp-text", undecodable, 3000);
        new SplashADImpl(activity, container, "sp-video", onlyVideo, 3000);
        waitFor(() -> !none.list.isEmpty() && !undecodable.list.isEmpty() && !onlyVideo.list.isEmpty());
        // An unwritten position gets 404; an image that does not decode, or only a video, gets
        // 105.
        assertEquals(List.of("noAD:404"), none.list);
        assertEquals(List.of("noAD:105"), undecodable.list);
        assertEquals(List.of("noAD:105"), onlyVideo.list);
    }

    @Test
    public void normalStyleCountsDownWithSkipAtTopAndSkipReportsRequestTime() throws Exception {
        long before = System.currentTimeMillis();
        Events events = new Events();
        RelativeLayout root = show(splash("sp-normal", 5), events);
        long shown = System.currentTimeMillis();
        ViewGroup normal = (ViewGroup) root.getChildAt(0);
        // The normal layout is shown with its image, while the detail layout is hidden.
        assertEquals(View.VISIBLE, normal.getVisibility());
        assertNotNull(((ImageView) normal.getChildAt(0)).getDrawable());
        assertEquals(View.GONE, root.getChildAt(1).getVisibility());
        TextView skip = (TextView) root.getChildAt(2);
        int[] rules = ((RelativeLayout.LayoutParams) skip.getLayoutParams()).getRules();
        // The skip text is pinned to the top, not the bottom, and counts down one per second from
        // the ad's countdown: 5, then 4 after one second.
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_TOP]);
        assertEquals(0, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals("点击跳过 5", text(skip));
        idle(1000);
        assertEquals("点击跳过 4", text(skip));

        // Skipping dismisses at once; the 111 report's reqTime must fall between the call and the
        // show, so it is the request time, not the skip time.
        skip.performClick();
        waitFor(() -> events.list.contains("dismissed"));
        long reqTime = Long.parseLong(awaitReport("111", "sp-normal").get("reqTime"));
        assertTrue(before <= reqTime && reqTime <= shown);
        // Five more seconds bring no second dismissal from the countdown running out.
        idle(5000);
        assertEquals(List.of("present", "dismissed"), events.list);
    }

    @Test
    public void template20PaintsTheVibrantGradientAndCountEndDismisses() throws Exception {
        Events events = new Events();
        RelativeLayout root = show(splash("sp-detail", 2).put("detailStyle", true).put("adStyle", 20), events);
        ViewGroup detail = (ViewGroup) root.getChildAt(1);
        assertEquals(View.VISIBLE, detail.getVisibility());
        assertEquals(View.GONE, root.getChildAt(0).getVisibility());
        // The background gradient uses the image's green at two alphas: 0x7F43A047 to 0xCC43A047.
        int green = 0x43A047;
        assertArrayEquals(new int[] {0x7F000000 | green, 0xCC000000 | green},
                ((GradientDrawable) detail.getBackground()).getColors());
        ViewGroup texts = (ViewGroup) detail.getChildAt(1);
        // The title and description are cut to 8 and 15 characters, as in the banner.
        assertEquals("01234567", text(texts.getChildAt(1)));
        assertEquals("abcdefghijklmno", text(texts.getChildAt(2)));

        // With a 2-second countdown, the skip text shows 1 after one second and nothing is
        // dismissed yet; the next second ends the countdown and dismisses.
        idle(1000);
        assertEquals("点击跳过 1", text(root.getChildAt(2)));
        assertEquals(List.of("present"), events.list);
        idle(1000);
        waitFor(() -> events.list.contains("dismissed"));
    }

    @Test
    public void clickReportsOpensTheLinkAndDismisses() throws Exception {
        Events events = new Events();
        RelativeLayout root = show(splash("sp-click", 5), events);
        ((ViewGroup) root.getChildAt(0)).getChildAt(0).performClick();
        // Clicking the normal layout's image gives clicked then dismissed, sends the 212 report
        // with the ad's token, and opens the ad's link.
        waitFor(() -> events.list.contains("dismissed"));
        assertEquals(List.of("present", "clicked", "dismissed"), events.list);
        assertEquals("t-sp-click", awaitReport("212", "sp-click").get("token"));
        assertEquals(Uri.parse("https://example.com/sp-click"),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
    }
}
