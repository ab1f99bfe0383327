/*
 * Runs a command line through the Windows shell and returns everything it writes to standard
 * output, decoded as GBK. The call blocks until that output ends, and the process is destroyed
 * afterward even when reading fails.
 */
package com.dortavel.ipcbutlercommon.incident.utils;

import cn.hutool.core.io.IoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Windows 命令执行工具类
 */
public class WinExecuteUtils {

    /**
     * 以 cmd /c 执行命令并返回其输出（GBK）；命令无法启动时抛出 IOException
     */
    public static String executeCmd(String cmd) throws IOException {
        Process process = Runtime.getRuntime().exec("cmd /c " + cmd);
        try (InputStream inputStream = process.getInputStream()) {
            return IoUtil.read(inputStream, Charset.forName("GBK"));
        } finally {
            process.destroy();
        }
    }

    private WinExecuteUtils() {}
}
