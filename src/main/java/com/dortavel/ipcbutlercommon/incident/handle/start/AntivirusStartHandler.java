/*
 * Runs an on-demand virus scan. Only ANTIVIRUS_START is handled: the scanner executable is located
 * first, then the path from params is scanned, and the outcome goes back over MQTT.
 */
package com.dortavel.ipcbutlercommon.incident.handle.start;

import cn.hutool.core.util.StrUtil;

import com.dortavel.ipcbutlercommon.incident.entity.enums.RemoteRpcTask;
import com.dortavel.ipcbutlercommon.incident.handle.RpcCommandHandler;
import com.dortavel.ipcbutlercommon.incident.service.AntivirusDoService;
import com.dortavel.ipcbutlercommon.mqttservice.entity.data.MqttRpcDataMessage;
import com.dortavel.ipcbutlercommon.mqttservice.impl.MqttServiceImpl;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Component;

/**
 * Handles ANTIVIRUS_START only: scans the path given in params with the local antivirus program;
 * replies false when the program is not installed.
 */
@Slf4j
@Component
public class AntivirusStartHandler implements RpcCommandHandler {

    @Resource
    private AntivirusDoService antivirusDoService;

    @Override
    public void handle(int requestId, String bizId, MqttRpcDataMessage dataMessage, MqttServiceImpl mqttService) {
        String method = dataMessage.getMethod();
        // Other methods return without sending any reply.
        if (!StrUtil.equals(method, RemoteRpcTask.ANTIVIRUS_START.getMethod())) {
            return;
        }
        try {
            // initExePath must run first; a false result ends the command with a false reply
            // before any scan starts.
            if (!antivirusDoService.initExePath()) {
                mqttService.onDeviceRpcCommonResponse(false, requestId, bizId, method);
                return;
            }
            // params is the JSON text of the target path, e.g. "\"D:\\data\""
            antivirusDoService.doAntivirus(StrUtil.strip(dataMessage.getParams(), "\""));
            // Success is replied only after doAntivirus returns without throwing; any exception,
            // including one from initExePath, is logged and answered with false.
            mqttService.onDeviceRpcCommonResponse(true, requestId, bizId, method);
        } catch (Exception e) {
            log.error("Failed to process rpc command persistent ", e);
            mqttService.onDeviceRpcCommonResponse(false, requestId, bizId, method);
        }
    }
}
