/*
 * Loads one video ad for a placement, plays it as a full-window overlay on a host activity, and
 * turns player events into listener callbacks and reports. loadAd checks the network type and a
 * throttle, then fetchAD answers through fetchADSuccess or fetchADFailure. On success the first
 * AdInfo is wrapped in a VideoADResponseImp and passed to onAdLoad. The caller's playVideoAD then
 * adds a VideoAdView, whose callbacks reach onStart, onCompletion, onClose and the others. The
 * throttle time, retry count and in-flight flag are static, so every instance shares them.
 */
package com.vivo.ad.video;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.vivo.ad.BaseAd;
import com.vivo.ad.videoplayer.VideoAdView;
import com.vivo.ad.model.AdError;
import com.vivo.ad.model.AdAppInfo;
import com.vivo.ad.model.AdDeepLink;
import com.vivo.ad.model.AdInfo;
import com.vivo.ad.model.VideoMaterial;
import com.vivo.ad.video.config.KeyConstant;
import com.vivo.mobilead.common.constant.AdStatus;
import com.vivo.mobilead.listener.DialogButtonListener;
import com.vivo.mobilead.manager.ConfigManager;
import com.vivo.mobilead.model.SdkConfig;
import com.vivo.mobilead.model.ThirdPartyEvent;
import com.vivo.mobilead.util.ClickHandler;
import com.vivo.mobilead.util.NetworkUtil;
import com.vivo.mobilead.util.VADLog;

import java.util.List;

/**
 * VideoAD  视频广告位逻辑实现类
 *
 * @see BaseAd
 */
public class VideoAD extends BaseAd implements VideoAdView.VideoPlayerListener, ActivityBridge {
    private static final String TAG = "VideoAD";
    /**
     * Set on a successful load or a final failure. Starting at 0 lets the first loadAd pass the
     * one-minute check.
     */
    private static long lastRequestTime = 0;
    /**
     * fetchADFailure allows one retry before it reports failure, then resets this count.
     */
    private static int retryCount = 0;
    /**
     * Set by loadAd and cleared on success or final failure, so a loadAd while a fetch or its
     * retry is pending gets onFrequency.
     */
    private static boolean isRequesting;
    public static final long ONE_MIN = 60 * 1000;

    private VideoAdListener mVideoAdListener;
    private VideoAdView mVideoAdView;
    private VideoADResponseImp mVideoADResponse;
    private Activity mActivity;
    private AdInfo mAdItemData;

    private boolean isPlaying;
    /**
     * Status passed to reportVideoADClick: 1 for "点击安装", 2 for "立即打开", 3 for "查看详情". It stays -1
     * until setADBtnStyle or openPopWindowClick picks a label.
     */
    private int mCurrentIconStatus = -1;
    /**
     * Set by onCompletion and cleared by startPlay; onResume uses it to remove a finished overlay
     * instead of resuming.
     */
    private boolean isPlayCompleted = false;
    private boolean isDeeplink;

    private String textLabel = "";
    /**
     * Chooses between the confirm dialog and an immediate click at completion; recomputed on each
     * successful load.
     */
    private Boolean isShowPopWindowConfirm = true;

    /**
     * 视频广告位构造函数
     *
     * @param context        : 上下文信息
     * @param posId          : 广告位id
     * @param videoAdListener: 广告状态回调
     */
    public VideoAD(Context context, String posId, VideoAdListener videoAdListener) {
        // A missing config, a frozen app, or an absent or frozen placement each give onAdFailed
        // here, but the object is still created.
        super(context, posId);
        this.mVideoAdListener = videoAdListener;
        SdkConfig config = ConfigManager.getInstance().getConfig();
        if (config == null || config.status == AdStatus.FROZEN) {
            this.mVideoAdListener.onAdFailed("init not finish or app is frozen");
        } else {
            SdkConfig.PositionConfig posInfo = config.positionMap.get(posId);
            if (posInfo == null || posInfo.status == AdStatus.FROZEN) {
                this.mVideoAdListener.onAdFailed("this pos is frozen or not available");
            }
        }
    }

