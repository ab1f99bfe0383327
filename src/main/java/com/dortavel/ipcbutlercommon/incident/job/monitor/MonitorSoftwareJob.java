package com.dortavel.ipcbutlercommon.incident.job.monitor;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.BooleanUtil;
import cn.hutool.system.oshi.OshiUtil;

import com.dortavel.ipcbutlercommon.incident.entity.EndpointMonitorConfig;
import com.dortavel.ipcbutlercommon.incident.entity.vo.CheckVo;

import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import oshi.software.os.OSProcess;

/**
 * 软件运行监测：检测条件的 code 为程序名，threshold 为 true（应运行）或 false（不应运行），与实际不符时上报
 */
@Component
public class MonitorSoftwareJob extends MonitorJob {
    private static final Logger log = LoggerFactory.getLogger(MonitorSoftwareJob.class);

    @Override
    protected void startTask(EndpointMonitorConfig config) {
        if (config.getEnabled() == 0 || CollUtil.isEmpty(config.getCheckCondition())) {
            return;
        }
        executeMonitorAttrTask(config, () -> {
            try {
                // Process names without extension, lower case: "Notepad.exe" and "notepad" match.
                Set<String> running = OshiUtil.getOs().getProcesses().stream()
                        .map(OSProcess::getName).map(name -> FileUtil.mainName(name).toLowerCase())
                        .collect(Collectors.toSet());
                StringBuilder outlierDesc = new StringBuilder();
                for (CheckVo checkVo : config.getCheckCondition()) {
                    boolean shouldRun = BooleanUtil.toBoolean(checkVo.getThreshold());
                    if (running.contains(FileUtil.mainName(checkVo.getCode()).toLowerCase()) != shouldRun) {
                        outlierDesc.append(checkVo.getCode()).append(shouldRun ? "未运行；" : "正在运行；");
                    }
                }
                if (outlierDesc.length() > 0) {
                    sendEventMessage(config, outlierDesc.toString());
                }
            } catch (Exception e) {
                log.error("MonitorSoftwareJob error", e);
            }
        });
    }
}
