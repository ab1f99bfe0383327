/*
 * Once a minute, scans the antivirus program's log folder for logs changed in the last minute and
 * raises a high-level virus-scan incident when a log's configured lines lack the expected
 * clean-result text. The folder, name pattern, line indices, clean marker and name all come from
 * antivirusDoService.antivirusProcess, which is read only after initExePath succeeds. Each alert
 * is stored through the incident recall service, then published over MQTT.
 */
package com.dortavel.ipcbutlercommon.incident.job;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.dortavel.ipcbutlercommon.entity.enums.IncidentLevelEnum;
import com.dortavel.ipcbutlercommon.incident.entity.enums.Incident;
import com.dortavel.ipcbutlercommon.incident.entity.vo.EventMessage;
import com.dortavel.ipcbutlercommon.incident.service.AntivirusDoService;
import com.dortavel.ipcbutlercommon.mqttservice.MqttService;
import com.dortavel.ipcbutlercommon.mqttservice.utils.JsonTools;
import com.dortavel.ipcbutlercommon.service.IIncidentRecallService;

import java.io.File;
import java.nio.file.Paths;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class AntivirusReportJob {

    private static final Logger log = LoggerFactory.getLogger(AntivirusReportJob.class);
    
    /**
     * Look-back window of 60000 ms, the same as the scheduling delay, so each run covers about the
     * span since the previous run.
     */
    private static final Long FIXED_DELAY = 1000 * 60L;

    @Autowired
    private AntivirusDoService antivirusDoService;

    @Resource
    private IIncidentRecallService  incidentRecallService;
    @Resource
    private MqttService mqttService;

    /**
     * Spring starts this 60 seconds after the previous run finishes, so runs of this method never
     * overlap.
     */
    @Scheduled(fixedDelay = 1000 * 60L)
    protected void antivirusProgramLogTask() {
        log.info("开始病毒查杀日志上报");
        // Without a resolved antivirus installation the process settings are not read; the run
        // ends here and is tried again next minute.
        if (!antivirusDoService.initExePath()) {
            return;
        }
        // Taken once so every file is compared with the same cutoff, current minus 60000 ms.
        long current = System.currentTimeMillis();
        String logPath = antivirusDoService.antivirusProcess.logPath();
        // Depth 1 keeps the search to files directly inside the log folder, and String.matches
        // needs the whole name to fit the regex.
        List<File> files = FileUtil.loopFiles(Paths.get(logPath), 1, file -> file.isFile() && file.lastModified() >= (current - FIXED_DELAY)
                && file.getName().matches(antivirusDoService.antivirusProcess.logNamePattern()));
        for (File file : files) {
            StringBuffer logDataSb = new StringBuffer();
            List<String> logDatas = FileUtil.readLines(file, "gbk");
            for (Integer logLine : antivirusDoService.antivirusProcess.logLines()) {
                // Negative line numbers count back from the end of the file
                if (logLine < 0)
                    logLine = logDatas.size() + logLine;
                // For example, with 20 lines, -1 becomes index 19, the last line. An index still
                // outside the file means the log is not complete yet: it is skipped until it is.
                if (logLine < 0 || logLine >= logDatas.size()) {
                    // Emptying the buffer makes the blank check below drop this file, even if
                    // earlier indices were already read.
                    logDataSb.setLength(0);
                    break;
                }
                logDataSb.append(logDatas.get(logLine)).append("\n");
            }
            String logDataStr = logDataSb.toString();
            // Selected lines containing the clean-result marker mean no finding; any other
            // non-blank text raises an alert.
            if (!StrUtil.isBlank(logDataStr) && !logDataStr.contains(antivirusDoService.antivirusProcess.rightStr())) {
                log.info("存在病毒查杀接口扫描告警: logData:{}", logDataSb);
                EventMessage eventMessage = EventMessage.builder().requestId(6)
                        .methodName(Incident.VIRUS_SCAN.getIdentifier())
                        .params(EventMessage.EventMessageDetail.builder()
                                .reportIncidentName("病毒查杀告警")
                                .reportIncidentLevel(IncidentLevelEnum.HIGH)
                                .reportIncidentType("防病毒")
                                .reportIncidentSubType("病毒查杀")
                                .outlierDesc(antivirusDoService.antivirusProcess.name()).reportIncidentClass("终端监测")
                                .actionType("记录")
                                .result("success")
                                .build()
                                .init().addMessageDetail("antivirusContent", logDataStr))
                        .build();
                incidentRecallService.addIncidentRecall(eventMessage);
                // The event is turned into JSON, parsed back and flattened into key-value entries
                // for the device event update.
                mqttService.onDeviceEventUpdate(JsonTools.getKvEntries(JsonTools.fromString(JSONUtil.toJsonStr(eventMessage))));
                log.info("存在病毒查杀接口扫描告警，上报告警事件: mapData:{}", eventMessage);
            }
        }
    }

}