    /**
     * 视频广告位对外请求接口
     */
    public void loadAd() {
        int code = NetworkUtil.getNetworkType(mContext);
        // Only network types 4 and 100 go on to a request; any other code gets onNetError.
        if (code != 4 && code != 100) {
            mVideoAdListener.onNetError("not fit net");
        } else if (System.currentTimeMillis() - lastRequestTime < ONE_MIN || isRequesting) {
            mVideoAdListener.onFrequency();
        } else {
            isRequesting = true;
            fetchAD();
        }
    }

    /**
     * 异步请求成功，解析下发广告回调
     *
     * @param adItems
     */
    @Override
    protected void fetchADSuccess(List<AdInfo> adItems) {
        isRequesting = false;
        // A null or empty list clears the in-flight flag but fires no callback and leaves the
        // throttle time unchanged.
        if (adItems != null && adItems.size() > 0) {//有广告返回
            // Only the first ad is used. It replaces any earlier response, so later player
            // callbacks refer to it.
            mAdItemData = adItems.get(0);
            reportADRequestSuccess(mAdItemData, 1);
            reportAdThirdPartyEvent(mAdItemData, ThirdPartyEvent.AdEventType.LOADED);
            mVideoADResponse = new VideoADResponseImp(mAdItemData);
            mVideoAdListener.onAdLoad(mVideoADResponse);
            lastRequestTime = System.currentTimeMillis();
            retryCount = 0;
            if (null != mAdItemData.getPlayEndInteraction()) {
                // The dialog is used when the end interaction type is 2 or when no end interaction
                // is given.
                isShowPopWindowConfirm = mAdItemData.getPlayEndInteraction().getType() == 2;
            } else {
                isShowPopWindowConfirm = true;
            }
            VADLog.d(TAG, "get playEndInteraction: is" + isShowPopWindowConfirm);
        }
    }

    /**
     * 异步请求失败，请求失败处理逻辑
     *
     * @param error 异步回调错误类型
     */
    @Override
    protected void fetchADFailure(AdError error) {
        reportADRequestFailed(error);
        // Example: the first failure, with retryCount 0, refetches and sets the count to 1 while
        // isRequesting stays true. A second failure clears the flag, starts the one-minute
        // throttle, resets the count and calls onAdFailed.
        if (retryCount < 1) {
            fetchAD();
            retryCount++;
        } else {
            isRequesting = false;
            lastRequestTime = System.currentTimeMillis();
            retryCount = 0;
            mVideoAdListener.onAdFailed(error.toString());
        }
    }

    /**
     * VideoADResponse 对象
     */
    private class VideoADResponseImp implements VideoADResponse {
        /**
         * Per-response flags. isExposed sends the show reports once, isClicked sends the
         * third-party click once, and isPlayed lets playVideoAD start playback once.
         */
        private AdInfo adItemData;
        private VideoMaterial video;
        private boolean isExposed;
        private boolean isClicked;
        private boolean isPlayed;

        public VideoADResponseImp(AdInfo adItemData) {
            this.adItemData = adItemData;
            this.video = adItemData.getVideoMaterial();

        }

        @Override
        public String getVideoUrl() {
            if (video != null) {
                return this.video.getVideoUrl();
            }
            return null;
        }

        @Override
        public void playVideoAD(Activity activity) {
            mActivity = activity;
            VADLog.d(TAG, "isPlayed:" + isPlayed);
            // Plays only if video exists, no overlay of this VideoAD is on screen, and this
            // response never played. A second call is ignored even after the overlay closes.
            if (video != null && !isPlaying && !isPlayed) {
                isPlayed = true;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // Points the hardware volume keys at the music stream during the ad.
                activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                mVideoAdView = new VideoAdView(mContext);
                mVideoAdView.setVideoPlayerListener(VideoAD.this);
                mVideoAdView.setLayoutParams(params);
                mVideoAdView.setClickable(true);
                setADBtnStyle();
                // With match-parent size inside the decor view, the overlay covers the whole
                // window.
                ViewGroup contentGroup = (ViewGroup) activity.getWindow().getDecorView();
                contentGroup.addView(mVideoAdView);
                startPlay();
            }
        }
    }

