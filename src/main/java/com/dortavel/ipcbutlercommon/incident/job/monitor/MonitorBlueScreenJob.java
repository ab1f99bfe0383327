/*
 * Schedules a check of the Windows minidump folder through the inherited executeMonitorAttrTask.
 * On each run it raises one event per dump file modified less than a whole day ago, using the file
 * name without its extension.
 */
package com.dortavel.ipcbutlercommon.incident.job.monitor;

import cn.hutool.core.date.DateUnit;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.FileUtil;

import com.dortavel.ipcbutlercommon.incident.entity.EndpointMonitorConfig;

import java.io.File;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 蓝屏监测
 */
@Component
public class MonitorBlueScreenJob extends MonitorJob {
    private static final Logger log = LoggerFactory.getLogger(MonitorBlueScreenJob.class);

    private static final String DUMPFILE_PATH = "c:/windows/Minidump";

    private static final Long CHECK_INTERVAL = 1L;


    @Override
    public void startTask(EndpointMonitorConfig config) {
        // A config with enabled set to 0 schedules nothing.
        if (config.getEnabled() == 0) {
            return;
        }
        executeMonitorAttrTask(config, () -> {
            try {
                File[] dumpFiles = FileUtil.ls(DUMPFILE_PATH);
                for (File dumpFile : dumpFiles) {
                    Date fileTime = FileUtil.lastModifiedTime(dumpFile);
                    // The day count is whole days, so a file 23 hours old gives 0 and is reported,
                    // while one 25 hours old gives 1 and is skipped. Each run within that window
                    // reports the same file again.
                    long between = DateUtil.between(fileTime, new Date(), DateUnit.DAY);
                    if (between < CHECK_INTERVAL) {
                        sendEventMessage(config, FileUtil.mainName(dumpFile));
                    }
                }
            } catch (Exception e) {
                log.error("MonitorBlueScreen error", e);
            }
        });
    }

}
