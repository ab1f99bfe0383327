/*
 * Tracks per-file download state in a static concurrent map keyed by the local File, shared
 * between the downloading thread and other callers. HttpService registers an entry before a
 * download, fills in the total size, adds bytes as they are written, records speed and removes the
 * entry when the download ends. Other code reads progress and speed and sets the pause and cancel
 * flags, which the download loop polls after every chunk. Each accessor looks the file up first
 * and returns a default (-1, 0 or false) or does nothing when the file is not registered, so calls
 * before registration or after cleanup have no effect.
 */
package com.dortavel.ipcbutlercommon.http;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownloadFileContext {

    private static final Logger log = LoggerFactory.getLogger(DownloadFileContext.class);

    /**
     * Bytes the download loop may read per one-second window; the default is 100 KiB, or 102400
     * bytes. It is shared by all downloads and read at every limit check.
     */
    private static long bandwidthLimit = 1024 * 100;

    /**
     * Takes the limit in KiB and stores it in bytes, so an argument of 200 gives 204800.
     */
    public static void setBandwidthLimit(long newBandwidthLimit) {
        bandwidthLimit = newBandwidthLimit * 1024;
    }

    /**
     * 下载文件进度信息
     */
    private static final Map<File, DownloadFileInfo> downloadInfoMap = new ConcurrentHashMap<>();

    /**
     * Registers the file with the counter at zero and both flags cleared, replacing any entry
     * under an equal File. fileSize may be 0 when the size is unknown; updateDownloadInfo fills it
     * in later.
     */
    protected static void addDownloadInfo(File localFile, long fileSize) {
        downloadInfoMap.put(localFile, DownloadFileInfo.builder()
                .totalSize(fileSize)
                .downloadSize(new AtomicLong(0))
                .isPaused(false)
                .isCanceled(false)
                .build());
    }

    /**
     * Sets the total only while it is still 0, so a non-zero size given at registration wins over
     * the size later parsed from response headers, and later attempts cannot change it.
     */
    protected static void updateDownloadInfo(File localFile, long fileSize) {
        DownloadFileInfo fileInfo = downloadInfoMap.get(localFile);
        if (Objects.isNull(fileInfo)) {
            return;
        }

        // 文件大小已经设置了，那么就不再次设置
        if (fileInfo.getTotalSize() != 0) {
            return;
        }
        fileInfo.setTotalSize(fileSize);
    }

    /**
     * Adds one written chunk's byte count to the shared counter. Any failure is logged rather than
     * thrown, so it cannot abort the write loop that calls this once per buffer.
     */
    protected static void updateDownloadFileProgress(File localFile, long downloadSize) {
        try {
            // 不在管控的文件列表中
            DownloadFileInfo fileInfo = downloadInfoMap.get(localFile);
            if (Objects.isNull(fileInfo)) {
                return;
            }

            AtomicLong atomicLong = fileInfo.getDownloadSize();
            atomicLong.addAndGet(downloadSize);
        } catch (Exception e) {
            log.error("updateDownloadFileProgress error", e);
        }
    }

    /**
     * Zeroes the counters on the entry object before removing it, so a reader that fetched the
     * entry just before removal sees a total of 0 and gets progress 0 rather than a stale
     * fraction.
     */
    protected static void cleanDownloadInfo(File localFile) {
        DownloadFileInfo fileInfo = downloadInfoMap.get(localFile);
        if (Objects.isNull(fileInfo)) {
            return;
        }

        // 先将 totalsize 和 downloadSize 置零，再移除
        fileInfo.setTotalSize(0);
        fileInfo.getDownloadSize().set(0);

        downloadInfoMap.remove(localFile);
    }

    /**
     * Returns -1 for an unregistered file and 0 while the total is unknown; otherwise returns
     * downloaded divided by total, truncated to two decimals. For example, 512 of 1024 bytes gives
     * 0.50 and 1023 of 1024 gives 0.99, so 1.0 needs the counter to reach the total.
     */
    public static Double getDownloadFileProgress(File localFile) {
        log.error("==============------========downloadInfoMap:{}", downloadInfoMap);
        // 不在管控的文件列表中
        DownloadFileInfo fileInfo = downloadInfoMap.get(localFile);
        if (Objects.isNull(fileInfo)) {
            return -1d;
        }

        if (fileInfo.getTotalSize() == 0) {
            return 0d;
        }

        if (Objects.isNull(fileInfo.getDownloadSize())) {
            return 0d;
        }

        return BigDecimal.valueOf(fileInfo.getDownloadSize().get())
                .divide(BigDecimal.valueOf(fileInfo.getTotalSize()), 2, RoundingMode.DOWN)
                .doubleValue();
    }

    /**
     * The pause and cancel flags are written from outside the download thread and polled by it
     * after each chunk; an unregistered file reads as neither paused nor canceled.
     */
    public static boolean isDownloadFilePaused(File localFile) {
        // 不在管控的文件列表中
        DownloadFileInfo fileInfo = downloadInfoMap.get(localFile);
        if (Objects.isNull(fileInfo)) {
            return false;
        }

        return fileInfo.isPaused();
    }

    public static boolean isDownloadFileCanceled(File localFile) {
        // 不在管控的文件列表中
        DownloadFileInfo fileInfo = downloadInfoMap.get(localFile);
        if (Objects.isNull(fileInfo)) {
            return false;
        }

        return fileInfo.isCanceled();
    }

    public static void setDownloadFilePaused(File localFile, boolean isPaused) {
        // 不在管控的文件列表中
        DownloadFileInfo fileInfo = downloadInfoMap.get(localFile);
        if (Objects.isNull(fileInfo)) {
            return;
        }

        fileInfo.setPaused(isPaused);
    }

    /**
     * Setting this makes the read loop throw at its next chunk and stops downloadFile from
     * retrying; it does nothing for a file that is not yet registered.
     */
    public static void setDownloadFileCanceled(File localFile, boolean isCanceled) {
        // 不在管控的文件列表中
        DownloadFileInfo fileInfo = downloadInfoMap.get(localFile);
        if (Objects.isNull(fileInfo)) {
            return;
        }

        fileInfo.setCanceled(isCanceled);
    }

    public static void setDownloadFileSpeed(File localFile, double speed) {
        // 不在管控的文件列表中
        DownloadFileInfo downloadSpeedInfo = downloadInfoMap.get(localFile);
        if (Objects.isNull(downloadSpeedInfo)) {
            return;
        }

        downloadSpeedInfo.setDownloadSpeed(speed);
    }

    /**
     * Returns the last speed in KiB per second recorded at a bandwidth check, or 0 for an
     * unregistered file; a file that has not yet completed one limit window reads 0.0.
     */
    public static Double getDownloadFileSpeed(File localFile) {
        DownloadFileInfo downloadSpeedInfo = downloadInfoMap.get(localFile);
        if (Objects.isNull(downloadSpeedInfo)) {
            return 0d;
        }

        return downloadSpeedInfo.getDownloadSpeed();
    }

    /**
     * True exactly while an entry exists, which runs from registration to cleanup and includes the
     * retry waits between attempts.
     */
    public static boolean isDownloading(File localFile) {
        // 不在管控的文件列表中
        DownloadFileInfo downloadSpeedInfo = downloadInfoMap.get(localFile);
        return Objects.nonNull(downloadSpeedInfo);
    }

    public static long getBandwidthLimit() {
        return bandwidthLimit;
    }

    @Data
    @Builder
    @AllArgsConstructor
    @NoArgsConstructor
    protected static class DownloadFileInfo {

        /**
         * Total size in bytes; 0 means unknown, and progress then reads 0.
         */
        private long totalSize;

        private AtomicLong downloadSize = new AtomicLong(0);

        private volatile boolean isPaused = false;

        private volatile boolean isCanceled = false;

        private double downloadSpeed;
    }
}
