/*
 * Wraps a player view with ad controls (a label, a mute toggle, a countdown close button and an
 * action button) and turns its playback callbacks into VideoPlayerListener events. Callbacks and
 * public calls become messages on a main-looper handler, so pause, resume, close, completion and
 * error run in order on the main thread. While playing, a runnable posts a progress message every
 * second. Each message updates the countdown and decides when the close button appears: after a
 * timeout if the duration is still unknown, or past a configured percentage. The close
 * confirmation and the reward dialog share one dialog field and block each other.
 */
package com.vivo.ad.videoplayer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.ad.video.config.ColorConstant;
import com.vivo.ad.video.config.KeyConstant;
import com.vivo.mobilead.listener.DialogButtonListener;
import com.vivo.mobilead.manager.ConfigManager;
import com.vivo.mobilead.util.DensityUtil;
import com.vivo.mobilead.util.DrawableUtil;
import com.vivo.mobilead.util.VADLog;
import com.vivo.mobilead.util.ViewIdUtil;

import java.util.Timer;

public class VideoAdView extends RelativeLayout implements VideoPlayCallback {
    /**
     * Handler codes. INIT carries the position in arg1. PROGRESS carries the position in arg1 and
     * ticker time in arg2, in milliseconds. CLOSE carries the played time in arg1, and ERROR
     * carries a string in obj.
     */
    private static final int MSG_MEDIAPLAYER_INIT = 0;
    private static final int MSG_MEDIAPLAYER_START = 1;
    private static final int MSG_MEDIAPLAYER_PROGRESS = 2;
    private static final int MSG_MEDIAPLAYER_PAUSE = 3;
    private static final int MSG_MEDIAPLAYER_RESUME = 4;
    private static final int MSG_MEDIAPLAYER_CLOSE = 5;
    private static final int MSG_MEDIAPLAYER_COMPLETION = 6;
    private static final int MSG_MEDIAPLAYER_ERROR = 7;
    private static final int MSG_MEDIAPLAYER_SHOW_CLOSEBTN = 8;
    private static final int MSG_MEDIAPLAYER_NEED_FINISH = 9;

    /**
     * Chosen in initViews; every control is added as its child, not as a child of this layout.
     */
    private BaseVideoView mVideoView;
    private CloseButtonView mCloseView;
    /**
     * Starts false, meaning muted; onVideoPrepared applies it to each prepared
     * MediaPlayerVideoView.
     */
    private boolean mVolumeOn = false;
    private CtrlVolView mCtrlVolView;
    private TextView mTextAdFlag;
    private ActionButtonView mADBtnView;
    /**
     * Holds whichever dialog is currently shown, the close confirmation or the reward dialog.
     */
    private ConfirmDialogView mConfirmView;
    private VideoPlayerListener mPlayerListener;

    public BaseVideoView getmVideoView() {
        return mVideoView;
    }

    public CloseButtonView getmCloseView() {
        return mCloseView;
    }

    private int mIconSize;
    private int mDialogWidth;
    private int mDialogHeight;
    /**
     * True while the close confirmation is open; a resume arriving then is followed at once by a
     * pause.
     */
    private boolean mConfirmClose = false;
    /**
     * When true, the close button shows as soon as controls appear, and closing skips the
     * confirmation.
     */
    private boolean mAutoClose = false;
    private boolean mCachedVideo = true;
    private Timer mTimer;
    /**
     * Duration in milliseconds read at prepare; it stays 0 until then, which the progress handler
     * takes as not prepared.
     */
    private int mDuration;
    /**
     * Grows by 1000 per progress tick and is never reset, so it measures how long the ticker has
     * run, not the video position.
     */
    private volatile int mPlayedMillis = 0;
    /**
     * Set only by errors whose extra code is 99; back press and close click then report
     * onErrorClickClose instead of closing.
     */
    private boolean mError = false;
    /**
     * Each dialog checks both this flag and mRewardDialogShowing, so at most one is open at a
     * time.
     */
    private boolean mCloseConfirmShowing = false;

    public boolean isRewardDialogShowing() {
        return mRewardDialogShowing;
    }

    //渲染完成后弹起关闭对话框是否显示
    private boolean mRewardDialogShowing = false;

