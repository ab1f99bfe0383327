/*
 * Names the stages of a file download, and each stage's status string equals its constant name, so
 * getStatus() and name() return the same text.
 */
package com.dortavel.ipcbutlercommon.common.enums;

public enum FileDownloadStatus {

    /**
     * 下载等待
     */
    PENDING("PENDING"),

    /**
     * 下载中
     */
    DOWNLOADING("DOWNLOADING"),

    /**
     * 下载暂停
     */
    PAUSED("PAUSED"),

    /**
     * 下载完毕
     */
    COMPLETED("COMPLETED");

    private final String status;

    FileDownloadStatus(final String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
