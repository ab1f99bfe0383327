/*
 * Uploads, downloads and deletes single files on one FTP server, using Apache Commons Net's
 * FTPClient and the host, port and credentials given at construction. Each public method opens its
 * own connection through connectFtpServer, sets binary passive mode, does one operation and logs
 * out. On every path after a successful connect, closeFtp disconnects in a finally block, so no
 * client is shared between calls. Connection, login and I/O failures are logged and reported as
 * false rather than thrown.
 */
package com.dortavel.ipcbutlercommon.ftp.impl;

import cn.hutool.core.util.StrUtil;

import com.dortavel.ipcbutlercommon.ftp.FtpService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Objects;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FtpServiceImpl implements FtpService {
    private static final Logger log = LoggerFactory.getLogger(FtpServiceImpl.class);
    /**
     * ftp 连接延时
     */
    private static final int DEF_CONNECT_TIMEOUT = 60 * 1000;
    /**
     * ip地址
     */
    private final String hostname;

    /**
     * 端口号
     */
    private final int port;

    /**
     * 用户名
     */
    private final String username;

    /**
     * 密码
     */
    private final String password;

    /**
     * Only stores the settings; no connection is opened until an operation runs.
     */
    public FtpServiceImpl(String hostname, int port, String username, String password) {
        this.hostname = hostname;
        this.port = port;
        this.username = username;
        this.password = password;
    }

    @Override
    public boolean uploadFileToFtp(File localFile, String ftpFileDirPath, String ftpFileName) {
        // Stays false unless storeFile reports success, so any IOException along the way makes the
        // method return false.
        boolean result = false;
        FTPClient ftp = connectFtpServer();
        if (Objects.isNull(ftp)) {
            return false;
        }
        try {
            // Binary type keeps file bytes unchanged; ASCII mode could rewrite line endings.
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            ftp.enterLocalPassiveMode();
            // Moves the working directory so that ftpFileName is stored relative to it; an
            // IOException from here skips the store and is caught below.
            this.toPathOrCreateDir(ftp, ftpFileDirPath);
            try (InputStream inputStream = Files.newInputStream(localFile.toPath())) {
                result = ftp.storeFile(ftpFileName, inputStream);
            }
            // Reached only when nothing threw; closeFtp still disconnects on the error path.
            ftp.logout();
        } catch (IOException e) {
            log.error("upload ftp file error.", e);
        } finally {
            closeFtp(ftp);
        }
        return result;
    }

    @Override
    public boolean downloadFileToFtp(String ftpFilePath, String localFilePath){
        FTPClient ftp = connectFtpServer();
        if (Objects.isNull(ftp)) {
            return false;
        }
        boolean result = false;
        try {
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            ftp.enterLocalPassiveMode();
            // Null when the server refuses the transfer (e.g. no such file); the local file is
            // then left untouched.
            InputStream remote = ftp.retrieveFileStream(ftpFilePath);
            if (Objects.isNull(remote)) {
                return false;
            }
            // The data stream must be closed before completePendingCommand can read the transfer's
            // final reply, which is why remote is a resource here.
            try(InputStream is = remote;
                BufferedInputStream bis = new BufferedInputStream(is);
                OutputStream out = Files.newOutputStream(Paths.get(localFilePath))) {
                byte[] buf = new byte[1024];
                int len = 0;
                // read returns -1 at end of stream, which ends the loop; each chunk is at most
                // 1024 bytes.
                while ((len = bis.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.flush();
            }
            // Reads the transfer's final reply: true only when the whole file came through.
            result = ftp.completePendingCommand();
            ftp.logout();
        } catch (Exception e) {
            log.error("ftp download file error.", e);
        } finally {
            closeFtp(ftp);
        }
        return result;
    }

    @Override
    public boolean deleteFileToFtp(String ftpFilePath){
        FTPClient ftp = connectFtpServer();
        if (Objects.isNull(ftp)) {
            return false;
        }
        // Always assigned before use, because the catch branch returns early.
        boolean result;
        try {
            // deleteFile returns false on a negative server reply, for example when the file does
            // not exist.
            result = ftp.deleteFile(ftpFilePath);
            ftp.logout();
        } catch (Exception e) {
            log.error("FTP delete file error.", e);
            return false;
        } finally {
            closeFtp(ftp);
        }
        return result;
    }

    /**
     * Tolerates null and already closed clients, and only logs disconnect errors, so calling it
     * from a finally block never replaces a method's result with an exception.
     */
    private void closeFtp(FTPClient ftp) {
        if (Objects.isNull(ftp)) {
            return;
        }
        if (ftp.isConnected()) {
            try {
                ftp.disconnect();
            } catch(IOException e) {
                log.error("close ftp conn error.", e);
            }
        }
    }

    /**
     * 连接ftp服务器
     *
     */
    private FTPClient connectFtpServer() {
        FTPClient ftpClient = new FTPClient();
        // Limits how long opening the socket may take, to 60000 ms.
        ftpClient.setConnectTimeout(DEF_CONNECT_TIMEOUT);
        // UTF-8 control encoding lets path and file names with non-ASCII characters reach the
        // server intact.
        ftpClient.setControlEncoding(StandardCharsets.UTF_8.name());
        ftpClient.enterLocalPassiveMode();

        try {
            ftpClient.connect(hostname, port);
            ftpClient.login(username, password);
            // After login, this reply code belongs to the login command, so bad credentials take
            // the disconnect branch and the method returns null.
            int code = ftpClient.getReplyCode();
            if (!FTPReply.isPositiveCompletion(code)) {
                log.warn("connect ftp: {} failed, code: {}", "", code);
                ftpClient.disconnect();
            } else {
                log.info("connect ftp: {} success, code: {}", "", code);
                return ftpClient;
            }
        } catch (IOException e) {
            log.error("connect ftp fail.", e);
            closeFtp(ftpClient);
        }
        return null;
    }

    /**
     * 检查路径是否存在，不存在则新建
     *
     * @param filePath 文件路径
     * @throws IOException
     */
    private void toPathOrCreateDir(FTPClient ftp, String filePath) throws IOException {
        // A leading slash yields an empty first part, so "/a//b/" splits into "", "a", "", "b",
        // and only "a" then "b" are walked, starting from the current directory.
        String[] fileList = filePath.split("/");
        for (String file : fileList) {
            if (StrUtil.isBlank(file)) {
                continue;
            }
            // Missing directories are created one level at a time, then entered; a directory that
            // can be neither entered nor created fails the upload.
            if (!ftp.changeWorkingDirectory(file)) {
                // The result of makeDirectory is ignored; the second changeWorkingDirectory is the
                // real check.
                ftp.makeDirectory(file);
                if (!ftp.changeWorkingDirectory(file)) {
                    throw new IOException("cannot enter or create ftp directory: " + file);
                }
            }
        }
    }

}
