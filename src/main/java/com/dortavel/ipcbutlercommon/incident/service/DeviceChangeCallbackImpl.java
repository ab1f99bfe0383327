/*
 * Receives native device plug and unplug notifications through a JNA callback and turns them into
 * recorded incidents. P_DEVICE_CHANGE_CB decodes a GBK, semicolon-separated string and maps its
 * fifth field (the device class) to a ChangeData constant. It builds one or more event details;
 * for disk drives, each newly added drive is checked for a safety_detection marker file.
 * Separately, monitorLocalWinUsbEvents emits a generic USB connect or disconnect incident when the
 * first field mentions USB. sendEventMessage then reloads the report configuration from the
 * current strategy on every call, overwrites each detail's naming with the configured values,
 * stores it, and publishes it over MQTT when remote configuration is enabled.
 */
package com.dortavel.ipcbutlercommon.incident.service;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.dortavel.ipcbutlercommon.context.ApplicationContext;
import com.dortavel.ipcbutlercommon.entity.IncidentReportConfig;
import com.dortavel.ipcbutlercommon.entity.Strategy;
import com.dortavel.ipcbutlercommon.entity.enums.IncidentLevelEnum;
import com.dortavel.ipcbutlercommon.incident.entity.EndpointMonitorConfig;
import com.dortavel.ipcbutlercommon.incident.entity.HwPortControllerDto;
import com.dortavel.ipcbutlercommon.incident.entity.enums.Incident;
import com.dortavel.ipcbutlercommon.incident.entity.vo.EventMessage;
import com.dortavel.ipcbutlercommon.incident.job.ApqControlJob;
import com.dortavel.ipcbutlercommon.incident.job.monitor.ApqEndpointMonitorJob;
import com.dortavel.ipcbutlercommon.incident.utils.HwPortControllerUtil;
import com.dortavel.ipcbutlercommon.incident.utils.USBCheck;
import com.dortavel.ipcbutlercommon.mqttservice.MqttService;
import com.dortavel.ipcbutlercommon.mqttservice.entity.data.MqttRpcDataMessage;
import com.dortavel.ipcbutlercommon.mqttservice.utils.JsonTools;
import com.dortavel.ipcbutlercommon.service.IIncidentRecallService;
import com.dortavel.ipcbutlercommon.service.IStrategyService;
import com.sun.jna.Pointer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class DeviceChangeCallbackImpl implements IDeviceChangeCallback {

    private static final Logger log = LoggerFactory.getLogger(DeviceChangeCallbackImpl.class);

    @Resource
    private IIncidentRecallService incidentRecallService;

    @Resource
    private IStrategyService strategyService;

    @Resource
    private MqttService mqttService;

    /**
     * This map is keyed by hardware type and rebuilt from scratch by readReportIncConfigs on every
     * sendEventMessage. It stays empty when no strategy or no conditions are found.
     */
    private Map<HwPortControllerDto.DeviceHardwareEnum, IncidentReportConfig> reportIncConfigs;

    @Override
    public void P_DEVICE_CHANGE_CB(int changeType, Pointer data) {

        // Reads a NUL-terminated native string starting at offset 0 and decodes it as GBK.
        String changeData = data.getString(0, "GBK");
        log.info("回调成功！changeType: {}, data: {}", changeType, changeData);

        String[] changeDataSplits = changeData.split(";");

        List<EventMessage.EventMessageDetail> messageDetails = new ArrayList<>();

        // Strings with fewer than five fields are only logged; no event of any kind follows. A
        // sample shape is "USB\...;x;desc;y;class=DiskDrive": field 0 is the topic, field 2 the
        // description and field 4 the class.
        if (changeDataSplits.length >= 5) {
            String classData = changeDataSplits[4];

            ChangeData changeDataDesc = null;
            // The default device class is the upper-cased text after '='; for example,
            // "class=Keyboard" gives "KEYBOARD". The CDROM, Ports and DiskDrive branches replace
            // it with CD_DRIVE, SERIAL_PORT and USB_DRIVE.
            String deviceClass = classData.split("=")[1].toUpperCase();
            if (StrUtil.equalsIgnoreCase("class=Keyboard", classData)) {
                changeDataDesc = ChangeData.KEYBOARD;
                messageDetails.add(buildEventMessageDetail("键盘事件", IncidentLevelEnum.LOW, "接口管控", deviceClass, changeDataDesc.getChangeDataDesc()));
            } else if (StrUtil.equalsIgnoreCase("class=Mouse", classData)) {
                changeDataDesc = ChangeData.MOUSE;
                messageDetails.add(buildEventMessageDetail("鼠标事件", IncidentLevelEnum.LOW, "接口管控", deviceClass, changeDataDesc.getChangeDataDesc()));
            } else if (StrUtil.equalsIgnoreCase("class=Bluetooth", classData)) {
                changeDataDesc = ChangeData.BLUETOOTH;
                messageDetails.add(buildEventMessageDetail("无线蓝牙事件", IncidentLevelEnum.LOW, "接口管控", deviceClass, changeDataDesc.getChangeDataDesc()));
            } else if (StrUtil.equalsIgnoreCase("class=CDROM", classData)) {
                changeDataDesc = ChangeData.CDROM;
                deviceClass = "CD_DRIVE";
                messageDetails.add(buildEventMessageDetail("光驱事件", IncidentLevelEnum.LOW, "接口管控", deviceClass, changeDataDesc.getChangeDataDesc()));
            } else if (StrUtil.equalsIgnoreCase("class=Ports", classData)) {
                changeDataDesc = ChangeData.PORTS;
                deviceClass = "SERIAL_PORT";
                messageDetails.add(buildEventMessageDetail("串口事件", IncidentLevelEnum.LOW, "接口管控", deviceClass, changeDataDesc.getChangeDataDesc()));
            } else if (StrUtil.equalsIgnoreCase("class=DISKDRIVE", classData)) {
                changeDataDesc = ChangeData.DISK_DRIVE;
                deviceClass = "USB_DRIVE";
                // For disk drives the details come from handleUsbChangeEvent. That adds one detail
                // per newly added drive on insertion, so it may add none.
                handleUsbChangeEvent(changeType, messageDetails, deviceClass, changeDataDesc.getChangeDataDesc());
            } else {
                log.warn("unrecognized device changes.");
            }
            // windows系统usb相关事件监控，监控的所有USB设备插拔事件
            monitorLocalWinUsbEvents(changeDataSplits, changeType);

            // A changeType of 1 yields the prefix "插入" (inserted); any other value is treated as
            // removal ("拔出"). For example, type 1 with a Mouse class gives "插入鼠标", while an
            // unrecognized class falls back to field 0.
            String changeContent = String.format("%s%s", changeType == 1 ? "插入" : "拔出", Objects.isNull(changeDataDesc) ? changeDataSplits[0] : changeDataDesc.getChangeDataDesc());
            log.info("硬件接口变动，变动内容为！changeContent: {}, changeRemark: {}", changeContent, changeData);
            //实时推送
            Map<String, Object> additionalInfo = new HashMap<>();
            additionalInfo.put("changeType", changeType);
            additionalInfo.put("deviceClass", deviceClass);
            additionalInfo.put("changeContent", changeContent);
            additionalInfo.put("changeRemark", changeData);
            // An unrecognized class leaves changeDataDesc null, so sendEventMessage stores nothing
            // for it.
            sendEventMessage(messageDetails, additionalInfo, changeDataDesc);
        }

    }

    /**
     * 处理USB相关的变更事件
     *
     * @param changeType        变更类型，用于标识是插入还是拔出事件
     * @param messageDetails    事件消息详情列表，用于存储USB事件的详细信息
     * @param deviceClass       设备类别，用于标识USB设备的类别
     * @param changeDataDesc    变更描述，用于描述USB变更事件的具体内容
     */
    private void handleUsbChangeEvent(int changeType, List<EventMessage.EventMessageDetail> messageDetails,
                                        String deviceClass, String changeDataDesc) {
        // 获取新增USB列表
        List<String> addUSBs = USBCheck.getAddUSB();
        // 判断变更类型是否为拔出事件
        if (changeType != 1) {
            // 添加USB拔出事件到消息详情列表
            messageDetails.add(buildEventMessageDetail("USB拔出事件", IncidentLevelEnum.LOW, "接口管控", deviceClass, changeDataDesc));
            // A removal always yields exactly one detail. An insertion yields one per entry of the
            // added-drive list.
            return;
        }
        // 遍历新增USB列表
        for (String addUSB : addUSBs) {
            // 判断是否存在安全检测文件
            if (FileUtil.exist(addUSB + ":" + File.separator + "safety_detection")) {
                // 添加内部介质插入事件到消息详情列表
                messageDetails.add(buildEventMessageDetail("内部介质插入", IncidentLevelEnum.LOW, "接口管控", "USB", "内部介质插入"));
            } else {
                // 添加外部介质插入事件到消息详情列表
                messageDetails.add(buildEventMessageDetail("外部介质插入", IncidentLevelEnum.HIGH, "接口管控", "USB", "外部介质插入"));
            }
        }
    }

    /**
     * The remote strategy takes precedence over the local one. Every early return leaves
     * reportIncConfigs as the fresh empty map, which makes sendEventMessage skip all details.
     */
    private void readReportIncConfigs() {
        // 读取配置中的上报事件配置
        reportIncConfigs = new HashMap<>();

        Strategy strategy = null;
        if (ApplicationContext.isRemoteConfigEnable()) {
            strategy = strategyService.getStrategyByMethod("controll_4_merge");
            log.info("硬件管控-使用远程策略：{}", strategy);
        } else if (ApplicationContext.isLocalConfigEnable()) {
            strategy = strategyService.getStrategyByMethod("controll_local");
            log.info("硬件管控-使用本地策略：{}", strategy);
        }

        if (Objects.isNull(strategy)) {
            log.info("未获取到获取硬件监控配置");
            return;
        }

        // The strategy stores a JSON MqttRpcDataMessage whose params string holds a "condition"
        // array and a "reportIncident" object.
        MqttRpcDataMessage body = JSONUtil.toBean(strategy.getMqttRpcDataMessage(), MqttRpcDataMessage.class);
        String params = body.getParams();

        if (StrUtil.isEmpty(params)) {
            log.info("未获取到获取硬件监控配置");
            return;
        }

        JSONObject taskParams = JSONUtil.parseObj(params);
        if (Objects.isNull(taskParams) || taskParams.isEmpty()) {
            log.info("硬件监控配置已被清空");
            return;
        }
        JSONArray condition = taskParams.getJSONArray("condition");
        if (CollectionUtil.isEmpty(condition)) {
            log.info("硬件监控配置已被清空");
            return;
        }
        JSONObject reportIncidents = taskParams.getJSONObject("reportIncident");
        // Each reportIncident value is replaced in place by an IncidentReportConfig whose
        // identifier is the entry's key.
        reportIncidents.entrySet().stream()
                .forEach(e -> {
                    IncidentReportConfig reportConfig = JSONUtil.toBean(JSONUtil.parseObj(e.getValue()), IncidentReportConfig.class);
                    reportConfig.setReportIncidentIdentifier(e.getKey());
                    reportIncidents.set(e.getKey(), reportConfig);
                });

        List<HwPortControllerDto> hwPortControllerDtos = JSONUtil.toList(condition, HwPortControllerDto.class);
        if (ApplicationContext.isRemoteConfigEnable()) {
            hwPortControllerDtos = JSONUtil.toList(condition, HwPortControllerDto.class);
        } else if (ApplicationContext.isLocalConfigEnable()) {
            // In local mode the conditions are converted from the local config format, and the
            // matching report settings are merged into reportIncidents.
            hwPortControllerDtos = HwPortControllerUtil.adapterLocalConfigConditionToHwDtos(condition);
            if (ApplicationContext.isLocalConfigEnable()) {
                ApqControlJob.adapterLocalConfigConditionToMergeReportIncident(condition, reportIncidents);
            }
        }

        // Conditions without a hardware key are skipped. Otherwise the report settings are found
        // by the enum's name; for example, a BLUETOOTH key reads reportIncidents "BLUETOOTH".
        for (HwPortControllerDto hwPortControllerDto : hwPortControllerDtos) {
            if (Objects.isNull(hwPortControllerDto.getKey())) {
                continue;
            }
            reportIncConfigs.put(hwPortControllerDto.getKey(), JSONUtil.toBean(reportIncidents.getJSONObject(hwPortControllerDto.getKey().name()), IncidentReportConfig.class));
        }

    }

    /**
     * Configuration is re-read before every send, so strategy changes apply to the next device
     * event.
     */
    private void sendEventMessage(List<EventMessage.EventMessageDetail> messageDetails, Map<String, Object> additionalInfo, ChangeData changeDataDesc) {
        // 读取上报事件配置
        readReportIncConfigs();
        if (Objects.isNull(reportIncConfigs) || Objects.isNull(changeDataDesc)) {
            return;
        }
        // KEYBOARD and MOUSE share the MOUSE_KEYBOARD entry. When that hardware type has no
        // configured entry, nothing is stored or sent.
        IncidentReportConfig incidentReportConfig = reportIncConfigs.get(changeDataDesc.getDeviceHardwareEnum());
        if (Objects.isNull(incidentReportConfig)) {
            return;
        }
        // The configured name, level, type and subtype overwrite the values set when the detail
        // was built. The only built values that survive are outlierDesc, class, actionType and
        // result; for example, an external-media detail built at HIGH takes the configured level.
        messageDetails.forEach(detail -> {
            detail.addMessageDetails(additionalInfo);
            detail.setReportIncidentName(incidentReportConfig.getReportIncidentName());
            detail.setReportIncidentLevel(incidentReportConfig.getReportIncidentLevel());
            detail.setReportIncidentType(incidentReportConfig.getReportIncidentType());
            detail.setReportIncidentSubType(incidentReportConfig.getReportIncidentSubType());
            // Request id 4 marks these hardware-control events. The method name is the
            // ChangeData's incident identifier.
            EventMessage eventMessage = EventMessage.builder()
                    .requestId(4)
                    .methodName(changeDataDesc.getIncident().getIdentifier())
                    .params(detail)
                    .build();
            log.info("存储硬件变动事件:{}", eventMessage);
            // Every detail is stored locally. It is published over MQTT only in remote mode, after
            // being serialized to JSON and flattened to key-value entries.
            incidentRecallService.addIncidentRecall(eventMessage);

            if (ApplicationContext.isRemoteConfigEnable()) {
                // 远程管理，开启上报
                mqttService.onDeviceEventUpdate(JsonTools.getKvEntries(JsonTools.fromString(JSONUtil.toJsonStr(eventMessage))));
                log.info("存在硬件接口扫描告警，上报告警事件: mapData:{}", eventMessage);
            }
        });
    }

    /**
     * Every detail gets the fixed class "终端管控" (terminal control), the action "只读并记录" (read-only
     * and record) and a result of "success" before init() is applied.
     */
    private EventMessage.EventMessageDetail buildEventMessageDetail(String incidentName, IncidentLevelEnum incidentLevel, String incidentType, String incidentSubType, String outlierDesc) {
        return EventMessage.EventMessageDetail.builder()
                .reportIncidentName(incidentName)
                .reportIncidentLevel(incidentLevel)
                .reportIncidentType(incidentType)
                .reportIncidentSubType(incidentSubType)
                .outlierDesc(outlierDesc)
                .reportIncidentClass("终端管控")
                .actionType("只读并记录")
                .result("success")
                .build()
                .init();
    }

    /**
     * Links each recognized device class to its display text, the incident used as the event
     * method name, and the hardware key into reportIncConfigs.
     */
    public enum ChangeData {
        KEYBOARD("键盘", Incident.USB, HwPortControllerDto.DeviceHardwareEnum.MOUSE_KEYBOARD),
        MOUSE("鼠标", Incident.USB, HwPortControllerDto.DeviceHardwareEnum.MOUSE_KEYBOARD),
        BLUETOOTH("无线蓝牙", Incident.BLUETOOTH, HwPortControllerDto.DeviceHardwareEnum.BLUETOOTH),
        CDROM("光驱", Incident.CD_DRIVE, HwPortControllerDto.DeviceHardwareEnum.CD_DRIVE),
        PORTS("串口", Incident.SERIAL_PORT, HwPortControllerDto.DeviceHardwareEnum.SERIAL_PORT),
        DISK_DRIVE("U盘/移动硬盘", Incident.USB_DRIVE, HwPortControllerDto.DeviceHardwareEnum.USB_DRIVE);

        private String changeDataDesc;

        private Incident incident;

        private HwPortControllerDto.DeviceHardwareEnum deviceHardwareEnum;

        ChangeData(String changeDataDesc, Incident incident, HwPortControllerDto.DeviceHardwareEnum deviceHardwareEnum) {
            this.changeDataDesc = changeDataDesc;
            this.incident = incident;
            this.deviceHardwareEnum = deviceHardwareEnum;
        }

        public String getChangeDataDesc() {
            return changeDataDesc;
        }

        public Incident getIncident() {
            return incident;
        }

        public HwPortControllerDto.DeviceHardwareEnum getDeviceHardwareEnum() {
            return deviceHardwareEnum;
        }
    }

    /**
     * This path is independent of ChangeData and the hardware-control strategy. It reacts only
     * when field 0 contains the case-sensitive text "USB". The caller guarantees at least five
     * fields, so index 2 exists.
     */
    private void monitorLocalWinUsbEvents(String[] changeEventData, int changeType) {
        String changeEventTopic = changeEventData[0];
        if (!StringUtils.contains(changeEventTopic, "USB")) {
            log.info("monitor Non-USB device plug-in and unplug.");
            return;
        }

        EndpointMonitorConfig monitorConfig = ApqEndpointMonitorJob.getAttrMonitorConfigByIncidentIdentifier(strategyService, "USBDisconnect");
        // The event is suppressed when there is no "USBDisconnect" monitor config or its threshold
        // value is 0.
        if (Objects.isNull(monitorConfig) || monitorConfig.getThresholdValue() == 0) {
            return;
        }

        String changeEventDesc = changeEventData[2];
        // Request id 5 is used here. The name is "USB设备接入" (connected) for type 1, otherwise
        // "USB设备断开" (disconnected). The level, type, subtype and class come from the monitor
        // config, and outlierDesc is field 0 and field 2 joined by "_".
        EventMessage eventMessage = EventMessage.builder()
                .requestId(5)
                .methodName(Incident.USB.getIdentifier())
                .params(EventMessage.EventMessageDetail.builder()
                        .reportIncidentName(changeType == 1 ? "USB设备接入" : "USB设备断开")
                        .reportIncidentLevel(monitorConfig.getReportIncidentLevel())
                        .reportIncidentType(monitorConfig.getReportIncidentType())
                        .reportIncidentSubType(monitorConfig.getReportIncidentSubType())
                        .outlierDesc(changeEventTopic + "_" + changeEventDesc)
                        .reportIncidentClass(monitorConfig.getReportIncidentClass())
                        .actionType("记录")
                        .result("success")
                        .build()
                        .init())
                .build();

        incidentRecallService.addIncidentRecall(eventMessage);

        // As with hardware-control events, the event is always stored but is published over MQTT
        // only in remote mode.
        if (ApplicationContext.isRemoteConfigEnable()) {
            // 远程管理，开启上报
            mqttService.onDeviceEventUpdate(JsonTools.getKvEntries(JsonTools.fromString(JSONUtil.toJsonStr(eventMessage))));
        }

        log.info("send usb change event：{}", eventMessage);

    }

}
