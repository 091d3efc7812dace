/*
 * Shared video player keys: play-mode strings, event codes, image asset names and layout numbers.
 */
package com.vivo.ad.video.config;

/**
 * “关键键名”类
 */
public class KeyConstant {
    //视频播放类型
    public static final String VIDEO_IN_STREAM = "videoInStream";
    /**
     * VideoAD.startPlay passes VIDEO_IN_STREAM; each mode is a distinct string.
     */
    public static final String VIDEO_IN_CACHE = "videoInCache";

    //监听事件
    public static final int KEY_VIDEO_PREPARED = 0;   //视频就绪
    /**
     * The codes run from 0 to 9 with one value each, so each code identifies a single player
     * event.
     */
    public static final int KEY_VIDEO_START = 1;      //视频开始播放
    public static final int KEY_VIDEO_PLAYING = 2;    //视频播放中
    public static final int KEY_VIDEO_PAUSE = 3;      //视频播放暂停
    public static final int KEY_VIDEO_RESUME = 4;     //视频播放恢复
    public static final int KEY_VIDEO_CLOSE = 5;      //视频播放关闭
    public static final int KEY_VIDEO_COMPLETION = 6; //视频播放完成
    public static final int KEY_VIDEO_ERROR = 7;      //视频播放失败
    public static final int KEY_VIEW_SHOW_VIDEO_CLOSE = 8;  //展示关闭广告提示框
    public static final int KEY_VIDEO_CLOSE_WHEN_FINISH = 9;  //视频播放完成点击关闭



    /**
     * Asset file names for the volume-resume and mute control images.
     */
    public static final String IMG_VIDEO_VIEW_VOLUME_RESUME = "afk_ctrl_vol_resume.png";
    public static final String IMG_VIDEO_VIEW_MUTE = "afk_ctrl_mute.png";

    public static final int VIEW_MARGIN = 30;
    public static final int VIEW_CONTROL_SIZE = 33;
    public static final int VIEW_DIALOG_WIDTH = 320;
    public static final int VIEW_DIALOG_HEIGHT = 165;

}
