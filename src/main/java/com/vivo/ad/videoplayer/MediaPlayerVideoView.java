package com.vivo.ad.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * A SurfaceVideoView that hands out its MediaPlayer, so VideoAdView can set its volume.
 */
public class MediaPlayerVideoView extends SurfaceVideoView {

    public MediaPlayerVideoView(Context context) {
        super(context);
    }

    /**
     * The current player, or null before a source is opened and after release.
     */
    public MediaPlayer getPlayer() {
        return mediaPlayer;
    }
}
