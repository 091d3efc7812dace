/*
 * Runs one splash ad shown inside a caller's container. Subclasses load and render the ad, then
 * call showAd, startCountdown, handleClick, handleNoAd and dismissAd. Flags make the present,
 * dismiss and no-ad callbacks fire at most once each. Both clicks and dismissal check the
 * presented flag, so showAd must run first. The countdown runnable ticks once a second on the
 * container's queue and ends in a COUNT_FINISH dismissal. The constructor clamps the timeout to
 * 3000–5000 ms and splits it between the ad fetch and the material fetch.
 */
package com.vivo.ad.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.ad.BaseAd;
import com.vivo.ad.model.AdError;
import com.vivo.ad.model.AdInfo;
import com.vivo.mobilead.model.ThirdPartyEvent;
import com.vivo.mobilead.util.MainHandler;
import com.vivo.mobilead.util.VADLog;

public abstract class BaseSplashAD extends BaseAd {

    /**
     * Passed to dismissAd. Only SKIP_AD triggers an extra report. The other two reasons just end
     * the ad.
     */
    public enum DismissReason {
        SKIP_AD, COUNT_FINISH, CLICK_AD
    }

    protected ViewGroup containerView;
    protected SplashADListener listener;

    /**
     * 闪屏超时时间
     */
    protected int splashTimeout;

    protected AdInfo adModel;

    private boolean presented = false;
    private boolean clicked = false;
    private boolean dismissed = false;
    private boolean noAdReported = false;

    private long presentTime;

    /**
     * Stays -1 until startCountdown loads it from adModel. Each tick decrements first, then
     * redraws. Example with 3: text shows 3, then 2 after 1 s, 1 after 2 s, and 0 after 3 s, at
     * which point the ad is dismissed with COUNT_FINISH.
     */
    private int countdown = -1;
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countdown--;
            updateCountdownText(countdown);
            if (countdown > 0) {
                containerView.postDelayed(this, 1000);
            } else {
                dismissAd(DismissReason.COUNT_FINISH);
            }
        }
    };

    public BaseSplashAD(Activity activity, ViewGroup container, String positionId, SplashADListener listener, int timeout) {
        super(activity, positionId);
        this.containerView = container;
        this.listener = listener;
        this.splashTimeout = timeout;

        // Example: 2000 becomes 3000 and 8000 becomes 5000. So getFetchMDTimeOut always lands
        // between 1500 and 3500 ms.
        if (this.splashTimeout < 3000) {
            this.splashTimeout = 3000;
        }
        if (this.splashTimeout > 5000) {
            this.splashTimeout = 5000;
        }

        if (containerView != null) {
            containerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {

                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // Stops pending ticks once the container leaves the window. After that, no
                    // countdown text update or COUNT_FINISH dismissal runs.
                    containerView.removeCallbacks(countdownTask);
                    VADLog.w("BaseSplashAD", "detach before skip, remove runnable");
                }
            });
        }
    }

    protected void showAd(AdInfo adInfo) {
        // A second call does nothing, so onADPresent fires once and presentTime keeps the first
        // show time.
        if (null == listener || presented) {
            return;
        }

        presented = true;
        presentTime = System.currentTimeMillis();
        reportADShow(adInfo);
        reportAdThirdPartyEvent(adInfo, ThirdPartyEvent.AdEventType.SHOW);
        listener.onADPresent();
    }

    protected void dismissAd(DismissReason reason) {
        if (null == listener || dismissed || !presented) {
            return;
        }
        // The skip report carries the milliseconds the ad was visible. Example: skipped 1200 ms
        // after showAd reports 1200.
        if (reason == DismissReason.SKIP_AD) {
            reportADSkip(adModel, System.currentTimeMillis() - presentTime);
        }

        // The flag is set before posting. Skip, click and countdown calls that arrive before the
        // main-thread callback runs are therefore ignored.
        dismissed = true;
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                listener.onADDismissed();
            }
        });
    }

    protected void handleClick(AdInfo adInfo, int x, int y, boolean isClickButton) {
        if (null != listener && presented) {
            dealClick(adInfo, isClickButton);
            reportADClick(adModel, isClickButton);
            // dealClick, reportADClick and onADClicked run on every presented click. The
            // third-party click event is sent only for the first one.
            if (!clicked) {
                reportAdThirdPartyEvent(adInfo, ThirdPartyEvent.AdEventType.CLICK, x, y);
                clicked = true;
            }
            listener.onADClicked();
        }
        // Every click also ends the ad. dismissAd ignores this if the ad was never presented or is
        // already dismissed.
        dismissAd(DismissReason.CLICK_AD);
    }

    /**
     * 开启定时任务，并更新跳过按钮的文字
     */
    protected void startCountdown() {
        // The full value shows at once. The first decrement happens 1000 ms later.
        countdown = adModel.getCountdownSeconds();
        updateCountdownText(countdown);
        containerView.postDelayed(countdownTask, 1000L);
    }

    protected void handleNoAd(AdError error) {
        // onNoAD fires at most once no matter how many failure paths call in. The error gets the
        // current request id before delivery.
        if (null != listener && !noAdReported) {
            noAdReported = true;

            error.setRequestId(mRequestID);
            listener.onNoAD(error);
        }
    }

    /**
     * 更新跳过按钮上的文字
     */
    protected abstract void updateCountdownText(int leftBtnSeconds);

    @Override
    protected String getReportAdType() {
        return "3";
    }

    @Override
    protected long getFetchADTimeOut() {
        return 1500;
    }

    @Override
    protected long getFetchMDTimeOut() {
        // Example: a 4000 ms timeout leaves 4000 - 1500 = 2500 ms for the material fetch.
        return splashTimeout - getFetchADTimeOut();
    }
}
