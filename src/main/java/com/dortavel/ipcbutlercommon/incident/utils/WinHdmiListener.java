/*
 * Watches the attached displays and reports each change as an incident. startHdmiListener polls
 * every five seconds while the HDMIDisconnect strategy is enabled and compares the current display
 * ID list with the last one it saw. It passes a changed pair to checkHdmiEvent, which splits the
 * change into added and removed IDs. sendHdmiChangeEvent stores one EventMessage per non-empty
 * side and publishes it over MQTT. IDs come from AWT, or from OSHI monitor names when AWT fails.
 */
package com.dortavel.ipcbutlercommon.incident.utils;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.json.JSONUtil;
import cn.hutool.system.oshi.OshiUtil;

import com.dortavel.ipcbutlercommon.common.WaitUtil;
import com.dortavel.ipcbutlercommon.entity.enums.IncidentLevelEnum;
import com.dortavel.ipcbutlercommon.incident.entity.EndpointMonitorConfig;
import com.dortavel.ipcbutlercommon.incident.entity.enums.Incident;
import com.dortavel.ipcbutlercommon.incident.entity.vo.EventMessage;
import com.dortavel.ipcbutlercommon.incident.job.monitor.ApqEndpointMonitorJob;
import com.dortavel.ipcbutlercommon.mqttservice.MqttService;
import com.dortavel.ipcbutlercommon.mqttservice.utils.JsonTools;
import com.dortavel.ipcbutlercommon.service.IIncidentRecallService;
import com.dortavel.ipcbutlercommon.service.IStrategyService;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WinHdmiListener {
    private static final Logger log = LoggerFactory.getLogger(WinHdmiListener.class);

    private static boolean listenerFlag = true;

    /**
     * Runs on the calling thread and does not return while listenerFlag is true.
     */
    public static void startHdmiListener(MqttService mqttService,
                                         IIncidentRecallService incidentRecallService,
                                         IStrategyService strategyService) {
        // Read once before the first wait, so displays present at start raise no event.
        List<String> previousMonitors = getMonitorList();
        while (listenerFlag) {
            WaitUtil.waitMilli(1000 * 5);
            EndpointMonitorConfig monitorConfig =
                    ApqEndpointMonitorJob.getAttrMonitorConfigByIncidentIdentifier(strategyService, "HDMIDisconnect");
            // 没有策略或者策略为关闭情况，跳过本轮 HDMI 事件检测
            if (Objects.isNull(monitorConfig) || monitorConfig.getThresholdValue().intValue() == 0) {
                // A skipped round leaves previousMonitors unchanged, so changes made while the
                // strategy was off are reported against the old list once it is on again.
                continue;
            }
            List<String> currentMonitors = getMonitorList();
            // When the lists are unequal but hold the same IDs, checkHdmiEvent sends nothing and
            // only the baseline moves.
            if (CollectionUtil.isEqualList(currentMonitors, previousMonitors)) {
                continue;
            }
            checkHdmiEvent(mqttService, incidentRecallService, previousMonitors, currentMonitors);
            previousMonitors = currentMonitors;
        }
    }

    /**
     * Uses plain contains checks, so duplicate IDs count as present. For previous [A, B] and
     * current [B, C], added is [C] and removed is [A], which gives an ADD event described "[C]"
     * and a REMOVE event described "[A]".
     */
    private static void checkHdmiEvent(MqttService mqttService, IIncidentRecallService incidentRecallService, List<String> previousMonitors, List<String> currentMonitors) {
        // 比较成员变化
        List<String> addedHdmi = currentMonitors.stream()
                .filter(hdmi -> !previousMonitors.contains(hdmi))
                .collect(Collectors.toList());

        List<String> removedHdmi = previousMonitors.stream()
                .filter(hdmi -> !currentMonitors.contains(hdmi))
                .collect(Collectors.toList());

        // 发送接入和断开的显示器事件
        if (CollectionUtil.isNotEmpty(addedHdmi)) {
            // 通知视频线缆接入
            sendHdmiChangeEvent(mqttService, incidentRecallService, UdevListener.Action.ADD.getActionType(), addedHdmi.toString());
        }
        // Both events can be sent in the same round, with the add first.
        if (CollectionUtil.isNotEmpty(removedHdmi)) {
            // 通知视频线缆断开
            sendHdmiChangeEvent(mqttService, incidentRecallService, UdevListener.Action.REMOVE.getActionType(), removedHdmi.toString());
        }
    }

    private static void sendHdmiChangeEvent(MqttService mqttService,
                                            IIncidentRecallService incidentRecallService,
                                            String action,
                                            String eventDesc) {
        // The incident name follows the action: ADD gives the connected text, REMOVE gives the
        // disconnected text, and any other action gives the generic plug text.
        EventMessage eventMessage = EventMessage.builder().requestId(7)
                .methodName(Incident.USB.getIdentifier())
                .params(EventMessage.EventMessageDetail.builder()
                        .reportIncidentName(StringUtils.equals(action, UdevListener.Action.ADD.getActionType()) ? "视频线缆接入" :
                                (
                                        StringUtils.equals(action, UdevListener.Action.REMOVE.getActionType()) ? "视频线缆断开" : "视频线缆拔插事件"
                                ))
                        .reportIncidentLevel(IncidentLevelEnum.HIGH)
                        .reportIncidentType("Displays")
                        .reportIncidentSubType(action)
                        .outlierDesc(eventDesc)
                        .reportIncidentClass("终端监测")
                        .actionType("记录")
                        .result("success")
                        .build()
                        .init())
                .build();
        // The record is stored before the MQTT push, which sends the message as JSON text
        // converted to JsonTools key-value entries.
        incidentRecallService.addIncidentRecall(eventMessage);
        mqttService.onDeviceEventUpdate(JsonTools.getKvEntries(JsonTools.fromString(JSONUtil.toJsonStr(eventMessage))));
        log.info("send Hdmi change event： {}", eventMessage);
    }

    /**
     * Any exception from AWT, such as the HeadlessException of a headless environment, switches to
     * OSHI. Each display's text is split into lines, and the value after a "Monitor Name:" line is
     * kept, so "Monitor Name: ABC123" gives "ABC123". A display without that line yields an empty
     * string, and several matching lines are joined with no separator.
     */
    private static List<String> getMonitorList() {
        try {
            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            return Arrays.stream(ge.getScreenDevices()).map(GraphicsDevice::getIDstring)
                    .collect(Collectors.toList());
        } catch (Exception e) {
            // 获取失败时改用 oshi 读取显示器名称
            return OshiUtil.getHardware().getDisplays().stream().map(Object::toString)
                    .map(detail -> Arrays.stream(StringUtils.split(detail, "\n"))
                            .map(StringUtils::trim)
                            .filter(attrs -> StringUtils.startsWithIgnoreCase(attrs, "Monitor Name"))
                            .map(attrs -> Arrays.asList(StringUtils.split(attrs, ":")))
                            .filter(attrs -> attrs.size() >= 2)
                            .map(attrs -> StringUtils.trim(attrs.get(1)))
                            .collect(Collectors.joining())
                    ).collect(Collectors.toList());
        }

    }
}
