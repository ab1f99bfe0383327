package com.dortavel.ipcbutlercommon.incident.service.impl;

import cn.hutool.json.JSONUtil;

import com.dortavel.ipcbutlercommon.context.ApplicationContext;
import com.dortavel.ipcbutlercommon.incident.entity.vo.EventMessage;
import com.dortavel.ipcbutlercommon.incident.service.EventService;
import com.dortavel.ipcbutlercommon.mqttservice.MqttService;
import com.dortavel.ipcbutlercommon.mqttservice.utils.JsonTools;
import com.dortavel.ipcbutlercommon.service.IIncidentRecallService;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * 事件处理：记录召回，远程配置启用时上报平台
 */
@Component
public class EventProcessor implements EventService {

    @Resource
    private IIncidentRecallService incidentRecallService;

    @Resource
    private MqttService mqttService;

    @Override
    public void process(EventMessage eventMessage) {
        incidentRecallService.addIncidentRecall(eventMessage);
        if (ApplicationContext.isRemoteConfigEnable()) {
            mqttService.onDeviceEventUpdate(JsonTools.getKvEntries(JsonTools.fromString(JSONUtil.toJsonStr(eventMessage))));
        }
    }
}
