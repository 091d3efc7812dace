package com.vivo.mobilead.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;

import com.vivo.ad.BaseAd;
import com.vivo.ad.model.AdAppInfo;
import com.vivo.ad.model.AdInfo;

/**
 * Opens what an ad click leads to: deep links, web links, store pages and installed apps.
 * The context may not be an Activity, so every Intent starts a new task.
 */
public class ClickHandler {

    private static final String TAG = "ClickHandler";

    /**
     * Opens the ad's deep link if an activity can handle it; the callback tells which way it went.
     */
    public static void handleDeepLink(Context context, AdInfo adInfo, BaseAd.DeepLinkCallback callback) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adInfo.getDeepLink().getUrl()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (null == intent.resolveActivity(context.getPackageManager())) {
                callback.onDeepLinkFailed("no activity for the deep link");
                return;
            }
            context.startActivity(intent);
            callback.onDeepLinkSuccess();
        } catch (Exception e) {
            VADLog.e(TAG, "deep link failed", e);
            callback.onDeepLinkFailed("deep link error: " + e.getMessage());
        }
    }

    /**
     * Opens the ad's link URL. isBtnClick does not change where a link goes.
     */
    public static void handleClick(Context context, AdInfo adInfo, boolean isBtnClick) {
        openUrl(context, adInfo.getLinkUrl());
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts the launch activity of the package; does nothing when it has none.
     */
    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (null == intent) {
            VADLog.w(TAG, "no launch intent for " + packageName);
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the app's store page, or the link URL when the ad has no app info. isBtnClick does not
     * change the page.
     */
    public static void handleLandingPage(Context context, AdInfo adInfo, boolean isBtnClick) {
        AdAppInfo appInfo = adInfo.getAppInfo();
        if (null != appInfo) {
            openUrl(context, "market://details?id=" + appInfo.getPackageName());
        } else {
            openUrl(context, adInfo.getLinkUrl());
        }
    }

    /**
     * True when the screen is on, the view is attached and all its ancestors are VISIBLE. The
     * view's own visibility does not count: the banner container stays GONE until its first ad.
     */
    public static boolean isViewVisible(Context context, View view) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (!powerManager.isInteractive()) {
            return false;
        }
        if (!view.isAttachedToWindow()) {
            return false;
        }
        ViewParent parent = view.getParent();
        while (parent instanceof View) {
            if (((View) parent).getVisibility() != View.VISIBLE) {
                return false;
            }
            parent = parent.getParent();
        }
        return true;
    }

    private static void openUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            VADLog.w(TAG, "no url to open");
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            VADLog.e(TAG, "cannot open " + url, e);
        }
    }
}
