package com.vivo.ad.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * A SurfaceVideoView that starts muted and hands out its MediaPlayer for the mute button.
 */
public class MediaPlayerVideoView extends SurfaceVideoView {

    public MediaPlayerVideoView(Context context) {
        super(context);
        // Each prepared player is muted before the original listener runs.
        final MediaPlayer.OnPreparedListener original = preparedListener;
        preparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setVolume(0f);
                original.onPrepared(mp);
            }
        };
    }

    /**
     * The current player, or null before a source is opened and after release.
     */
    public MediaPlayer getPlayer() {
        return mediaPlayer;
    }
}
