package com.vivo.ad.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The player contract VideoAdView drives. Overlays are added to the player view itself.
 */
public abstract class BaseVideoView extends RelativeLayout {

    /**
     * Told on every resume, before playback starts again.
     */
    protected ResumeListener resumeListener;

    public BaseVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void setVideoPath(String path);

    public abstract void start();

    public abstract void pause();

    public abstract void resume();

    public abstract void release();

    public abstract int getCurrentPosition();

    public abstract int getDuration();

    public abstract void setVideoPlayCallBack(VideoPlayCallback callback);

    /**
     * Fits the video to the parent again, for example after a rotation.
     */
    public abstract void refreshLayout();

    public interface ResumeListener {
        void onResume();
    }
}
