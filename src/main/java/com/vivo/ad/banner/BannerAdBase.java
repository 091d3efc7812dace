/*
 * Shared base for banner ads: it holds the listener and turns load, exposure, click and close
 * events into reports plus listener callbacks, leaving the view, refresh and teardown to
 * subclasses. The no-ad callback fires once until a subclass calls resetNoAdNotified. Flags on
 * each AdInfo's report state keep exposure and third-party click reports from repeating.
 * notifyClosed always ends by calling destroyAd, so a subclass's destroyAd must stop its own work.
 */
package com.vivo.ad.banner;

import android.app.Activity;
import android.view.View;

import com.vivo.ad.BaseAd;
import com.vivo.ad.model.AdError;
import com.vivo.ad.model.AdInfo;
import com.vivo.mobilead.model.ThirdPartyEvent;

public abstract class BannerAdBase extends BaseAd {

    /**
     * Subclasses may set this to null (BannerAdImpl does so in destroyAd), after which every
     * notify method skips its listener callback.
     */
    protected BannerADListener adListener;
    /**
     * Latch that lets notifyNoAd deliver at most one onNoAD until resetNoAdNotified clears it.
     */
    private boolean noAdNotified = false;
    /**
     * Read by subclasses to pause refresh; BannerView drives it through setRefreshEnabled from
     * window focus.
     */
    protected boolean refreshEnabled = true;

    public BannerAdBase(Activity activity, String adId, BannerADListener listener) {
        super(activity,adId);
        adListener = listener;
    }

    public abstract View getAdView();

    public abstract void setRefreshInterval(int interval);

    public abstract void setShowClose(boolean isShow);

    public abstract void destroyAd();

    public void notifyAdReceived() {
        if (null != adListener) {
            adListener.onADReceive();
        }
    }

    public void notifyNoAd(AdError adError) {
        if (null != adListener && !noAdNotified) {
            noAdNotified = true;
            adListener.onNoAD(adError);
        }
    }

    public void notifyExposure(AdInfo adInfo) {
        if (null != adListener && null!=adInfo) {
            // The flag is set before reporting, so a second exposure of the same AdInfo reports
            // nothing and fires no callback.
            if (!adInfo.getReportState().isShowReported()) {
                adInfo.getReportState().setShowReported(true);
                reportADShow(adInfo);
                reportAdThirdPartyEvent(adInfo, ThirdPartyEvent.AdEventType.SHOW);
                adListener.onADExposure();
            }
        }
    }

    public void notifyClick(AdInfo adInfo,int downX, int downY, boolean isAdClick) {
        if (null != adListener && null != adInfo) {
            // The click report goes out on every click, while the third-party click event is sent
            // once per AdInfo.
            reportADClick(adInfo, isAdClick);
            if (!adInfo.getReportState().isClickReported()) {
                reportAdThirdPartyEvent(adInfo,
                        ThirdPartyEvent.AdEventType.CLICK, downX, downY);
                adInfo.getReportState().setClickReported(true);
            }
            adListener.onADClicked();
        }
        // dealClick runs even when the listener or adInfo is null.
        dealClick(adInfo, isAdClick);
    }

    public void notifyClosed(AdInfo adInfo) {
        if (null != adListener && null != adInfo) {
            reportADClosed(adInfo, 0);
            adListener.onADClosed();
        }

        // Teardown happens whether or not a listener or ad is present.
        destroyAd();
    }

    protected void resetNoAdNotified() {
        noAdNotified = false;
    }


    @Override
    protected String getReportAdType() {
        return "2";
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }
}
