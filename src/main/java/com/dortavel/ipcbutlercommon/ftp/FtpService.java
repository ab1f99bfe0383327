package com.dortavel.ipcbutlercommon.ftp;

import java.io.File;

/**
 * Upload, download and delete each report whether they succeeded.
 */
public interface FtpService {
    /**
     * upload file to ftp
     * @param localFile 本地文件
     * @param remotePath ftp端文件夹路径
     * @param ftpFileName ftp端文件名称
     * @return 是否成功
     */
    boolean uploadFileToFtp(File localFile, String remotePath, String ftpFileName);

    /**
     * download ftp file
     * @param ftpFilePath 远端ftp文件路径
     * @param localFilePath 本地文件路径
     * @return 是否成功
     */
    boolean downloadFileToFtp(String ftpFilePath, String localFilePath);

    /**
     * delete ftp file
     * @param ftpFilePath 远端ftp文件路径
     * @return 是否成功
     */
    boolean deleteFileToFtp(String ftpFilePath);
}
