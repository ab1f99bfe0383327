package com.dortavel.ipcbutlercommon.incident.handle.start;

import cn.hutool.core.util.StrUtil;

import com.dortavel.ipcbutlercommon.incident.entity.enums.RemoteRpcTask;
import com.dortavel.ipcbutlercommon.incident.handle.RpcCommandHandler;
import com.dortavel.ipcbutlercommon.incident.service.RemoteControlService;
import com.dortavel.ipcbutlercommon.mqttservice.entity.data.MqttRpcDataMessage;
import com.dortavel.ipcbutlercommon.mqttservice.impl.MqttServiceImpl;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Component;

/**
 * Handles REMOTE_CONTROL_START only: starts the VNC server and replies whether it started.
 */
@Slf4j
@Component
public class RemoteControlStartHandler implements RpcCommandHandler {

    @Resource
    private RemoteControlService remoteControlService;

    @Override
    public void handle(int requestId, String bizId, MqttRpcDataMessage dataMessage, MqttServiceImpl mqttService) {
        String method = dataMessage.getMethod();
        if (!StrUtil.equals(method, RemoteRpcTask.REMOTE_CONTROL_START.getMethod())) {
            return;
        }
        try {
            log.info("开启远程控制!!!");
            mqttService.onDeviceRpcCommonResponse(remoteControlService.startVncServer(), requestId, bizId, method);
        } catch (Exception e) {
            log.error("Failed to process rpc command persistent ", e);
            mqttService.onDeviceRpcCommonResponse(false, requestId, bizId, method);
        }
    }
}
