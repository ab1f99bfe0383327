/*
 * Loads ipc_public.properties from the config directory once, at class initialization, into a
 * shared Properties object, and serves raw lookups plus a range-checked disk change monitoring
 * cycle. A failed load is only logged, which leaves the properties empty: lookups then return null
 * and the cycle falls back to its default.
 */
package com.dortavel.ipcbutlercommon.attributes.utils;

import com.dortavel.ipcbutlercommon.context.ApplicationContext;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import lombok.extern.slf4j.Slf4j;

/**
 * <p>公共配置文件信息
 *
 */
@Slf4j
public class IpcPublicConfigUtil {


    /**
     * Plain concatenation, so the configured path must already end with a separator.
     */
    private static final String CONFIG_PATH = ApplicationContext.getConfigFilePath() + "ipc_public.properties";

    private static final Properties properties = new Properties();

    /**
     * 磁盘变动检测周期
     */
    private static final String DISK_CHANGE_MONITORING_CYCLE_KEY = "disk.change.monitoring.cycle";
    private static final long DEF_DISK_CHANGE_MONITORING_CYCLE = 15;

    /**
     * 磁盘变动检测周期取值范围
     */
    private static final long MIN_DISK_CHANGE_MONITORING_CYCLE = 5;
    private static final long MAX_DISK_CHANGE_MONITORING_CYCLE = 60;


    static {
        try (FileInputStream fis = new FileInputStream(CONFIG_PATH)) {
            properties.load(fis);
        } catch (IOException e) {
            log.error("load public config error.", e);
        }
    }

    public static String getProperty(String key) {
        if (properties == null) {
            log.warn("properties file has not been loaded.");
            return null;
        }
        return properties.getProperty(key);
    }

    /**
     * <p> 获取磁盘变动检测周期 默认15
     *
     * @return long
     */
    public static long getDiskChangeMonitoringCycle() {

        long value;

        try {
            String valueStr = properties.getProperty(DISK_CHANGE_MONITORING_CYCLE_KEY);
            // Long.valueOf(null) also throws NumberFormatException, so a missing key falls back to
            // the default of 15 as well.
            value = Long.valueOf(valueStr);
        } catch (NumberFormatException e) {
            log.error("getDiskChangeMonitoringCycle error.", e);
            return DEF_DISK_CHANGE_MONITORING_CYCLE;
        }
        // The range is inclusive, 5 to 60, e.g. 4 gives 15 and 60 stays 60.
        if (value < MIN_DISK_CHANGE_MONITORING_CYCLE
                || value > MAX_DISK_CHANGE_MONITORING_CYCLE) {
            log.warn("disk.change.monitoring.cycle is out of range, use default value.");
            return DEF_DISK_CHANGE_MONITORING_CYCLE;
        }
        return value;
    }

}
