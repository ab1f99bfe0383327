/*
 * Holds process-wide static state: the OS flag, the working directory and directories beside it, a
 * 100-entry LRU cache, concurrent maps for disk info and config values, the system settings, and
 * an ssh reverse-tunnel command text. The static initializer sets the OS flag, the cache and the
 * command once at class load. Every other field can be replaced through its setter at any time.
 * The two config-enable checks read the config map, so they stay false until a caller stores "1"
 * under their keys.
 */
package com.dortavel.ipcbutlercommon.context;

import cn.hutool.cache.CacheUtil;
import cn.hutool.cache.impl.LRUCache;

import com.dortavel.ipcbutlercommon.entity.SysSetting;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;

/**
 * <p>应用全局上下文</p>
 */
public class ApplicationContext {

    /**
     * 系统配置
     */
    private static SysSetting sysSetting;

    /**
     * 程序目录
     */
    private static String appPath = System.getProperty("user.dir");

    /**
     * 是否window系统
     */
    private static boolean isWindows;

    /**
     * 临时内存缓存
     */
    private static LRUCache<Object, Object> lruCache;

    /**
     * 磁盘信息
     */
    private static Map<String, String> diskSmartInfos = new ConcurrentHashMap<>();

    /**
     * 业务配置项缓存
     */
    private static Map<String, Object> configCache = new ConcurrentHashMap<>();

    /**
     * 内网穿透指令
     */
    private static String frpc;

    static {
        String osName = System.getProperty("os.name");
        // A null os.name counts as non-Windows, and the lower-casing makes "Windows 10" match.
        isWindows = osName != null && osName.toLowerCase().startsWith("windows");
        // Once 100 entries are held, adding another evicts the least recently used one.
        lruCache = CacheUtil.newLRUCache(100);
        // Outside Windows, StrictHostKeyChecking=accept-new keeps the first connection from stopping
        // at an ssh host-key prompt and refuses a relay whose key has changed since.
        frpc = "ssh" + (isWindows ? "" : " -o StrictHostKeyChecking=accept-new")
                + " -R :80:127.0.0.1:localPort v0@frpsAddress -p frpsSshListenPort remoteType --remote_port realRemotePort --proxy_name proxyName --token frpToken";
    }

    public static String getAppPath() {
        return appPath;
    }

    /**
     * 获取服务环境变量
     */
    public static String getRuntimeEnvPath() {
        // The path is a sibling of the working directory: with appPath "/opt/ipc/app" on Unix this
        // gives "/opt/ipc/jre/bin/".
        File appFile = FileUtils.getFile(appPath);
        return appFile.getParent() + File.separator + "jre" + File.separator + "bin" + File.separator;
    }

    /**
     * 获取插件目录
     */
    public static String getPluginsPath() {
        File appFile = FileUtils.getFile(appPath);
        // Same sibling rule, giving "/opt/ipc/plugins/" for appPath "/opt/ipc/app".
        return appFile.getParent() + File.separator + "plugins" + File.separator;
    }

    /**
     * 获取配置文件根目录
     */
    public static String getConfigFilePath() {
        File appFile = FileUtils.getFile(appPath);
        // Same sibling rule, giving "/opt/ipc/config/" for appPath "/opt/ipc/app".
        return appFile.getParent() + File.separator + "config" + File.separator;
    }

    public static boolean isWindows() {
        return isWindows;
    }

    public static SysSetting getSysSetting() {
        return sysSetting;
    }

    public static void setSysSetting(SysSetting sysSetting) {
        ApplicationContext.sysSetting = sysSetting;
    }

    public static LRUCache<Object, Object> getLruCache() {
        return lruCache;
    }

    public static void setLruCache(LRUCache<Object, Object> lruCache) {
        ApplicationContext.lruCache = lruCache;
    }

    public static Map<String, String> getDiskSmartInfos() {
        return diskSmartInfos;
    }

    public static void setDiskSmartInfos(Map<String, String> diskSmartInfos) {
        ApplicationContext.diskSmartInfos = diskSmartInfos;
    }

    /**
     * Words such as localPort, frpsAddress and frpToken stay literal in the returned text, and
     * nothing in this class replaces them.
     */
    public static String getFrpc() { return frpc; }

    public static Map<String, Object> getConfigCache() { return configCache; }

    public static Object getConfigCache(String key) { return configCache.get(key); }

    /**
     * Swaps the map reference, so a map obtained earlier from getConfigCache is no longer the one
     * read here.
     */
    public static void setConfigCache(Map<String, Object> configCache) { ApplicationContext.configCache = configCache; }

    /**
     * Only the exact String "1" counts; an Integer 1 or a missing key gives false.
     */
    public static boolean isRemoteConfigEnable() { return "1".equals(getConfigCache("remoteConfigEnabled")); }

    public static boolean isLocalConfigEnable() { return "1".equals(getConfigCache("localConfigEnabled")); }

    private ApplicationContext() {}
}
