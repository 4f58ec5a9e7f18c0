package com.tutk.Callback;

/**
 * Description: 视频尺寸变化监听器
 * Note: 当接收到视频分辨率变化时通知
 */
public interface VideoSizeChangedListener {
    /**
     * 当视频分辨率变化时调用
     * @param videoWidth 视频宽度
     * @param videoHeight 视频高度
     */
    void onVideoSizeChanged(int videoWidth, int videoHeight);
}
