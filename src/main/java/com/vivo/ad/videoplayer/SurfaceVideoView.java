/*
 * Plays one video URI into a SurfaceView inside this layout using a platform MediaPlayer, which is
 * opened only once both a URI and a live surface holder exist. playState records where the player
 * actually is, and targetState records what callers last asked for. As a result, start, seekTo and
 * pause calls made before preparation are remembered and applied later by the prepared and surface
 * callbacks. A seek requested too early waits in seekPosition. Losing the surface releases the
 * player, and resume reopens it at pausedPosition. Once the video size is known, the surface is
 * resized against the parent, and a spinner covers preparation.
 */
package com.vivo.ad.videoplayer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.vivo.mobilead.util.VADLog;

public class SurfaceVideoView extends BaseVideoView {

    //播放错误状态
    private static final int STATE_ERROR = -1;
    //播放空闲状态
    private static final int STATE_IDLE = 0;
    //播放准备中状态
    private static final int STATE_PREPARING = 1;
    //播放准备完成状态
    private static final int STATE_PREPARED = 2;
    //播放中状态
    private static final int STATE_PLAYING = 3;
    //播放暂停中状态
    private static final int STATE_PAUSED = 4;
    //播放完成状态
    private static final int STATE_COMPLETE = 5;


    /**
     * Null whenever no player is open: openMediaPlayer creates it and releasePlayer nulls it, so
     * every use goes through isPlayable or a null check.
     */
    protected MediaPlayer mediaPlayer;
    private Context appContext;
    private SurfaceView surfaceView;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; openMediaPlayer does nothing while
     * this is null.
     */
    private SurfaceHolder surfaceHolder;

    private View loadingView;
    private VideoPlayCallback callback;

    /**
     * Last size reported by surfaceChanged; the prepared callback starts playback only when this
     * equals the video size.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    private int videoWidth;
    private int videoHeight;
    /**
     * Position in milliseconds requested while the player was not playable; seekTo applies it and
     * resets it to 0 once prepared. Zero means no pending seek, so a pending seek to 0 is never
     * replayed.
     */
    private int seekPosition;
    /**
     * Recorded by pause; resume seeks the reopened player here after the surface was lost.
     */
    private int pausedPosition;

    /**
     * True from surfaceDestroyed until resume reopens the player.
     */
    private boolean surfaceLost;
    /**
     * playState is the player's actual state, while targetState is the caller's last request; a
     * start is carried out when preparation or the surface catches up.
     */
    private int playState = STATE_IDLE;
    private int targetState = STATE_IDLE;
    private Uri videoUri;

    public SurfaceVideoView(Context context) {
        this(context, null);
    }