    /**
     * 播放广告视频
     */
    private void startPlay() {
        String videoPlayMode = KeyConstant.VIDEO_IN_STREAM;
        // Reads the URL from mVideoADResponse, so a successful load must come first. Playback
        // always uses the stream mode.
        String videoUrl = mVideoADResponse.getVideoUrl();
        isPlaying = true;
        isPlayCompleted = false;
        if (mVideoAdView != null) {
            mVideoAdView.setVideoParams(videoUrl, videoPlayMode, false);
        }
    }

    /**
     * 获取广告类型，返回视频广告类型为9
     *
     * @return
     */
    @Override
    protected int getAdType() {
        return 9;
    }

    /**
     * 获取上报广告类型，返回视频广告类型为9
     *
     * @return
     */
    @Override
    protected String getReportAdType() {
        return "9";
    }

    @Override
    public void onStart(int type) {
        if (mVideoAdListener != null) {
            mVideoAdListener.onVideoStart();
        }
        // Only type 0 sends the start-play third-party event and start report; other types reach
        // only the listener.
        if (type == 0) {
            /**
             * 上报第三方关键点  startPlay
             * */
            reportAdThirdPartyEvent(mAdItemData, ThirdPartyEvent.AdEventType.STARTPLAY);
            reportVideoStartPlay(mAdItemData);
        }
    }

    @Override
    public void onCompletion(int playTime) {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        if (mVideoAdListener != null) {
            // Show, play-end and play-time reports are sent once per response, on its first
            // completion.
            if (!mVideoADResponse.isExposed) {
                mVideoADResponse.isExposed = true;
                reportADShow(mAdItemData);
                reportAdThirdPartyEvent(mAdItemData, ThirdPartyEvent.AdEventType.SHOW);
                /**
                 * 上报第三方关键点  playEnd
                 * */
                reportAdThirdPartyEvent(mAdItemData, ThirdPartyEvent.AdEventType.PLAYEND);
                //对总体视频播放情况进行上报
                reportVideoPlay(mAdItemData, playTime);
            }
            isPlayCompleted = true;
            mVideoAdListener.onVideoCompletion();

            // Follow-up needs the activity set by playVideoAD. The whole block, including
            // onVideoCompletion, is skipped when the listener is null.
            if (mActivity != null) {
                VADLog.e(TAG, "ShowPopWindow:" + isShowPopWindowConfirm);
                // With no link URL, the dialog opens when the confirm flag is set, the deal type
                // is not 1, or a status-1 deep link exists. Otherwise the click is reported with
                // source 3 and handled at once. A non-empty link URL goes straight to
                // ClickHandler.
                if (TextUtils.isEmpty(mAdItemData.getLinkUrl())) {
                    AdDeepLink adDeepLink = mAdItemData.getDeepLink();
                    if (isShowPopWindowConfirm || mAdItemData.getDealType() != 1 || (adDeepLink != null && 1 == adDeepLink.getStatus())) {
                        openPopWindowClick(mAdItemData);
                    } else {
                        reportVideoADClick(mAdItemData, mCurrentIconStatus, 3);
                        reportAdThirdPartyEvent(mAdItemData, ThirdPartyEvent.AdEventType.CLICK);
                        dealClick(mAdItemData, true);
                    }
                } else {
                    ClickHandler.handleClick(mContext, mAdItemData, false);
                }
            }
        }
    }

    private void openPopWindowClick(AdInfo adItemData) {
        AdDeepLink adDeepLink = adItemData.getDeepLink();
        isDeeplink = null != adDeepLink && 1 == adDeepLink.getStatus();
        // App ads: installed with a status-1 deep link gives 3, installed without one gives 2, not
        // installed gives 1. Non-app ads get 3. This overwrites the status set by setADBtnStyle.
        if (adItemData.isAppAd()) {
            boolean isInstalled = ClickHandler.isAppInstalled(mActivity, adItemData.getAppInfo().getPackageName());
            if (isInstalled) {
                if (isDeeplink) {
                    textLabel = "查看详情";
                    mCurrentIconStatus = 3;
                } else {
                    textLabel = "立即打开";
                    mCurrentIconStatus = 2;
                }
            } else {
                textLabel = "点击安装";
                mCurrentIconStatus = 1;
            }
        } else {
            textLabel = "查看详情";
            mCurrentIconStatus = 3;
        }
        // Needs mVideoAdView, so playVideoAD must have run. Closing the dialog does nothing.
        mVideoAdView.showRewardDialog(textLabel, new DialogButtonListener() {
            @Override
            public void continueButton() {
                // The continue button reports the click with source 4 before it handles the click.
                reportVideoADClick(adItemData, mCurrentIconStatus, 4);
                reportAdThirdPartyEvent(adItemData, ThirdPartyEvent.AdEventType.CLICK);
                dealClick(adItemData, true);
            }

            @Override
            public void closeButton() {

            }
        });

    }