    //有关闭按钮播放进度百分比配置,默认是80%
    private int mPlayPercentCloseBtn = ConfigManager.getInstance().getInt("KEY_PLAYPERCENTCLOSEBTN", 80);
    //配置秒关闭, 默认是5秒
    private int mCloseVideoBtn = ConfigManager.getInstance().getInt("KEY_VIDEOLOADCLOSEBTN", 5);
    /**
     * Removes any queued copy of itself so only one stays scheduled, sends the position and ticker
     * time, then reschedules one second later. onVideoPlaying starts it; pause, close, completion
     * and error remove it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(runnable);
            Message msg = handler.obtainMessage();
            msg.what = MSG_MEDIAPLAYER_PROGRESS;
            if (mVideoView == null) {
                msg.arg1 = 0;
            } else {
                msg.arg1 = mVideoView.getCurrentPosition();
            }
            // arg2 is read before the increment, so the first tick reports 0.
            msg.arg2 = mPlayedMillis;
            mPlayedMillis += 1000;
            handler.sendMessage(msg);
            handler.postDelayed(runnable, 1000);
        }
    };
    /**
     * Runs every branch on the main thread, whatever thread a callback or public call came from.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // After prepare, reveals every control and sets the countdown from the start
                // position.
                case MSG_MEDIAPLAYER_INIT:
                    showControls();
                    updateRemainingTime(msg.arg1);
                    break;
                case MSG_MEDIAPLAYER_START:
                    if (mPlayerListener != null) {
                        int currentPosition = 0;
                        if (mVideoView == null) {
                            currentPosition = 0;
                        } else {
                            currentPosition = mVideoView.getCurrentPosition();
                        }
                        mPlayerListener.onStart(currentPosition);
                    }
                    break;

                case MSG_MEDIAPLAYER_PROGRESS:

                    //加载一定时间后显示关闭按钮
                    if ((mDuration == 0) && (msg.arg2 > mCloseVideoBtn * 1000)) {
                        // With the default of 5 seconds and no duration yet, arg2 runs 0, 1000,
                        // ..., and 6000 is the first value above 5000, about six seconds after
                        // ticking began.
                        mCloseView.setVisibility(View.VISIBLE);
                        showCloseButton();
                    }

                    //如果播放未准备完成，不能获取播放进度；
                    if (mDuration == 0) {
                        break;
                    }

                    //一定进度后返回关闭按钮
                    float progress = (msg.arg1 + 1000) / (float) mDuration;
                    if (progress > (float) mPlayPercentCloseBtn / 100) {
                        showCloseButton();
                    }

                    updateRemainingTime(msg.arg1);
                    break;

                // Stops the ticker before pausing so the countdown freezes.
                case MSG_MEDIAPLAYER_PAUSE:
                    handler.removeCallbacks(runnable);
                    mVideoView.pause();
                    break;

                // While the close confirmation is open, a queued pause undoes this resume, so the
                // video stays paused behind the dialog.
                case MSG_MEDIAPLAYER_RESUME:
                    mVideoView.resume();
                    if (mConfirmClose) {
                        handler.sendEmptyMessage(MSG_MEDIAPLAYER_PAUSE);
                    }
                    break;

                // The player is released before the listener hears of the close.
                case MSG_MEDIAPLAYER_CLOSE:
                    handler.removeCallbacks(runnable);
                    mVideoView.release();
                    if (mPlayerListener != null) {
                        mPlayerListener.onClose(msg.arg1);
                    }
                    break;

                // Reports the duration as the played time; onVideoCompletion already removed the
                // ticker.
                case MSG_MEDIAPLAYER_COMPLETION:
                    mVideoView.release();
                    if (mPlayerListener != null) {
                        mPlayerListener.onCompletion(mDuration);
                    }
                    break;

                // Always makes the close button available so the user can leave after a failure.
                case MSG_MEDIAPLAYER_ERROR:
                    mCloseView.setVisibility(View.VISIBLE);
                    showCloseButton();
                    if (mPlayerListener != null) {
                        String error = (String) msg.obj;
                        mPlayerListener.onError(error);
                    }
                    break;

                case MSG_MEDIAPLAYER_SHOW_CLOSEBTN:
                    showCloseButton();
                    break;

                // Sent by the reward dialog's close button.
                case MSG_MEDIAPLAYER_NEED_FINISH:
                    if (mPlayerListener != null) {
                        mPlayerListener.onCloseWhenFinish();
                    }
                    break;
            }
        }
    };

    public VideoAdView(Context context) {
        this(context, null);
    }

    public VideoAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Sizes come first because initViews uses the icon size.
     */
    public VideoAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSizes();
        initViews();
    }

    private void initSizes() {
        mIconSize = DensityUtil.dp2px(getContext(), KeyConstant.VIEW_CONTROL_SIZE);
        mDialogWidth = DensityUtil.dp2px(getContext(), KeyConstant.VIEW_DIALOG_WIDTH);
        mDialogHeight = DensityUtil.dp2px(getContext(), KeyConstant.VIEW_DIALOG_HEIGHT);
        mTimer = new Timer();
    }

    //初始化控件
    private void initViews() {
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);
        setBackgroundColor(Color.BLACK);

        //创建视频播放控件
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                // Only this type has its volume changed by the mute toggle and onVideoPrepared;
                // with the SurfaceVideoView fallback, toggling changes only the icon.
                mVideoView = new MediaPlayerVideoView(getContext().getApplicationContext());
            } catch (Exception e) {
                //创建 MediaPlayerVideoView 异常时改用 SurfaceVideoView
                mVideoView = new SurfaceVideoView(getContext().getApplicationContext());
            }
        } else {
            mVideoView = new SurfaceVideoView(getContext().getApplicationContext());
        }

        // This view receives the player's callbacks and turns them into handler messages.
        mVideoView.setVideoPlayCallBack(this);
        mVideoView.setLayoutParams(layoutParams);
        mVideoView.setId(ViewIdUtil.generateViewId());
        this.addView(mVideoView);
        int margin = DensityUtil.dp2px(getContext(), 15);

        mTextAdFlag = new TextView(getContext());
        mTextAdFlag.setTextColor(ColorConstant.getColor("#FFFFFF"));
        mTextAdFlag.setTextSize(16);
        mTextAdFlag.setText("广告");
        mTextAdFlag.setGravity(Gravity.CENTER);
        mTextAdFlag.setPadding(0, DensityUtil.dp2px(getContext(), 4), 0, DensityUtil.dp2px(getContext(), 8));
        LayoutParams labelLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelLayoutParams.addRule(ALIGN_PARENT_LEFT);
        labelLayoutParams.addRule(ALIGN_PARENT_TOP);
        labelLayoutParams.setMargins(margin, margin, 0, 0);
        mTextAdFlag.setLayoutParams(labelLayoutParams);
        mTextAdFlag.setVisibility(View.GONE);
        // Controls go inside the video view rather than this layout, so they sit over the video.
        mVideoView.addView(mTextAdFlag);

        //创建静音按钮
        LayoutParams volLayoutParams = new LayoutParams(mIconSize, mIconSize);
        mCtrlVolView = new CtrlVolView(getContext());
        // Toggles between mute and full volume, showing the icon of the state being entered, then
        // flips mVolumeOn.
        mCtrlVolView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                VADLog.e("md", "volumeOn=" + mVolumeOn);
                if (mVolumeOn) {
                    mCtrlVolView.setImageBitmap(DrawableUtil.getAssetBitmap(getContext(), KeyConstant.IMG_VIDEO_VIEW_MUTE));
                    if (mVideoView instanceof MediaPlayerVideoView) {
                        ((MediaPlayerVideoView) mVideoView).getPlayer().setVolume(0.f);
                    }
                } else {
                    mCtrlVolView.setImageBitmap(DrawableUtil.getAssetBitmap(getContext(), KeyConstant.IMG_VIDEO_VIEW_VOLUME_RESUME));
                    if (mVideoView instanceof MediaPlayerVideoView) {
                        ((MediaPlayerVideoView) mVideoView).getPlayer().setVolume(1.f);
                    }
                }
                mVolumeOn = !mVolumeOn;
            }
        });
        mCtrlVolView.setId(ViewIdUtil.generateViewId());
        volLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        volLayoutParams.addRule(ALIGN_PARENT_LEFT);
        volLayoutParams.setMargins(margin, 0, 0, margin);
        mCtrlVolView.setLayoutParams(volLayoutParams);
        mCtrlVolView.setVisibility(View.GONE);
        mVideoView.addView(mCtrlVolView);

        //创建关闭按钮
        LayoutParams closeLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mCloseView = new CloseButtonView(getContext());
        mCloseView.setId(ViewIdUtil.generateViewId());
        closeLayoutParams.addRule(ALIGN_PARENT_TOP);
        closeLayoutParams.addRule(ALIGN_PARENT_RIGHT);
        closeLayoutParams.setMargins(0, margin, margin, 0);
        mCloseView.setLayoutParams(closeLayoutParams);
        mCloseView.setVisibility(View.GONE);
        // The countdown view starts without its close button; showCloseButton enables it later.
        mCloseView.setShowCloseButton(false);
        mCloseView.setOnCloseClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClick();
            }
        });
        mVideoView.addView(mCloseView);

        mADBtnView = new ActionButtonView(getContext());
        mADBtnView.setId(ViewIdUtil.generateViewId());

        LayoutParams buttonLayoutParams = new LayoutParams(DensityUtil.dp2px(getContext(), 100), DensityUtil.dp2px(getContext(), 36));
        buttonLayoutParams.addRule(ALIGN_PARENT_RIGHT);
        buttonLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        buttonLayoutParams.setMargins(0, 0, margin, margin);
        mADBtnView.setLayoutParams(buttonLayoutParams);
        mADBtnView.setVisibility(GONE);
        // Forwards tap coordinates; setVideoPlayerListener must have been called before the button
        // is shown.
        mADBtnView.setOnAWClickListener(new ActionButtonView.OnAWClickListener() {
            @Override
            public void onClick(int x, int y) {
                mPlayerListener.onADBtnClick(x, y);
            }
        });

        mVideoView.addView(mADBtnView);
    }

    /**
     * Back press acts only after an error with extra 99 or in auto-close mode; otherwise it does
     * nothing, unlike onCloseClick, which opens the confirmation.
     */
    public void handleBackPress() {
        if (mError && mPlayerListener != null) {
            mPlayerListener.onErrorClickClose();
            return;
        }
        if (mAutoClose) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_MEDIAPLAYER_CLOSE;
            // Example: with mDuration 30000 and a current length of 12, arg1 is 30000 - 12000 =
            // 18000; the two other close senders compute it the same way.
            msg.arg1 = mDuration - mCloseView.getCurrentLength() * 1000;
            handler.sendMessage(msg);
        }
    }

    /**
     * Routes error and auto-close cases like back press; otherwise it pauses and opens the
     * confirmation, which then chooses between closing and resuming.
     */
    public void onCloseClick() {
        if (mError && mPlayerListener != null) {
            mPlayerListener.onErrorClickClose();
            return;
        }
        if (mAutoClose) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_MEDIAPLAYER_CLOSE;
            msg.arg1 = mDuration - mCloseView.getCurrentLength() * 1000;
            handler.sendMessage(msg);
        } else {
            // mCloseConfirmShowing stays true while the confirmation is open, so repeated clicks
            // neither stack dialogs nor pause again.
            if (!mCloseConfirmShowing) {
                handler.sendEmptyMessage(MSG_MEDIAPLAYER_PAUSE);
                showCloseConfirm();
            }
        }
    }

    @Override
    public void onVideoPrepared() {
        VADLog.d("MediaPlayer", "MediaPlayer onVideoPrepared: ");
        // Every prepared player, one reopened after surface loss too, gets the volume the icon shows.
        if (mVideoView instanceof MediaPlayerVideoView) {
            ((MediaPlayerVideoView) mVideoView).getPlayer().setVolume(mVolumeOn ? 1.f : 0.f);
        }
        Message msg = handler.obtainMessage();
        msg.what = MSG_MEDIAPLAYER_INIT;
        // Read now, while the player is prepared; the handler then reveals the controls and sets
        // the countdown from these values.
        mDuration = mVideoView.getDuration();
        msg.arg1 = mVideoView.getCurrentPosition();
        handler.sendMessage(msg);
    }

    @Override
    public void onVideoPlaying() {
        if(handler != null) {
            handler.post(runnable);
        }
    }

    @Override
    public void onVideoStart() {
        VADLog.d("MediaPlayer", "MediaPlayer onVideoStart: ");
        // The handler reads the position when it handles the message and passes it to onStart.
        handler.sendEmptyMessage(MSG_MEDIAPLAYER_START);
    }

    @Override
    public void onVideoCompletion() {
        VADLog.d("MediaPlayer", "MediaPlayer onVideoCompletion: ");
        // Removed here rather than in the handler, so no further tick is scheduled after
        // completion.
        handler.removeCallbacks(runnable);
        handler.sendEmptyMessage(MSG_MEDIAPLAYER_COMPLETION);
    }

    @Override
    public void onVideoError(int what, int extra, String msg) {
        VADLog.d("MediaPlayer", "MediaPlayer onError: what=" + what + ", extra=" + extra + ", msg=" + msg);
        handler.removeCallbacks(runnable);
        Message errorMsg = handler.obtainMessage();
        errorMsg.what = MSG_MEDIAPLAYER_ERROR;
        // Joins the parts as what:extra:msg, e.g. what 100, extra 0 and a null message give
        // 100:0:null.
        String error = what + ":" + extra + ":" + msg;
        errorMsg.obj = error;
        if (extra == 99) {
            mError = true;
        }
        handler.sendMessage(errorMsg);
    }

    //显示关闭视频提示
    public void showCloseConfirm() {
        if (mCloseConfirmShowing || mRewardDialogShowing) {
            return;
        }
        mCloseView.setEnabled(false);
        mCtrlVolView.setEnabled(false);
        mADBtnView.setEnabled(false);

        mConfirmClose = true;
        mConfirmView = new ConfirmDialogView(getContext());
        LayoutParams dialogParams = new LayoutParams(mDialogWidth, mDialogHeight);
        dialogParams.addRule(CENTER_IN_PARENT);
        mConfirmView.setText("现在关闭视频将无法获得奖励，确定关闭？");
        mConfirmView.setCloseButtonText("关闭视频");
        mConfirmView.setContinueButtonText("继续观看");
        mConfirmView.setCloseButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCloseConfirmShowing = false;
                mConfirmClose = false;
                sendCloseMessage();
            }
        });
        mConfirmView.setContinueButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mConfirmClose = false;
                mCloseConfirmShowing = false;
                removeView(mConfirmView);
                mCloseView.setEnabled(true);
                mCtrlVolView.setEnabled(true);
                mADBtnView.setEnabled(true);
                handler.sendEmptyMessage(MSG_MEDIAPLAYER_RESUME);
            }
        });
        addView(mConfirmView, dialogParams);
        mCloseConfirmShowing = true;
    }

    private void sendCloseMessage() {
        Message msg = handler.obtainMessage();
        msg.what = MSG_MEDIAPLAYER_CLOSE;
        msg.arg1 = mDuration - mCloseView.getCurrentLength() * 1000;
        handler.sendMessage(msg);
    }

    private void sendFinishMessage() {
        Message msg = handler.obtainMessage();
        msg.what = MSG_MEDIAPLAYER_NEED_FINISH;
        handler.sendMessage(msg);
    }

    /**
     * Lets the player refit its surface, since orientation feeds its size fitting.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mVideoView.refreshLayout();
    }

    /**
     * Resume and pause go through the handler, so they run in order with player callbacks on the
     * main thread.
     */
    public void resumeVideo() {
        handler.sendEmptyMessage(MSG_MEDIAPLAYER_RESUME);
    }

    public void pauseVideo() {
        handler.sendEmptyMessage(MSG_MEDIAPLAYER_PAUSE);
    }

    /**
     * cacheStatus must be non-null; mCachedVideo records whether it equals the cached marker, then
     * loading starts.
     */
    public void setVideoParams(String url, String cacheStatus, boolean autoClose) {
        mAutoClose = autoClose;
        mCachedVideo = cacheStatus.equals(KeyConstant.VIDEO_IN_CACHE);
        setVideoSource(url);
    }

    /**
     * Sets the path and requests start at once; the player view keeps the start as its target
     * until prepared. A null or empty source, or an exception while setting it, reports onError
     * and shows the close button, but only when a listener is set.
     */
    public void setVideoSource(String source) {
        try {
            if (source != null && !source.equals("")) {
                mVideoView.setVideoPath(source);
                mVideoView.start();
            } else if (mPlayerListener != null) {
                mPlayerListener.onError("video url null");
                //播放错误,显示关闭按钮
                mCloseView.setVisibility(View.VISIBLE);
                showCloseButton();
            }
        } catch (Exception e) {
            if (mPlayerListener != null) {
                mPlayerListener.onError(String.format("setVideoPath,error:%s", e.getMessage()));
                //播放错误,显示关闭按钮
                mCloseView.setVisibility(View.VISIBLE);
                showCloseButton();
            }
        }
    }

    public void setVideoPlayerListener(VideoPlayerListener listener) {
        mPlayerListener = listener;
    }

    /**
     * Integer division truncates: duration 30000 at position 23500 gives 6500/1000 = 6 seconds.
     */
    private void updateRemainingTime(int currentMillis) {
        int remainingSeconds = (mDuration - currentMillis) / 1000;
        mCloseView.setVideoLength(remainingSeconds);
    }

    /**
     * In auto-close mode the close button is shown together with the controls.
     */
    private void showControls() {
        mTextAdFlag.setVisibility(View.VISIBLE);
        mCtrlVolView.setVisibility(View.VISIBLE);
        mCloseView.setVisibility(View.VISIBLE);
        mADBtnView.setVisibility(View.VISIBLE);
        if (mAutoClose) {
            showCloseButton();
        }
    }

    //显示关闭按钮
    public void showCloseButton() {
        mCloseView.setShowCloseButton(true);
    }

    public void setADBtnViewText(String text) {
        mADBtnView.setText(text);
    }

    public CtrlVolView getCtrlVolView() {
        return mCtrlVolView;
    }

    /**
     * 激励视频完成后显示的提示框
     *
     * @param continualText 继续按钮的文字
     */
    public void showRewardDialog(String continualText, final DialogButtonListener clickListener) {
        if (mCloseConfirmShowing || mRewardDialogShowing) {
            return;
        }

        mCloseView.setEnabled(false);
        mCtrlVolView.setEnabled(false);
        mADBtnView.setEnabled(false);

        mConfirmView = new ConfirmDialogView(getContext());
        LayoutParams dialogParams = new LayoutParams(mDialogWidth, mDialogHeight);
        dialogParams.addRule(CENTER_IN_PARENT);
        mConfirmView.setText("视频观看完成是否继续");
        mConfirmView.setCloseButtonText("关闭视频");
        mConfirmView.setContinueButtonTextColor("#75E48E");
        mConfirmView.setContinueButtonText(continualText);
        mConfirmView.setCloseButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mRewardDialogShowing = false;
                sendFinishMessage();
                if (clickListener != null) {
                    clickListener.closeButton();
                }
            }
        });
        mConfirmView.setContinueButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mRewardDialogShowing = false;
                removeView(mConfirmView);
                mCloseView.setEnabled(true);
                mCtrlVolView.setEnabled(true);
                mADBtnView.setEnabled(true);
                if (clickListener != null) {
                    clickListener.continueButton();
                }
            }
        });
        addView(mConfirmView, dialogParams);
        mRewardDialogShowing = true;
    }

    public BaseVideoView getVideoView() {
        return mVideoView;
    }

    /**
     * Events come from the handler on the main thread, except that setVideoSource calls onError
     * directly on the caller's thread.
     */
    public interface VideoPlayerListener {
        void onStart(int currentPosition);

        /**
         * playTime is the duration read at prepare time.
         */
        void onCompletion(int playTime);

        /**
         * playTime is the duration minus the close view's current length times 1000.
         */
        void onClose(int playTime);

        /**
         * Sent when the reward dialog's close button is pressed.
         */
        void onCloseWhenFinish();

        void onError(String error);

        /**
         * Called on close click or back press after an error whose extra code is 99.
         */
        void onErrorClickClose();

        /**
         * Receives tap coordinates from the action button.
         */
        void onADBtnClick(int x, int y);
    }
}
