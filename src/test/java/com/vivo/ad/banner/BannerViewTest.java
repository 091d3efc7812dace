/*
 * Drives BannerView inside a Robolectric Activity against the local test server, advancing time
 * with idle so timer-driven steps can be checked. Those steps are the fetch a second after attach,
 * the 30-second refresh, exposure, clicks and closing. The listener records each callback as a
 * string in events, which tests compare in order. The tests also cover no-ad and video-only
 * replies, and detail styles that cut the title and description and pick the action button image
 * by install state. Clicks are checked for the three outcomes: opening a deep link, the store
 * page, or an installed app.
 */
package com.vivo.ad.banner;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static com.vivo.ad.AdTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.ad.AdTestSupport;
import com.vivo.ad.model.AdError;
import com.vivo.mobilead.util.DrawableUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerViewTest {
    private static final String IMAGE = "vivo_module_biz_ui_banner_open_bg.png"; // green; the "open" button
    private Activity activity;
    /**
     * JUnit makes a new instance per test, so the list starts empty each time.
     */
    private final List<String> events = new ArrayList<>();
    private final BannerADListener listener = new BannerADListener() {
        public void onADReceive() { events.add("receive"); }
        public void onNoAD(AdError e) { events.add("noAD:" + e.getErrorCode()); }
        public void onADExposure() { events.add("exposure"); }
        public void onADClicked() { events.add("clicked"); }
        public void onADClosed() { events.add("closed"); }
    };

    @Before
    public void setUp() throws Exception {
        start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Serves the ad (texts of 10 and 20 characters, the green image) and makes its BannerView. */
    private BannerView banner(JSONObject ad) throws Exception {
        // The ad id doubles as the position id, so each banner has its own position and its own
        // served image file.
        String posId = ad.getString("id");
        ad.getJSONObject("material").put("title", "0123456789").put("description", "abcdefghijklmnopqrst")
                .put("imageUrls", new JSONArray().put(serveAsset(IMAGE, posId + ".png")));
        writeAds(posId, ads(ad));
        return new BannerView(activity, posId, listener);
    }

    private static JSONObject appAd(String id, String pkg) throws Exception {
        return ad(id).put("interactionType", 2).put("appInfo", new JSONObject().put("packageName", pkg));
    }

    /** Sets a layout holding the banners as the Activity's content, which attaches them. */
    private void attach(View... banners) {
        FrameLayout layout = new FrameLayout(activity);
        for (View banner : banners) {
            layout.addView(banner);
        }
        activity.setContentView(layout);
    }

    private void showAll(View... banners) {
        attach(banners);
        // One second covers the delay before each banner fetches; the wait then counts exposures,
        // so it works for any number of banners.
        idle(1000);
        waitFor(() -> Collections.frequency(events, "exposure") == banners.length);
    }

    /** Checks that the banner sent no ad request report (no fetch) in the last 300 ms. */
    private static void assertNoFetch(String posId) throws InterruptedException {
        Thread.sleep(300);
        // Looks for a request report (cfrom 213) from this position among the requests the server
        // has received.
        assertFalse(server.received.stream().map(AdTestSupport::params)
                .anyMatch(p -> "213".equals(p.get("cfrom")) && posId.equals(p.get("posId"))));
    }

    /** The banner container's views: 0 image, 1 close, 2 icon, 3 action button, 5 title, 6 text. */
    private static View child(BannerView banner, int index) {
        return ((ViewGroup) banner.getChildAt(0)).getChildAt(index);
    }

    private static boolean shows(Drawable drawable, String asset) {
        // Compares pixels with the asset, so it checks which image is shown rather than drawable
        // identity; a drawable that is not a BitmapDrawable throws ClassCastException.
        return ((BitmapDrawable) drawable).getBitmap().sameAs(DrawableUtil.getAssetBitmap(context(), asset));
    }

    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        ShadowPackageManager pm = shadowOf(context().getPackageManager());
        pm.installPackage(info);
        // installPackage alone gives no launchable activity; this registers one for the package's
        // launcher intent, so the SDK can open the installed app.
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), activityOf(pkg));
    }

    private static Intent started() {
        // Pops the next started activity intent, so each call consumes one start.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void fetchesASecondAfterAttachShowsClicksClosesAndRefreshes() throws Exception {
        BannerView banner = banner(ad("bn-image"));
        attach(banner);
        // No fetch at 900 ms, one at 1000 ms: the fetch runs one second after attach.
        idle(900);
        assertNoFetch("bn-image");
        idle(100);
        awaitReport("213", "bn-image");
        waitFor(() -> events.contains("exposure"));
        assertEquals(List.of("receive", "exposure"), events);
        awaitReport("211", "bn-image");
        // A plain ad shows its image and hides the action button at index 3.
        assertEquals(VISIBLE, banner.getChildAt(0).getVisibility());
        assertTrue(shows(((ImageView) child(banner, 0)).getDrawable(), IMAGE));
        assertEquals(GONE, child(banner, 3).getVisibility());

        // Time so far is 1 s; no fetch at 30 s and one at 31 s puts the refresh 30 s after the
        // first fetch.
        idle(29000);
        assertNoFetch("bn-image");
        idle(1000);
        awaitReport("213", "bn-image");
        waitFor(() -> Collections.frequency(events, "receive") == 2);

        child(banner, 0).performClick();
        // An image click reports clickArea 1 and opens the ad's link.
        assertEquals("1", awaitReport("212", "bn-image").get("clickArea"));
        assertEquals(Uri.parse("https://example.com/bn-image"), started().getData());

        // The close button empties the banner, and 30 more seconds bring no refresh; clicked and
        // closed follow the two receive and exposure pairs.
        child(banner, 1).performClick();
        assertEquals(0, banner.getChildCount());
        idle(30000);
        assertNoFetch("bn-image");
        assertEquals(List.of("receive", "exposure", "receive", "exposure", "clicked", "closed"), events);
    }

    @Test
    public void serverWithoutAdCallsOnNoAdOncePerCycle() throws Exception {
        attach(new BannerView(activity, "bn-none", listener));
        idle(1000);
        awaitReport("213", "bn-none");
        // A position with no ad written gets code 404, once per cycle: one at 1 s, none by 30 s, a
        // second at 31 s.
        waitFor(() -> events.size() == 1);
        idle(29000);
        assertNoFetch("bn-none");
        idle(1000);
        waitFor(() -> events.size() == 2);
        assertEquals(List.of("noAD:404", "noAD:404"), events);
    }

    @Test
    public void adWithOnlyAVideoGivesNoAd105() throws Exception {
        JSONObject ad = ad("bn-video").put("video", new JSONObject().put("materialIds", "vm-bn").put("videoUrl", url("/files/bn.mp4")));
        ad.remove("material");
        writeAds("bn-video", ads(ad));
        attach(new BannerView(activity, "bn-video", listener));
        idle(1000);
        waitFor(() -> events.contains("noAD:105"));
        // receive fires before the ad is refused with 105 for having only a video.
        assertEquals(List.of("receive", "noAD:105"), events);
    }

    @Test
    public void detailStylesShowIconAndCutTextsOrImageWithInstallStateButton() throws Exception {
        install("com.example.installed");
        // adStyle 20 shows a text style: the image at index 0 is hidden, the icon shows the ad
        // image, and the 10- and 20-character texts are cut to 8 and 15.
        BannerView text = banner(ad("bn-d20").put("detailStyle", true).put("adStyle", 20));
        BannerView absent = banner(appAd("bn-absent", "com.example.absent").put("detailStyle", true));
        BannerView installed = banner(appAd("bn-installed", "com.example.installed").put("detailStyle", true));
        installed.setShowClose(false);
        showAll(text, absent, installed);

        assertEquals(GONE, child(text, 0).getVisibility());
        assertTrue(shows(((ImageView) child(text, 2)).getDrawable(), IMAGE));
        assertEquals("01234567", ((TextView) child(text, 5)).getText().toString());
        assertEquals("abcdefghijklmno", ((TextView) child(text, 6)).getText().toString());

        // An app that is not installed gets the action button with the download background; an
        // installed one gets the green "open" image.
        assertEquals(VISIBLE, child(absent, 0).getVisibility());
        assertEquals(VISIBLE, child(absent, 3).getVisibility());
        assertTrue(shows(child(absent, 3).getBackground(), "vivo_module_biz_ui_banner_download_bg.png"));
        assertEquals(VISIBLE, child(absent, 1).getVisibility());
        assertTrue(shows(child(installed, 3).getBackground(), IMAGE));
        // setShowClose(false) hides the close button.
        assertEquals(GONE, child(installed, 1).getVisibility());
    }

    @Test
    public void clickOpensTheDeepLinkTheStorePageOrTheInstalledApp() throws Exception {
        install("com.example.app");
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("game://bn")), activityOf("com.example.game"));
        BannerView deep = banner(ad("bn-deep").put("deepLink", new JSONObject().put("url", "game://bn").put("type", 1)));
        BannerView store = banner(appAd("bn-store", "com.example.absent")
                .put("deepLink", new JSONObject().put("url", "game://none").put("type", 1)));
        BannerView app = banner(appAd("bn-app", "com.example.app"));
        showAll(deep, store, app);

        child(deep, 0).performClick();
        // A deep link that resolves opens it and reports status 0 under cfrom 215; one that does
        // not reports status 1 and opens the market page for the package.
        assertEquals(Uri.parse("game://bn"), started().getData());
        assertEquals("0", awaitReport("215", "bn-deep").get("status"));
        child(store, 0).performClick();
        assertEquals("1", awaitReport("215", "bn-store").get("status"));
        assertEquals(Uri.parse("market://details?id=com.example.absent"), started().getData());
        child(app, 0).performClick();
        // An installed app without a deep link is launched by package; each of the three clicks
        // reaches onADClicked.
        assertEquals("com.example.app", started().getComponent().getPackageName());
        assertEquals(3, Collections.frequency(events, "clicked"));
    }
}
