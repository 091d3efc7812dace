/*
 * Public banner view that wraps a BannerAdImpl, adds its ad view as a child, and forwards
 * close-button, refresh-interval and destroy calls to it. Window focus changes switch the ad's
 * refresh on and off.
 */
package com.vivo.ad.banner;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.vivo.mobilead.util.VADLog;

/**
 * 应用内Banner
 */
public class BannerView extends RelativeLayout{

    private BannerAdBase mBannerAD;
    private static final String TAG = "BannerView";
    /**
     * 创建应用内Banner
     */
    public BannerView(Activity activity, String adId, BannerADListener listener) {
        super(activity,null,-1);
        mBannerAD = new BannerAdImpl(activity, adId, listener);
        addView(mBannerAD.getAdView());
    }

    /**
     * 设置是否显示关闭按钮，默认显示
     * @param showClose 设置是否显示关闭按钮，默认显示
     */
    public void setShowClose(boolean showClose) {
        mBannerAD.setShowClose(showClose);
    }

    /**
     * 设置自动刷新时间间隔，单位s
     * @param interval 刷新间隔，单位s
     */
    public void setRefresh(int interval) {
        mBannerAD.setRefreshInterval(interval);
    }

    /**
     * 销毁及回收广告资源
     */
    public void destroy() {
        mBannerAD.destroyAd();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Losing focus sets refreshEnabled to false, so the refresh runnable rechecks every second
        // instead of fetching until focus returns.
        mBannerAD.setRefreshEnabled(hasWindowFocus);
        VADLog.i(TAG,"onWindowFocusChanged:"+hasWindowFocus);
    }
}
