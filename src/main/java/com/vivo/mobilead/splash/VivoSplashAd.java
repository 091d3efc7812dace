/*
 * Wraps SplashADImpl as a SplashAdBase. The constructor passes the same activity, container, id
 * and timeout both to the superclass and to a new SplashADImpl. The SplashADImpl's callbacks are
 * relayed unchanged to the caller's listener, and getAdCoop reports a fixed source string.
 */
package com.vivo.mobilead.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.vivo.ad.model.AdError;
import com.vivo.ad.splash.SplashADImpl;
import com.vivo.ad.splash.SplashADListener;

/**
 * Splash ad backed by SplashADImpl. It reports its source as "vivo" through getAdCoop.
 */
public class VivoSplashAd extends SplashAdBase {

    private SplashADImpl splashAd;

    public VivoSplashAd(final Activity activity, final ViewGroup container, String id, final SplashADListener listener, int timeout) {
        super(activity, container, id, listener, timeout);
        // The anonymous listener forwards dismissed, no-ad, present and clicked events as-is; each
        // forward null-checks the caller's listener, so with a null listener those events are
        // dropped rather than throwing.
        splashAd = new SplashADImpl(activity, container, id, new SplashADListener() {
            @Override
            public void onADDismissed() {
                if (listener != null) {
                    listener.onADDismissed();
                }
            }

            @Override
            public void onNoAD(AdError error) {
                if (listener != null) {
                    listener.onNoAD(error);
                }
            }

            @Override
            public void onADPresent() {
                if (listener != null) {
                    listener.onADPresent();
                }
            }

            @Override
            public void onADClicked() {
                if (listener != null) {
                    listener.onADClicked();
                }
            }
        }, timeout);

    }

    @Override
    public void release() {

    }

    @Override
    public String getAdCoop() {
        return "vivo";
    }
}
