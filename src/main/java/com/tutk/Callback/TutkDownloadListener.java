package com.tutk.Callback;

import com.dorrara.entity.DownloadMessageWrap;

/**
 * Description: 下载监听
 */
public interface TutkDownloadListener {
    /**
     * 下载数据回调
     */
    void onDownloadReceived(DownloadMessageWrap msg);
}
