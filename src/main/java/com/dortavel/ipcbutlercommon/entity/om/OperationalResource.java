/*
 * Lombok data holder for one downloadable file: its name, URL and size.
 */
package com.dortavel.ipcbutlercommon.entity.om;

import lombok.Data;

/**
 * 运维模板资源：下载地址、文件名与文件大小
 */
@Data
public class OperationalResource {
    private String fileName;
    private String fileUrl;
    private Long fileSize;
}
