package com.vivo.mobilead.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.vivo.ad.splash.SplashADListener;

/**
 * A splash ad from one ad source.
 */
public abstract class SplashAdBase {

    /**
     * The subclass builds its ad from these arguments.
     */
    public SplashAdBase(Activity activity, ViewGroup container, String id, SplashADListener listener, int timeout) {
    }

    /** Frees what the ad holds. */
    public abstract void release();

    /** The name of the ad source. */
    public abstract String getAdCoop();
}
