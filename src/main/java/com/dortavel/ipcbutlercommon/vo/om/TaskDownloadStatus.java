package com.dortavel.ipcbutlercommon.vo.om;

/**
 * 任务下载状态
 */
enum TaskDownloadStatus {
    // 等待下载
    WAITING,
    // 下载中
    DOWNLOADING,
    // 下载完成
    COMPLETED
}
