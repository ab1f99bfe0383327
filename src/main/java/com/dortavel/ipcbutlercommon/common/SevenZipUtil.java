/*
 * Zips and unzips through 7z.exe in the plugins directory, building a quoted command line that
 * CommandExecutionUtil.executeWinCommandWaitTimeout runs with a 60-second limit. Both methods
 * check that the paths are non-empty and quotable, and run only on Windows. They report success
 * only when an output line contains "Everything is Ok", ignoring case, and return false otherwise.
 */
package com.dortavel.ipcbutlercommon.common;

import cn.hutool.core.util.StrUtil;

import com.dortavel.ipcbutlercommon.context.ApplicationContext;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 7-zip压缩解压缩插件依赖调用工具类，以命令行方式调用
 *
 */
public class SevenZipUtil {

    private static final Logger log = LoggerFactory.getLogger(SevenZipUtil.class);


    /**
     * 插件文件存放目录
     */
    private static final String SEVEN_ZIP_PATH = ApplicationContext.getPluginsPath() + "7z" + File.separator + "7z.exe";

    /**
     * 默认超时时间（60S）
     */
    private static final long DEF_TIME_OUT = 60L;

    /**
     * Zip file boolean.
     * 使用7z的压缩解压命令，可完成windows环境下大多数压缩解压操作
     *
     * @param sourceFile    the source file
     * @param targetZipFile the target zip file
     * @return the boolean
     */
    public static boolean zipFile(String sourceFile, String targetZipFile) {
        // hasEmpty catches null as well as empty, and it must run before isQuotable because that
        // method does not accept null.
        if (StrUtil.hasEmpty(sourceFile, targetZipFile)) {
            log.warn("zip file failed, invalid file path.");
            return false;
        }
        // Each path is wrapped in double quotes, so a quote or control character inside it would
        // break the command.
        if (!isQuotable(sourceFile) || !isQuotable(targetZipFile)) {
            log.warn("zip file failed, invalid file path.");
            return false;
        }
        // 例如 D:\\Employee\\export.txt 将D:\\Employee\\export.txt 编译成export.txt
        String cmd = "\"" + SEVEN_ZIP_PATH + "\" a -tzip \"" + targetZipFile + "\" \"" + sourceFile + '\"';
        // The a command adds to an archive and -tzip forces zip format; on other systems, after a
        // timeout or on failure, the list is empty and the method returns false.
        List<String> results = ApplicationContext.isWindows() ? CommandExecutionUtil.executeWinCommandWaitTimeout(cmd, DEF_TIME_OUT) : Collections.emptyList();
        for (String result : results) {
            if (StrUtil.containsIgnoreCase(result, "Everything is Ok")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unzip file boolean.
     *
     * 使用7z的压缩解压命令，可完成windows环境下大多数压缩解压操作
     * @param sourceZipFile the source zip file
     * @param targetFile    the target file
     * @return the boolean
     */
    public static boolean unzipFile(String sourceZipFile, String targetFile) {
        if (StrUtil.hasEmpty(sourceZipFile, targetFile)) {
            log.warn("unzip file failed, invalid file path.");
            return false;
        }
        if (!isQuotable(sourceZipFile) || !isQuotable(targetFile)) {
            log.warn("unzip file failed, invalid file path.");
            return false;
        }
        // 例如 D:\\testZipFile\\export.zip 解压zip包至目录 D:\\sevenZip\\extract\\
        String cmd = "\"" + SEVEN_ZIP_PATH + "\" x \"" + sourceZipFile + "\" -o\"" + targetFile + '\"';
        // The x command extracts and keeps folder paths, and -o takes the output directory
        // attached without a space.
        List<String> results = ApplicationContext.isWindows() ? CommandExecutionUtil.executeWinCommandWaitTimeout(cmd, DEF_TIME_OUT) : Collections.emptyList();
        for (String result : results) {
            if (StrUtil.containsIgnoreCase(result, "Everything is Ok")) {
                return true;
            }
        }
        return false;
    }

    /**
     * There is no null check here; both callers have already rejected null with hasEmpty.
     */
    private static boolean isQuotable(String value) {
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '"' || c < 0x20) {
                return false;
            }
        }
        return true;
    }

    // privatization
    private SevenZipUtil() {}
}
