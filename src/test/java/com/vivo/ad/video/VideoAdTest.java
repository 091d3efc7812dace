/*
 * These Robolectric tests drive VideoAD end to end: each test serves ad JSON with writeAds, loads
 * it, plays it with the response's playVideoAD, and then moves the main looper's clock with idle.
 * They check the listener events, the MediaPlayer's shadow state, the texts in the view, and the
 * request lines that awaitRequest hands back. load builds a new Activity, VideoEvents and VideoAD
 * every time and clears VideoAD's static throttle fields by reflection. play reads
 * events.response, so it only works after a load that produced a response. The surface callbacks
 * are fired by hand, because nothing else gives the player its surface.
 */
package com.vivo.ad.video;

import static com.vivo.ad.AdTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vivo.ad.videoplayer.ActionButtonView;
import com.vivo.ad.videoplayer.ConfirmDialogView;
import com.vivo.ad.videoplayer.MediaPlayerVideoView;
import com.vivo.ad.videoplayer.VideoAdView;
import com.vivo.mobilead.util.DrawableUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {
    /**
     * The package name of the app ad in the end-dialog test, and of the app that install()
     * registers.
     */
    private static final String PKG = "com.example.game";
    /**
     * Replaced on every load; it holds the callback names in order and the last response.
     */
    private VideoEvents events;
    private VideoAD videoAD;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Each frame would move the host's clock 15 ms, and the video's position with it.
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        start();
        reloadConfig(CONFIG); // another test may have changed it
    }

    @Test
    public void videoAdLoadsPlaysFollowsTheActivityAndOpensItsLink() throws Exception {
        VideoADResponse response = load(videoAd("v1"));
        assertEquals(url("/files/v1.mp4"), response.getVideoUrl());
        // A 10000 ms video, so the countdown on the close view starts at "10".
        VideoAdView view = play(10000);
        assertEquals(Arrays.asList("onAdLoad", "onVideoStart"), events.events);
        assertTrue(awaitRequest("cfrom=217").startsWith("GET /videoplay?"));
        assertEquals(View.VISIBLE, find(view, TextView.class, "广告").getVisibility());

        MediaPlayer player = ((MediaPlayerVideoView) view.getVideoView()).getPlayer();
        // Playback starts muted, with left volume 0 and the mute icon; each click on the volume
        // control toggles both.
        assertVolume(view, player, 0f, "afk_ctrl_mute.png");
        view.getCtrlVolView().performClick();
        assertVolume(view, player, 1f, "afk_ctrl_vol_resume.png");
        view.getCtrlVolView().performClick();
        assertVolume(view, player, 0f, "afk_ctrl_mute.png");

        assertEquals("10", view.getmCloseView().getText().toString());
        // The countdown drops one per second of looper time: 3000 ms takes it from 10 to 7.
        idle(3000);
        assertEquals("7", view.getmCloseView().getText().toString());
        // While paused, both the player and the countdown stop: 2000 ms of idling leaves "7".
        videoAD.onPause();
        idle(2000);
        assertEquals(State.PAUSED, shadowOf(player).getState());
        assertEquals("7", view.getmCloseView().getText().toString());
        videoAD.onResume();
        // After resume, 1000 ms moves the countdown from 7 to 6.
        idle(1000);
        assertEquals(State.STARTED, shadowOf(player).getState());
        assertEquals("6", view.getmCloseView().getText().toString());
        // During playback a back press is consumed and the view stays on the decor view.
        assertTrue(videoAD.onBackPressed());
        assertSame(decor(), view.getParent());

        // A click on the action button reports cfrom=212 with scene 1 and opens the ad's link.
        find(view, ActionButtonView.class, null).performClick();
        Map<String, String> click = params(awaitRequest("cfrom=212"));
        assertEquals("1", click.get("scene"));
        assertEquals("https://example.com/v1", opened().getDataString());

        // 7000 ms covers the 6 s still left, so the last event is completion; then 211 carries the
        // ad id and 118 carries the full 10000 ms as broadcasttime.
        idle(7000);
        assertEquals("onVideoCompletion", events.events.get(events.events.size() - 1));
        assertEquals("v1", params(awaitRequest("cfrom=211")).get("id"));
        assertEquals("10000", params(awaitRequest("cfrom=118")).get("broadcasttime"));
        // Completion opens the link a second time, and this linked ad gets no end dialog.
        assertEquals("https://example.com/v1", opened().getDataString());
        assertNull(find(view, ConfirmDialogView.class, null));
        videoAD.onResume(); // back from the link: the player goes
        assertNull(view.getParent());
        // Once the view is gone, back presses are no longer consumed.
        assertFalse(videoAD.onBackPressed());
    }

    @Test
    public void soundTurnedOnStaysOnAfterTheSurfaceIsLostAndCreatedAgain() throws Exception {
        load(videoAd("v5"));
        VideoAdView view = play(10000);
        // Sound on before going Home; the check at the end shows it survives losing the surface.
        view.getCtrlVolView().performClick();
        videoAD.onPause(); // Home
        idle(1000);
        // The surface is destroyed while paused and created again only after resume, the order
        // seen when the app goes to the background and returns.
        surface(view, false);
        videoAD.onResume(); // back
        surface(view, true);
        idle(0);
        MediaPlayer player = ((MediaPlayerVideoView) view.getVideoView()).getPlayer();
        assertEquals(State.STARTED, shadowOf(player).getState());
        assertVolume(view, player, 1f, "afk_ctrl_vol_resume.png");
        videoAD.onPause(); // a later pause and resume keeps that player
        videoAD.onResume();
        idle(0);
        assertSame(player, ((MediaPlayerVideoView) view.getVideoView()).getPlayer());
    }

    @Test
    public void oneVideoADPlaysASecondAdAfterTheFirstEnded() throws Exception {
        load(videoAd("v6"));
        // A 1000 ms video that the idle below plays to its end.
        play(1000);
        idle(1000);
        videoAD.onResume(); // back from the link: the first player goes
        writeAds("video-1", ads(videoAd("v7")));
        // The same VideoAD loads again, so the one-minute window is cleared; without this the load
        // would only report onFrequency. Setting response to null makes the wait below hold out
        // for the new one.
        resetThrottle();
        events.response = null;
        videoAD.loadAd();
        waitFor(() -> events.response != null);
        VideoAdView view = play(10000);
        videoAD.onPause();
        videoAD.onResume();
        idle(0);
        assertSame(decor(), view.getParent());
        assertEquals(State.STARTED, shadowOf(((MediaPlayerVideoView) view.getVideoView()).getPlayer()).getState());
    }

    @Test
    public void aPlayerErrorReachesTheListenerAndOffersClose() throws Exception {
        load(videoAd("v8"));
        VideoAdView view = play(10000);
        // what is MEDIA_ERROR_UNKNOWN (1) and extra is MEDIA_ERROR_IO (-1004), which turn up as
        // "1:-1004" in the event below.
        shadowOf(((MediaPlayerVideoView) view.getVideoView()).getPlayer())
                .invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        idle(0);
        assertEquals(Arrays.asList("onAdLoad", "onVideoStart", "onVideoError:1:-1004:null"), events.events);
        // After an error, close is offered at once, next to the frozen countdown.
        assertEquals("10 | 关闭", view.getmCloseView().getText().toString());
    }

    @Test
    public void loadNeeds4gOrWifiOnceAMinuteAndRetriesAFailedFetchOnce() throws Exception {
        // UMTS is refused before any fetch with onNetError "not fit net"; LTE is accepted.
        setNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS);
        load(videoAd("v2"));
        assertEquals(Arrays.asList("onNetError:not fit net"), events.events);
        setNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        videoAD.loadAd();
        waitFor(() -> events.response != null);
        // A second load within the minute reports onFrequency at once, with nothing to wait for.
        videoAD.loadAd();
        assertEquals(Arrays.asList("onNetError:not fit net", "onAdLoad", "onFrequency"), events.events);

        // A body with code 500; load(null) keeps serving it.
        writeAds("video-1", "{\"code\":500,\"msg\":\"server down\"}");
        load(null);
        // Two failure reports with status=2: the first fetch and its one retry, while the listener
        // sees only one onAdFailed.
        awaitRequest("status=2");
        awaitRequest("status=2"); // the retry failed too
        assertEquals(1, events.events.size());
        assertTrue(events.events.get(0), events.events.get(0).matches("onAdFailed:.*500.*server down.*"));
        // A failed load still starts the one-minute window.
        videoAD.loadAd();
        assertEquals("onFrequency", events.events.get(1));
    }

    @Test
    public void closingAsksToConfirmThenResumesOrCloses() throws Exception {
        load(videoAd("v3"));
        VideoAdView view = play(10000);
        TextView close = view.getmCloseView();
        // At 7000 of 10000 ms (70 %), a click on close does nothing; the countdown shows 3.
        idle(7000);
        close.performClick(); // 70 %: not offered yet
        assertEquals("3", close.getText().toString());
        assertNull(find(view, ConfirmDialogView.class, null));
        // At 8000 ms (80 %), the label gains the close text and a click opens the dialog.
        idle(1000);
        assertEquals("2 | 关闭", close.getText().toString());

        // The dialog pauses the player; continuing removes the dialog and restarts it.
        close.performClick();
        idle(0);
        ConfirmDialogView dialog = find(view, ConfirmDialogView.class, null);
        assertNotNull(find(dialog, TextView.class, "现在关闭视频将无法获得奖励，确定关闭？"));
        MediaPlayer player = ((MediaPlayerVideoView) view.getVideoView()).getPlayer();
        assertEquals(State.PAUSED, shadowOf(player).getState());
        find(dialog, TextView.class, "继续观看").performClick();
        idle(0);
        assertNull(dialog.getParent());
        assertEquals(State.STARTED, shadowOf(player).getState());

        // At 9000 ms played, confirming the close removes the view, reports onVideoClose:9000, 118
        // with broadcasttime 9000, and 115 with clickPosition 1.
        idle(1000);
        close.performClick();
        idle(0);
        find(view, TextView.class, "关闭视频").performClick();
        idle(0);
        assertNull(view.getParent());
        assertEquals("onVideoClose:9000", events.events.get(events.events.size() - 1));
        assertEquals("9000", params(awaitRequest("cfrom=118")).get("broadcasttime"));
        assertEquals("1", params(awaitRequest("cfrom=115")).get("clickPosition"));
        assertFalse(videoAD.onBackPressed());
    }

    @Test
    public void endDialogOffersInstallOpenOrDetailsAndClicksThrough() throws Exception {
        // An app ad with no linkUrl, so the end-dialog click leads to the store, the app or its
        // deep link.
        JSONObject appAd = videoAd("v4").put("interactionType", 2).put("appAd", true)
                .put("appInfo", new JSONObject().put("packageName", PKG));
        appAd.remove("linkUrl");
        // label, iconStatus, what the click opens: the store page, then the installed app twice
        String[][] cases = {{"点击安装", "1", "market://details?id=" + PKG}, {"立即打开", "2", PKG}, {"查看详情", "3", PKG}};
        // Case 0 is not installed, so the store URL opens; case 1 installs the app first; case 2
        // adds an unresolvable deep link. The deep link stays on appAd for every later load,
        // including the one after the loop.
        for (int i = 0; i < cases.length; i++) {
            if (i == 1) {
                install();
            } else if (i == 2) { // a deep link that nothing resolves: the app opens instead
                appAd.put("deepLink", new JSONObject().put("url", "game://home").put("type", 1).put("status", 1));
            }
            load(appAd);
            VideoAdView view = play(1000);
            idle(1000);
            assertTrue(events.events.contains("onVideoCompletion"));
            ConfirmDialogView dialog = find(view, ConfirmDialogView.class, null);
            assertNotNull(find(dialog, TextView.class, "视频观看完成是否继续"));
            find(dialog, TextView.class, cases[i][0]).performClick(); // the action button has the text too
            Map<String, String> click = params(awaitRequest("cfrom=212"));
            // Scene 4 marks a click from the end dialog; iconStatus follows the label, 1 to 3.
            assertEquals("4", click.get("scene"));
            assertEquals(cases[i][1], click.get("iconStatus"));
            Intent intent = opened();
            // The store case carries a data URI; the others start a component whose package is
            // PKG.
            assertEquals(cases[i][0], cases[i][2],
                    intent.getData() != null ? intent.getDataString() : intent.getComponent().getPackageName());
        }
        // Closing from the end dialog after completion removes the view and reports
        // onVideoCloseAfterComplete.
        load(appAd);
        VideoAdView view = play(1000);
        idle(1000);
        find(view, TextView.class, "关闭视频").performClick();
        idle(0);
        assertNull(view.getParent());
        assertEquals("onVideoCloseAfterComplete", events.events.get(events.events.size() - 1));
    }

    /**
     * Registers PKG and a launcher activity PKG.Main in the shadow package manager, so a
     * MAIN/LAUNCHER intent for PKG resolves.
     */
    private void install() {
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        shadowOf(activity.getPackageManager()).installPackage(info);
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = PKG;
        main.activityInfo.name = PKG + ".Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PKG), main);
    }

    private JSONObject videoAd(String id) throws JSONException {
        return ad(id).put("adType", 9).put("video",
                new JSONObject().put("materialIds", "vm-" + id).put("videoUrl", url("/files/" + id + ".mp4")));
    }

    /** Serves the ad (null: what was written last), clears VideoAD's statics, loads in a new Activity. */
    private VideoADResponse load(JSONObject ad) throws Exception {
        // With null, the body written last is served again, as the failed-fetch case needs.
        if (ad != null) {
            writeAds("video-1", ads(ad));
        }
        // Clears the statics so that this load is neither throttled nor blocked by an earlier
        // request flag.
        resetThrottle();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        events = new VideoEvents();
        videoAD = new VideoAD(activity, "video-1", events);
        videoAD.loadAd();
        // Returns once the first callback arrives, whether it is a load or an error.
        waitFor(() -> !events.events.isEmpty());
        return events.response;
    }

    /** Clears VideoAD's statics: the one-minute window, the retry count and the request flag. */
    private static void resetThrottle() throws Exception {
        // The three statics are cleared on the class itself, hence the null target.
        for (String name : new String[]{"lastRequestTime", "retryCount", "isRequesting"}) {
            Field field = VideoAD.class.getDeclaredField(name);
            field.setAccessible(true);
            // The casts keep each branch boxed as its own type, Long, Integer or Boolean, so that
            // it matches the field's type.
            field.set(null, field.getType() == long.class ? (Object) 0L : field.getType() == int.class ? (Object) 0 : false);
        }
    }

    /** Plays the loaded ad, a video of that length, and gives the player its surface. */
    private VideoAdView play(int durationMs) {
        // Gives the shadow player a duration for the ad's URL, with 0 as the preparation delay;
        // without it the player would not know the media.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(events.response.getVideoUrl())),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        events.response.playVideoAD(activity);
        VideoAdView view = find(decor(), VideoAdView.class, null);
        // Playback needs the surface, and idle(0) runs the tasks posted by start-up.
        surface(view, true);
        idle(0);
        return view;
    }

    /** Tells the video's SurfaceView callbacks that its surface was created, or destroyed. */
    private static void surface(VideoAdView view, boolean created) {
        SurfaceView surface = find(view, SurfaceView.class, null);
        // Calls every registered callback with the holder, as a real surface change would.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            if (created) {
                callback.surfaceCreated(surface.getHolder());
            } else {
                callback.surfaceDestroyed(surface.getHolder());
            }
        }
    }

    private void assertVolume(VideoAdView view, MediaPlayer player, float volume, String icon) {
        // The exact left volume, and the icon compared pixel by pixel with the asset bitmap.
        assertEquals(volume, shadowOf(player).getLeftVolume(), 0f);
        assertTrue(((BitmapDrawable) view.getCtrlVolView().getDrawable()).getBitmap()
                .sameAs(DrawableUtil.getAssetBitmap(activity, icon)));
    }

    private ViewGroup decor() {
        return (ViewGroup) activity.getWindow().getDecorView();
    }

    private Intent opened() {
        // Takes the next intent off the application's queue of started activities, so each call
        // uses up one intent.
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    private static void idle(long ms) {
        // Moves the main looper's clock by ms and runs what falls due; with no frame delay, only
        // this moves the video's time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The first view under root (itself included) of the type, with the text when one is given. */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        // When text is given, the match must be a TextView, because the cast would fail otherwise;
        // the search is depth-first, parent before children.
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        // The instanceof check sits in the loop condition, so a leaf view ends the search at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
