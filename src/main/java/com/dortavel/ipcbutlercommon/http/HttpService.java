/*
 * Sends JSON POST and plain GET requests through HttpClient, and downloads files with resume,
 * retry, bandwidth limiting and hash verification. downloadFile registers the file in
 * DownloadFileContext, then calls doDownload, which sends a Range request based on the current
 * file length. DownloadFileResponseHandler writes the body at the matching offset and reports
 * progress, speed, pause and cancel through DownloadFileContext. Every response becomes a
 * ResponseResult through buildResponseResult, and downloadFile accepts a download only when the
 * body was fully written and the file's SHA-256 or MD5 appears in the ETag header. Failed attempts
 * are retried after a fixed delay; on final failure or cancellation, the partial file is deleted
 * and the tracking entry is removed.
 */
package com.dortavel.ipcbutlercommon.http;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StrUtil;

import com.dortavel.ipcbutlercommon.common.WaitUtil;
import com.dortavel.ipcbutlercommon.http.client.HttpClient;
import com.dortavel.ipcbutlercommon.http.client.HttpResponseResult;
import com.google.common.hash.Hashing;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.entity.UrlEncodedFormEntity;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpStatus;
import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.http.io.HttpClientResponseHandler;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.apache.hc.core5.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpService {

    private static final Logger log = LoggerFactory.getLogger(HttpService.class);

    /**
     * 定义缓冲区大小
     */
    private static final int BUFFER_SIZE = 8192;

    /**
     * 定义最大重试次数
     */
    private static final int MAX_RETRIES = 5;

    /**
     * 定义重试延迟时间 60 s
     */
    private static final long RETRY_DELAY = 60 * 1000;

    /**
     * 速度控制时间
     */
    private static final long SPEED_LIMIT_TIME = 1000;

    /**
     * The result's isSuccess is true only for status 200 or 206, as decided in
     * buildResponseResult.
     */
    public static ResponseResult doHttpGet(String url, Map<String, String> headers) {
        HttpGet httpGet = new HttpGet(url);
        if (CollectionUtil.isNotEmpty(headers)) {
            headers.forEach(httpGet::addHeader);
        }

        if (CollectionUtil.isNotEmpty(headers)) {
            // 创建一个包含请求参数的列表
            List<NameValuePair> params = new ArrayList<>();
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
            httpGet.setEntity(new UrlEncodedFormEntity(params));
        }

        HttpResponseResult result = HttpClient.execute(httpGet, new DefaultResponseHandler());

        return buildResponseResult(result);
    }

    /**
     * The JSON Content-Type is added first and caller headers are appended with addHeader, so a
     * caller's own Content-Type is sent as a second header instead of replacing it. A blank body
     * sends no entity.
     */
    public static ResponseResult doHttpPost(String url, Map<String, String> headers, String body) {
        HttpPost httpPost = new HttpPost(url);
        httpPost.addHeader("Content-Type", "application/json; charset=UTF-8");
        if (CollectionUtil.isNotEmpty(headers)) {
            headers.forEach(httpPost::addHeader);
        }

        if (StrUtil.isNotBlank(body)) {
            httpPost.setEntity(new StringEntity(body, ContentType.APPLICATION_JSON.withCharset(StandardCharsets.UTF_8)));
        }


        log.debug("http post url: {}, headers: {}, body: {}", url, httpPost.getHeaders(), body);

        HttpResponseResult result = HttpClient.execute(httpPost, new DefaultResponseHandler());

        log.debug("http post result: {}", result);

        return buildResponseResult(result);
    }

    /**
     * Reads the whole body into a string together with the code, reason and headers; it is used
     * for ordinary requests, while downloads stream through their own handler.
     */
    private static class DefaultResponseHandler implements HttpClientResponseHandler<HttpResponseResult> {

        @Override
        public HttpResponseResult handleResponse(ClassicHttpResponse response) throws IOException, ParseException {
            log.info("http response: {}", response);

            return HttpResponseResult.builder()
                    .code(response.getCode())
                    .data(EntityUtils.toString(response.getEntity()))
                    .reasonPhrase(response.getReasonPhrase())
                    .headers(response.getHeaders())
                    .build();
        }
    }

    /**
     * Copies headers into an insertion-ordered map; when a name repeats, the later value
     * overwrites the earlier one but keeps the first position. Names keep the server's case, so a
     * lookup such as get("ETag") is case-sensitive.
     */
    private static ResponseResult buildResponseResult(HttpResponseResult result) {
        Header[] headers = result.getHeaders();
        Map<String, String> headerMap = new LinkedHashMap<>();
        if (ArrayUtil.isNotEmpty(headers)) {
            for (Header header : headers) {
                headerMap.put(header.getName(), header.getValue());
            }
        }

        return ResponseResult.builder()
                // 200 正常，206 断点续传
                .isSuccess(result.getCode() == HttpStatus.SC_OK || result.getCode() == HttpStatus.SC_PARTIAL_CONTENT)
                .headers(headerMap)
                .result(result.getData())
                .downloadSuccess(result.isDownloadSuccess())
                .build();
    }

    /**
     * With an unknown size, the total comes from the response headers instead.
     */
    public static ResponseResult downloadFile(String url, Map<String, String> headers, File localFile) {
        return downloadFile(url, headers, localFile, 0);
    }

    /**
     * Makes one attempt plus up to MAX_RETRIES (5) more, waiting RETRY_DELAY (60 s) before each
     * retry, so a file that never verifies takes six attempts and about five minutes of waiting.
     * The partial file stays on disk between attempts, so each retry resumes from its length. Any
     * exception, including a path with no parent directory, yields a fresh failed result.
     */
    public static ResponseResult downloadFile(String url, Map<String, String> headers, File localFile, long fileSize) {
        // 执行断点续传逻辑
        boolean isDownloadSuccess = false;
        try {
            // Registration comes first so that pause, cancel and progress calls from other threads
            // find the entry while the directory is still being created.
            DownloadFileContext.addDownloadInfo(localFile, fileSize);

            // 创建保存下载文件的目录
            buildDownloadPath(localFile);

            // 执行下载文件的逻辑
            ResponseResult responseResult = doDownload(url, headers, localFile);

            // 判断是否下载成功，失败则重试
            for (int times = 0; times <= MAX_RETRIES; times++) {
                // A fully written body is not enough; the content must also match the ETag, or the
                // attempt counts as failed.
                if (responseResult.isDownloadSuccess()) {
                    log.info("download file successful.");
                    if (verifyEtag(localFile, responseResult.getHeaders().get("ETag"))) {
                        log.info("verify file etag successful.");
                        isDownloadSuccess = true;
                        // Cleanup runs before the return, and isDownloadSuccess being true stops
                        // the finally block from deleting the finished file.
                        DownloadFileContext.cleanDownloadInfo(localFile);
                        return responseResult;
                    }
                    log.info("verify file etag failed.");
                }

                // 判断下载文件是否被取消了，如果是，就直接返回
                if (DownloadFileContext.isDownloadFileCanceled(localFile)) {
                    // A canceled download is not retried; below, the file is still deleted and the
                    // result is marked failed.
                    responseResult.setResult("CancelSuccess");
                    break;
                }

                // No download follows the last check.
                if (times == MAX_RETRIES) {
                    // After the sixth attempt (times equal to 5), the loop stops without another
                    // wait.
                    break;
                }
                // 如果下载失败，则等待一段时间后重试
                WaitUtil.waitMilli(RETRY_DELAY);
                // The new attempt resumes from whatever the previous one left on disk.
                responseResult = doDownload(url, headers, localFile);
            }
            // Reached after cancellation or after every attempt failed. The finally block repeats
            // this cleanup, which then does nothing: cleanDownloadInfo returns for a missing
            // entry, and delete on a missing file returns false.
            localFile.delete();
            responseResult.setDownloadSuccess(false);
            DownloadFileContext.cleanDownloadInfo(localFile);
            return responseResult;
        } catch (Exception e) {
            log.error("download file failed.", e);
        } finally {
            if (!isDownloadSuccess) {
                // 清理下载文件到的信息
                DownloadFileContext.cleanDownloadInfo(localFile);
                // 清理下载的文件
                localFile.delete();
            }
        }

        // Reached only after an exception was caught; the result has no headers or body.
        return ResponseResult.builder().isSuccess(false).downloadSuccess(false).build();
    }

    /**
     * A path with no parent, such as a bare file name, makes getParentFile return null and the
     * exists call throw, which downloadFile treats as a failure.
     */
    private static void buildDownloadPath(File localFile) throws IOException {
        File parentFile = localFile.getParentFile();
        if (!parentFile.exists()) {
            Files.createDirectories(parentFile.toPath());
        }
    }

    /**
     * Every attempt, including the first, sends a Range header. It is bytes=0- for a missing or
     * empty file; otherwise it starts at the file length minus one, so a 1000-byte partial file
     * asks for bytes=999- and its last byte is fetched again.
     */
    private static ResponseResult doDownload(String url, Map<String, String> headers, File localFile) {
        // 发送获取文件数据的GET请求
        HttpGet httpGet = new HttpGet(url);
        if (CollectionUtil.isNotEmpty(headers)) {
            headers.forEach(httpGet::addHeader);
        }

        // 设置断点续传的文件位置
        long downloadedLength = 0;
        if (localFile.exists() && localFile.length() != 0) {
            // 已下载的文件长度
            downloadedLength = localFile.length() - 1;
        }

        // 设置断点续传的文件位置
        httpGet.setHeader("Range", "bytes=" + downloadedLength + "-");

        // A new handler bound to the target file writes the body while the connection is open; the
        // result carries no body data.
        HttpResponseResult result = HttpClient.execute(httpGet, new DownloadFileResponseHandler(localFile));

        return buildResponseResult(result);
    }

    /**
     * Streams a 200 or 206 body into the local file; any other status returns downloadSuccess
     * false without touching the file. Errors during writing, including cancellation, are caught
     * inside and reported only through downloadSuccess false.
     */
    private static class DownloadFileResponseHandler implements HttpClientResponseHandler<HttpResponseResult> {

        private File localFile;

        public DownloadFileResponseHandler(File localFile) {
            this.localFile = localFile;
        }

        @Override
        public HttpResponseResult handleResponse(ClassicHttpResponse response) throws IOException, ParseException {
            // 获取响应码
            int responseCode = response.getCode();

            boolean downloadSuccess = false;
            // 判断响应码是否为206 或者 200
            if (responseCode == HttpStatus.SC_PARTIAL_CONTENT || responseCode == HttpStatus.SC_OK) {
                // 获取文件大小
                long totalFileSize =  getFileSize(response);

                // 计算如果文件大小已经在前面设置了就不重新设置了
                if (totalFileSize != 0) {
                    // Only a parsed, non-zero size is passed on, and updateDownloadInfo ignores it
                    // if a size was already set.
                    DownloadFileContext.updateDownloadInfo(localFile, totalFileSize);
                }

                // 获取响应的输入流
                try (InputStream inputStream = response.getEntity().getContent();
                     // 创建一个可读可写的文件句柄
                     RandomAccessFile outputFile = new RandomAccessFile(localFile, "rw")) {
                    // 设置断点续传的文件位置
                    long downloadedLength = 0;
                    // The "rw" open has already created the file if it was absent, so a new or
                    // empty file starts at offset 0, matching the Range sent in doDownload. A 200
                    // reply carries the whole file, so it is written from offset 0 too.
                    if (responseCode == HttpStatus.SC_PARTIAL_CONTENT && localFile.exists() && localFile.length() != 0) {
                        // 已下载的文件长度
                        downloadedLength = localFile.length() - 1;
                        log.info("Resuming download from byte {}", downloadedLength);
                    }
                    // Because this uses the same length-minus-one rule as doDownload, the first
                    // received byte lands where the request started, for example at offset 999 for
                    // a 1000-byte file.
                    outputFile.seek(downloadedLength);

                    // 创建一个字节数组，作为缓冲区
                    byte[] buffer = new byte[BUFFER_SIZE];
                    // Bytes read since the last limit check; reset after each check.
                    long bytesReadBandwidth = 0;
                    int bytesRead;
                    // 初始化上一次限重的时间戳
                    long speedLimitLasttime = System.currentTimeMillis();
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        // 将读取到的数据写入输出文件中
                        outputFile.write(buffer, 0, bytesRead);
                        // 更新下载进度
                        DownloadFileContext.updateDownloadFileProgress(localFile, bytesRead);

                        bytesReadBandwidth += bytesRead;
                        // The limit is checked only after whole buffers of up to BUFFER_SIZE
                        // (8192) bytes. With the default 102400 limit and full reads, the check
                        // fires after 13 chunks, at 106496 bytes.
                        if (bytesReadBandwidth >= DownloadFileContext.getBandwidthLimit()) {
                            // 获取当前的时间戳，减去上一次限重的时间戳
                            long offSet = System.currentTimeMillis() - speedLimitLasttime;
                            // When the window's bytes took less than SPEED_LIMIT_TIME (1 s), the
                            // thread sleeps for the rest of the second; 102400 bytes in 400 ms
                            // means a 600 ms wait. The recorded speed is KiB divided by the larger
                            // of the elapsed time and one second, so that window records 100.00
                            // KiB/s, while 102400 bytes taking 1500 ms records 100 / 1.50 = 66.66.
                            if (offSet < SPEED_LIMIT_TIME) {
                                // Guards against the wall clock stepping back, which would
                                // otherwise make the wait longer than one second.
                                if (offSet < 0) {
                                    offSet = 0;
                                }
                                // 如果请求下载的文件大小达到限制了，则所需要的时间如果小于指定的时间
                                // 那么就进行time等待，限制带占用带宽
                                WaitUtil.waitMilli(SPEED_LIMIT_TIME - offSet);
                            }

                            // 限制速率的时间可能会比较长，所以我们按照间隔的1秒多来算
                            DownloadFileContext.setDownloadFileSpeed(localFile, BigDecimal.valueOf(bytesReadBandwidth)
                                    .divide(BigDecimal.valueOf(1024), 2, RoundingMode.DOWN)
                                    // 取两者中较大的值
                                    .divide(BigDecimal.valueOf(Math.max(offSet, SPEED_LIMIT_TIME)).divide(BigDecimal.valueOf(1000), 2, RoundingMode.DOWN), 2, RoundingMode.DOWN).doubleValue());
                            // The next window starts only after any sleep, which keeps the wait
                            // out of its timing.
                            bytesReadBandwidth = 0;
                            speedLimitLasttime = System.currentTimeMillis();
                        }

                        // Pause is checked after each chunk and blocks this thread, with the
                        // connection still open, until the flag is cleared.
                        if (DownloadFileContext.isDownloadFilePaused(localFile)) {
                           doDownloadFilePause(localFile);
                        }

                        // Cancellation is turned into an IOException so the loop stops; the catch
                        // below logs it, and the attempt returns downloadSuccess false.
                        if (DownloadFileContext.isDownloadFileCanceled(localFile)) {
                            log.info("download file canceled.");
                            // 对于方法 handleResponse，我们可以将打断线程的操作封装为抛出异常的动作
                            throw new IOException("download file canceled.");
                        }
                    }
                    // Set only when the stream reached its end without an exception; completeness
                    // is judged later by the ETag check in downloadFile.
                    downloadSuccess = true;
                    log.info("download file completed successfully.");
                } catch (Exception e) {
                    log.error("download file failed.", e);
                }
            }

            // The body went into the file, so data is empty; the headers are returned for the ETag
            // check.
            return HttpResponseResult.builder()
                    .code(responseCode)
                    .data("")
                    .reasonPhrase(response.getReasonPhrase())
                    .headers(response.getHeaders())
                    .downloadSuccess(downloadSuccess)
                    .build();
        }
    }

    /**
     * Waits 500 ms first, then polls the pause flag every 500 ms, so even a pause that is cleared
     * at once costs at least half a second.
     */
    private static void doDownloadFilePause(File localFile) {
        // 自旋等待
        // 为了提高效率，可以在未达到满足条件时，等待一段时间后再次检查一次
        WaitUtil.waitMilli(500);
        while (DownloadFileContext.isDownloadFilePaused(localFile)) {
            // 在每次检查之间加入一些等待时间，以减少系统资源的消耗。
            // 通过适当调整等待时间，可以在效率和资源利用率之间找到平衡
            WaitUtil.waitMilli(500);
        }
    }

    /**
     * Prefers the total after the slash in Content-Range; for example, bytes 999-1999/2000 gives
     * 2000. If that header is missing or its total is not a number, such as *, it falls back to
     * Content-Length, which for a 206 reply is only the part length. It returns 0 if neither
     * header yields a size.
     */
    private static long getFileSize(ClassicHttpResponse response) {
        try {
            Header header = response.getHeader("Content-Range");
            List<String> splitStr = StrUtil.split(header.getValue(), "/");
            if (splitStr.size() >= 2) {
                return Long.parseLong(splitStr.get(1));
            }
        } catch (Exception e) {
            log.error("get file size error.");
        }

        try {
            Header header = response.getHeader("Content-Length");
            return StrUtil.isNotBlank(header.getValue()) ? Long.parseLong(header.getValue()) : 0;
        } catch (Exception e) {
            log.error("get file size by Content-Length error.");
        }

        return 0;
    }

    /**
     * Passes when the lowercase hex hash appears anywhere in the ETag, ignoring case, so
     * surrounding quotes do not matter. SHA-256 is tried before MD5, and the file is read once per
     * hash. An I/O error counts as a mismatch.
     */
    private static boolean verifyEtag(File file, String expectedEtag) {
        try {
            // 使用 SHA-256 进行校验
            String sha256Etag = calculateFileHash(file.getCanonicalPath());
            if (StrUtil.containsIgnoreCase(expectedEtag, sha256Etag)) {
                return true;
            }

            // 再使用 MD5 进行校验
            String md5Etag = com.google.common.io.Files.asByteSource(file).hash(Hashing.md5()).toString();
            return StrUtil.containsIgnoreCase(expectedEtag, md5Etag);

        } catch (IOException e) {
            log.error("verify etag error.", e);
            return false;
        }
    }

    /**
     * Hex SHA-256 of the whole file, read through Guava's byte source.
     */
    private static String calculateFileHash(String filePath) throws IOException {
        File file = new File(filePath);
        return com.google.common.io.Files.asByteSource(file).hash(Hashing.sha256()).toString();
    }
}
