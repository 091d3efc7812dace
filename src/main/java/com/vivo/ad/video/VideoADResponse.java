/*
 * Gives the caller the ad video's URL and a way to play it.
 */
package com.vivo.ad.video;

import android.app.Activity;

/**
 * 视频信息类，提供广告视频Url和视频播放相关接口
 */
public interface VideoADResponse {
    public String getVideoUrl();

    public void playVideoAD(Activity activity);

}
