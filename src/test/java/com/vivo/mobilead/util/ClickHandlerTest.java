/*
 * Robolectric tests of two static helpers in ClickHandler. handleDeepLink starts an ACTION_VIEW
 * intent for the ad's deep link only when the shadow package manager resolves that URI, and it
 * reports the outcome through BaseAd.DeepLinkCallback. isViewVisible is tested with the view's own
 * GONE, a GONE parent and a detached view.
 */
package com.vivo.mobilead.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import com.vivo.ad.AdTestSupport;
import com.vivo.ad.BaseAd;
import com.vivo.ad.model.AdInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClickHandlerTest {

    private static AdInfo deepLinkAd(String url) throws Exception {
        // A minimal AdInfo: an id and a deep link of type 1.
        return new AdInfo(new JSONObject().put("id", "a").put("deepLink", new JSONObject().put("url", url).put("type", 1)));
    }

    @Test
    public void deepLinkOpensOnlyWhenAnActivityResolvesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("game://home")), AdTestSupport.activityOf("com.example.game"));
        List<String> calls = new ArrayList<>();
        BaseAd.DeepLinkCallback callback = new BaseAd.DeepLinkCallback() {
            public void onDeepLinkSuccess() { calls.add("success"); }
            public void onDeepLinkFailed(String reason) { calls.add("failed:" + reason); }
        };

        ClickHandler.handleDeepLink(app, deepLinkAd("game://home"), callback);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("game://home"), started.getData());
        // The start comes from the application context, so the intent carries
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(List.of("success"), calls);

        // For an unresolved URI nothing is started, and the callback gets a failure with a
        // non-empty reason.
        ClickHandler.handleDeepLink(app, deepLinkAd("game://elsewhere"), callback);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(2, calls.size());
        assertTrue(calls.get(1).matches("failed:.+"));
    }

    @Test
    public void isViewVisibleIgnoresTheViewsOwnGoneButNotAGoneAncestorOrADetachedView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        View view = new View(activity);
        parent.addView(view);
        activity.setContentView(parent);
        view.setVisibility(View.GONE);
        // The view's own GONE is ignored, so this still counts as visible.
        assertTrue(ClickHandler.isViewVisible(activity, view));
        parent.setVisibility(View.GONE);
        assertFalse(ClickHandler.isViewVisible(activity, view));
        parent.setVisibility(View.VISIBLE);
        parent.removeView(view);
        // Removed from its parent, the view is no longer visible even though the parent is visible
        // again.
        assertFalse(ClickHandler.isViewVisible(activity, view));
    }
}
