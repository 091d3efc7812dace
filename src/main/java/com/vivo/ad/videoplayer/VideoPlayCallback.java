/*
 * Player-to-host notifications for preparation, start, playing, completion and errors.
 */
package com.vivo.ad.videoplayer;

public interface VideoPlayCallback {
    void onVideoPrepared();

    void onVideoStart();

    void onVideoCompletion();

    void onVideoError(int what, int extra, String msg);

    void onVideoPlaying();
}