    @Override
    public void onClose(int playTime) {
        removeVideoView();
        // Play time is reported here apart from any report already sent by onCompletion.
        reportVideoPlay(mAdItemData, playTime);
        reportADClosed(mAdItemData, 1);
        mVideoAdListener.onVideoClose(playTime);
    }

    @Override
    public void onCloseWhenFinish() {
        removeVideoView();
        if (mVideoAdListener != null) {
            mVideoAdListener.onVideoCloseAfterComplete();
        }
    }

    @Override
    public void onError(String error) {
        mVideoAdListener.onVideoError(error);
        // The view stays attached; onErrorClickClose removes it.
        reportADShowFailed(mAdItemData, 1);
    }

    @Override
    public void onErrorClickClose() {
        removeVideoView();
    }

    @Override
    public void onADBtnClick(int x, int y) {
        // Without an activity the click is ignored. The third-party click with coordinates is sent
        // once per response, while the source-1 click report and dealClick run on every press.
        if (mActivity != null) {
            if (mVideoADResponse != null) {
                if (!mVideoADResponse.isClicked) {
                    mVideoADResponse.isClicked = true;
                    reportAdThirdPartyEvent(mAdItemData, ThirdPartyEvent.AdEventType.CLICK, x, y);
                }
                reportVideoADClick(mAdItemData, mCurrentIconStatus, 1);
            }
            dealClick(mAdItemData, true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState, ActivityBridge bridge) {
    }

    @Override
    public void onPause() {
        if (mVideoAdView != null) {
            mVideoAdView.pauseVideo();
        }
    }

    @Override
    public void onResume() {
        // After completion, coming back to the activity removes the overlay instead of resuming.
        if (isPlayCompleted) {
            removeVideoView();
        } else {
            if (mVideoAdView != null) {
                mVideoAdView.resumeVideo();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed while the ad plays, and is swallowed if the reward dialog is showing.
        // False lets the host handle it.
        if (mVideoAdView != null && isPlaying) {
            if (!mVideoAdView.isRewardDialogShowing()) {
                mVideoAdView.handleBackPress();
            }
            return true;
        }
        return false;
    }

    /**
     * 移除视频播放层
     */
    protected void removeVideoView() {
        // Does nothing before playVideoAD sets the activity. Clearing isPlaying allows a newer
        // response to play.
        if (mActivity != null) {
            ViewGroup contentGroup = (ViewGroup) mActivity.getWindow().getDecorView();
            contentGroup.removeView(mVideoAdView);
            isPlaying = false;
        }
    }

    // 为视频播放层广告按钮设置样式
    private void setADBtnStyle() {
        // Deal type 1 always gets "查看详情" and status 3. With no app info, no label is set and the
        // status keeps its earlier value, -1 if nothing set it.
        if (mAdItemData.getDealType() == 1)
        {
            mVideoAdView.setADBtnViewText("查看详情");
            mCurrentIconStatus = 3;
        } else {
            AdAppInfo appInfo = mAdItemData.getAppInfo();
            if (null != appInfo) {
                boolean isInstalled = ClickHandler.isAppInstalled(mContext, appInfo.getPackageName());
                if (isInstalled) {
                    //判断是否深度链接
                    AdDeepLink adDeepLink = mAdItemData.getDeepLink();
                    if (null != adDeepLink && 1 == adDeepLink.getStatus()) {
                        mVideoAdView.setADBtnViewText("查看详情");
                        mCurrentIconStatus = 3;
                    } else {
                        //已安装，直接打开
                        mVideoAdView.setADBtnViewText("立即打开");
                        mCurrentIconStatus = 2;
                    }
                } else {
                    mVideoAdView.setADBtnViewText("点击安装");
                    mCurrentIconStatus = 1;
                }
            }
        }
    }
}
