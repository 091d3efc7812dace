package com.vivo.ad.banner;

import com.vivo.ad.model.AdError;

/**
 * Banner events, implemented by the app.
 */
public interface BannerADListener {

    /** An ad was received and is shown. */
    void onADReceive();

    /** No ad could be shown; the error tells why. */
    void onNoAD(AdError adError);

    /** The ad was shown to the user. */
    void onADExposure();

    /** The ad was clicked. */
    void onADClicked();

    /** The banner was closed. */
    void onADClosed();
}