    public SurfaceVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Keeps the application context, which the player, audio manager, orientation check and
     * spinner all use, then builds the child views.
     */
    public SurfaceVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        appContext = context.getApplicationContext();
        initView(context);
    }

    /**
     * Skipped in the layout editor preview. Adds a centred full-size SurfaceView and the hidden
     * spinner; the player itself is not opened until the surface exists and a path is set.
     */
    protected void initView(Context context) {
        if (isInEditMode()) {
            return;
        }

        setBackgroundColor(Color.BLACK);
        videoWidth = 0;
        videoHeight = 0;

        surfaceView = new SurfaceView(context);
        // Layers this surface above any regular SurfaceView in the window, yet still behind the
        // window's own content.
        surfaceView.setZOrderMediaOverlay(true);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        surfaceView.setLayoutParams(layoutParams);
        this.addView(surfaceView);

        SurfaceHolder holder = surfaceView.getHolder();
        // This callback drives the player's lifecycle: surface creation opens the player, a
        // matching size starts it, and destruction releases it.
        holder.addCallback(surfaceCallback);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        playState = STATE_IDLE;
        targetState = STATE_IDLE;

        initLoadingView();
    }

    /**
     * The spinner starts GONE; openMediaPlayer shows it while preparing and the prepared callback
     * hides it.
     */
    private void initLoadingView() {
        loadingView = new ProgressBar(appContext);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView.setLayoutParams(params);
        loadingView.setVisibility(View.GONE);
        this.addView(loadingView);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a width change at unchanged height refits, e.g. 1080x600 to 720x600. The posted
        // updateVideoSize refits again on a later main-loop pass, after the parent has its new
        // size.
        if (h == oldh && w != oldw) {
            refreshLayout();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    updateVideoSize();
                }
            });
        }
    }

    @Override
    public void setVideoPath(String path) {
        videoUri = Uri.parse(path);
        seekPosition = 0;
        openMediaPlayer();
        requestLayout();
        invalidate();
    }

    /**
     * Marks the player prepared, notifies the callback, fits the view and applies a pending seek,
     * then starts only if a start was requested. With a known video size it starts here only when
     * the surface already has that size, e.g. a 1280x720 video on a 1280x720 surface. Otherwise,
     * setFixedSize resizes the surface and surfaceChanged starts playback.
     */
    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            hideLoading();
            playState = STATE_PREPARED;
            if (callback != null) {
                callback.onVideoPrepared();
            }

            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            updateVideoSize();

            if (seekPosition != 0) {
                seekTo(seekPosition);
            }

            if (videoWidth != 0 && videoHeight != 0) {
                surfaceView.getHolder().setFixedSize(videoWidth, videoHeight);
                if (surfaceWidth == videoWidth && surfaceHeight == videoHeight) {
                    if (targetState == STATE_PLAYING) {
                        start();
                    }
                }
            } else {
                // A zero width or height means the size is unknown, so the surface size check is
                // skipped.
                if (targetState == STATE_PLAYING) {
                    start();
                }
            }
        }
    };

    /**
     * Both states become complete; isPlayable still treats the player as usable afterwards.
     */
    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            playState = STATE_COMPLETE;
            targetState = STATE_COMPLETE;
            if (callback != null) {
                callback.onVideoCompletion();
            }
        }
    };

    MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returning true keeps MediaPlayer from calling the completion listener after an
            // error. The callback is told once; a failure in openMediaPlayer has told it already.
            if (callback != null && playState != STATE_ERROR) {
                callback.onVideoError(what, extra, null);
            }
            playState = STATE_ERROR;
            targetState = STATE_ERROR;
            return true;
        }
    };

    /**
     * Consumes every info event without acting on it.
     */
    MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            return true;
        }
    };

    /**
     * During playback, a new size fixes the surface buffer to it and relayouts; zero sizes are
     * ignored.
     */
    MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            videoWidth = width;
            videoHeight = height;
            if (videoWidth != 0 && videoHeight != 0) {
                surfaceView.getHolder().setFixedSize(videoWidth, videoHeight);
                surfaceView.requestLayout();
            }
        }
    };

    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The holder must be stored before opening, because openMediaPlayer attaches it as the
            // display.
            surfaceHolder = holder;
            openMediaPlayer();
        }

        // Records the surface size and starts playback when a start is pending and the surface now
        // matches the video size, which is the case the prepared callback deferred. A pending seek
        // is applied first.
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            surfaceWidth = w;
            surfaceHeight = h;
            boolean isValidState = (targetState == STATE_PLAYING);
            boolean hasValidSize = (videoWidth == w && videoHeight == h);

            if (mediaPlayer != null && isValidState && hasValidSize) {
                if (seekPosition != 0) {
                    seekTo(seekPosition);
                }
                start();
            }

            // Posted so the refit runs after the current layout pass.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    updateVideoSize();
                }
            });
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            surfaceHolder = null;
            surfaceLost = true;
            releasePlayer(true);
        }
    };

    /**
     * Needs both a URI and a holder, so whichever of setVideoPath and surfaceCreated comes second
     * opens the player. A previous player is released without clearing targetState, so an earlier
     * start request still applies after preparation.
     */
    private void openMediaPlayer() {
        if (videoUri == null || surfaceHolder == null) {
            return;
        }

        releasePlayer(false);

        AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        // Takes audio focus without a listener; releasePlayer abandons it.
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setDataSource(appContext, videoUri);
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            // Preparation is asynchronous; the listeners set above report the outcome later.
            mediaPlayer.prepareAsync();
            playState = STATE_PREPARING;
            showLoading();
        } catch (Exception e) {
            e.printStackTrace();
            playState = STATE_ERROR;
            targetState = STATE_ERROR;
            if (callback != null) {
                callback.onVideoError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0, e.getMessage());
            }
            errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Detaches every listener before reset and release, so no late callback from the old player
     * reaches this view. clearTargetState is true only on surface loss. With no player it does
     * nothing, not even abandon focus.
     */
    private void releasePlayer(boolean clearTargetState) {
        if (mediaPlayer != null) {
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnVideoSizeChangedListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnInfoListener(null);
            mediaPlayer.setOnBufferingUpdateListener(null);
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            playState = STATE_IDLE;
            if (clearTargetState) {
                targetState = STATE_IDLE;
            }
            AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(null);
        }
    }

    @Override
    public void setVideoPlayCallBack(VideoPlayCallback callback) {
        this.callback = callback;
    }

    /**
     * Refits only while a prepared player exists, because the video size is unknown before that.
     */
    @Override
    public void refreshLayout() {
        if (!isPlayable()) {
            return;
        }
        updateVideoSize();
    }

    /**
     * After surface loss it asks openMediaPlayer to reopen the player, which waits for
     * surfaceCreated if the surface is not back. The new player is not yet playable, so seekTo
     * parks pausedPosition and the prepared callback applies it. start always runs, so playback
     * begins now or after preparation.
     */
    @Override
    public void resume() {
        if (surfaceLost) {
            surfaceLost = false;
            openMediaPlayer();
            VADLog.v("MeidaPlayerView", "RESUME  mCurrentPosition: " + pausedPosition);
            seekTo(pausedPosition);
        }
        if (resumeListener != null) {
            resumeListener.onResume();
        }
        start();
    }

    /**
     * Seeks at once when playable and clears any pending seek; otherwise it stores the position
     * for the prepared or surfaceChanged callbacks.
     */
    public void seekTo(int position) {
        if (isPlayable()) {
            mediaPlayer.seekTo(position);
            seekPosition = 0;
        } else {
            seekPosition = position;
        }
    }

    /**
     * Records the request in targetState even when not ready; that is how a start made before
     * preparation takes effect later.
     */
    @Override
    public void start() {
        if (isPlayable()) {
            mediaPlayer.start();
            // The callbacks fire on every move into playing, including after a pause, but not on a
            // repeated start while already playing.
            if (callback != null && playState != STATE_PLAYING) {
                callback.onVideoStart();
                callback.onVideoPlaying();
            }
            playState = STATE_PLAYING;
        }
        targetState = STATE_PLAYING;
    }

    /**
     * True from preparation onward: prepared, playing, paused or complete.
     */
    private boolean isPlayable() {
        return mediaPlayer != null
                && playState != STATE_ERROR
                && playState != STATE_IDLE
                && playState != STATE_PREPARING;
    }

    /**
     * Saves the position for resume, and records the paused target even if not playable so that
     * the prepared callback will not auto-start.
     */
    @Override
    public void pause() {
        if (isPlayable()) {
            VADLog.v("", "PAUSE  mCurrentPosition: " + getCurrentPosition());
            pausedPosition = getCurrentPosition();
            mediaPlayer.pause();
            playState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    /**
     * Returns 0 before preparation, after release and after an error; getDuration below does the
     * same.
     */
    @Override
    public int getCurrentPosition() {
        if (isPlayable()) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public void release() {
        releasePlayer(false);
    }


    @Override
    public int getDuration() {
        if (isPlayable()) {
            return mediaPlayer.getDuration();
        } else {
            return 0;
        }
    }

    /**
     * Fits against the parent's current size rather than this view's; does nothing until the video
     * size is known or while detached.
     */
    private void updateVideoSize() {
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }
        View parent = (View) getParent();
        if (parent != null) {
            int parentWidth = parent.getWidth();
            int parentHeight = parent.getHeight();
            setViewSize(parentWidth, parentHeight);
        }
    }

    /**
     * Letterboxes only when the video's orientation disagrees with the screen's; otherwise the
     * surface fills the parent. Example: a 1920x1080 video (ratio 1.78) in a 1080x1920 portrait
     * parent (ratio 0.56) is wider, so width stays 1080 and height becomes 1080/1.78, about 607. A
     * square video never letterboxes.
     */
    private void setViewSize(int parentWidth, int parentHeight) {
        int layoutWidth = parentWidth;
        int layoutHeight = parentHeight;


        float videoAspectRatio = videoWidth / (float) videoHeight;

        boolean landscape = false;
        if ((videoAspectRatio) > 1.0f &&
                appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
        ) {
            landscape = true;

        }
        if ((videoAspectRatio) < 1.0f &&
                appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
        ) {
            landscape = true;
        }
        if (landscape) {
            float parentAspectRatio = parentWidth / (float) parentHeight;

            if (videoAspectRatio > parentAspectRatio) {
                layoutWidth = parentWidth;
                layoutHeight = (int) (layoutWidth / videoAspectRatio);
            } else {
                layoutHeight = parentHeight;
                layoutWidth = (int) (layoutHeight * videoAspectRatio);
            }
        }

        ViewGroup.LayoutParams surfaceLayoutParams = surfaceView.getLayoutParams();
        // Params are rewritten only on change, so repeated refits do not request layout each time.
        if (surfaceLayoutParams.width != layoutWidth || surfaceLayoutParams.height != layoutHeight) {
            surfaceLayoutParams.width = layoutWidth;
            surfaceLayoutParams.height = layoutHeight;
            surfaceView.setLayoutParams(surfaceLayoutParams);
            requestLayout();
        }
    }

    /**
     * Called from the prepared callback, once frames can be rendered.
     */
    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        surfaceView.setBackgroundColor(Color.TRANSPARENT);
    }
}
