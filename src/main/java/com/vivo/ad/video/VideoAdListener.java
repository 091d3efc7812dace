package com.vivo.ad.video;

/**
 * 视频广告位监听回调接口
 */
public interface VideoAdListener {
    /**
     * 广告加载结果成功时的回调
     *
     * @param videoADResponse: 广告信息类
     */
    public void onAdLoad(VideoADResponse videoADResponse);

    /**
     * 异步回调错误类回调接口
     *
     * @param msg：错误信息
     */
    public void onAdFailed(String msg);  // 重试之后还是没有广告, 或者发生了其它问题

    /**
     * 视频播放开始回调接口
     */
    public void onVideoStart();

    /**
     * 广告视频播放完毕回调接口
     */
    public void onVideoCompletion();

    /**
     * 广告视频播放关闭回调接口
     *
     * @param duration ：广告视频播放时长
     */
    public void onVideoClose(int duration);

    /**
     * 广告播放完毕后关闭视频的回调
     */
    public void onVideoCloseAfterComplete();

    /**
     * 视频播放出错回调接口
     *
     * @param msg：错误信息
     */
    public void onVideoError(String msg);

    /**
     * 请求频率限制报错回调接口
     */
    public void onFrequency();

    /**
     * 网络异常报错回调接口
     *
     * @param msg：错误信息
     */
    public void onNetError(String msg);
}
