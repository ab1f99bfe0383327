/*
 * Turns a classpath resource path into an absolute file path, falling back to a base directory
 * when the resource cannot be used as a plain file.
 */
package com.dortavel.ipcbutlercommon.common;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * <p>资源路径解析工具类</p>
 */
public class ParseUrlUtil {

    /**
     * 将类路径资源解析为绝对文件路径：资源是文件系统中的文件时取其路径，否则（如打包在jar中）取默认目录下的同名相对路径。
     * 例如 "/lib/windows/apq/CoreTempx64.dll" 在jar中时得到 "{defaultBasePath}/lib/windows/apq/CoreTempx64.dll"。
     *
     * @param resourcePath    类路径资源路径
     * @param defaultBasePath 默认根目录
     * @return 绝对路径
     */
    public static String parseAbsolutePath(String resourcePath, String defaultBasePath) {
        URL url = ParseUrlUtil.class.getResource(resourcePath);
        // A null URL (resource absent) or a non-file URL such as a jar: URL also falls through to
        // the base directory.
        if (url != null && "file".equals(url.getProtocol())) {
            try {
                return new File(url.toURI()).getAbsolutePath();
            } catch (URISyntaxException | IllegalArgumentException e) {
                // 回退到默认目录
            }
        }
        return new File(defaultBasePath, resourcePath).getAbsolutePath();
    }

    private ParseUrlUtil() {}
}
