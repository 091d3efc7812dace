package com.vivo.ad.splash;

import com.vivo.ad.model.AdError;

/**
 * Splash events, implemented by the app.
 */
public interface SplashADListener {

    /** The splash is over (skipped, counted down or clicked); the app goes on. */
    void onADDismissed();

    /** No splash ad could be shown; the error tells why. */
    void onNoAD(AdError error);

    /** The splash ad is shown. */
    void onADPresent();

    /** The splash ad was clicked. */
    void onADClicked();
}
