/*
 * Fallback RPC handler: port-control start commands are persisted as a strategy, while every other
 * method is logged and answered with success straight away.
 */
package com.dortavel.ipcbutlercommon.incident.handle;

import cn.hutool.core.util.StrUtil;

import com.dortavel.ipcbutlercommon.incident.entity.enums.RemoteRpcTask;
import com.dortavel.ipcbutlercommon.mqttservice.entity.data.MqttRpcDataMessage;
import com.dortavel.ipcbutlercommon.mqttservice.impl.MqttServiceImpl;
import com.dortavel.ipcbutlercommon.service.IStrategyService;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Component;

/**
 * @Description 公共指令处理器：端口控制存为策略 control_port_bizId，由 ApqNetControlJob 执行并回复；其他指令通用回复
 */
@Slf4j
@Component
public class RpcCommandDefaultHandler implements RpcCommandHandler {

    @Resource
    private IStrategyService strategyService;

    @Override
    public void handle(int requestId, String bizId, MqttRpcDataMessage dataMessage, MqttServiceImpl mqttService) {
        String method = dataMessage.getMethod();
        if (StrUtil.equals(method, RemoteRpcTask.PORT_CONTROL_START.getMethod())) {
            try {
                // The key joins the method and business id with "_", so a repeated command with
                // the same bizId maps to the same key.
                strategyService.addOrUpdateStrategy(dataMessage, method + "_" + bizId);
            } catch (Exception e) {
                log.error("Failed to process rpc command persistent ", e);
                mqttService.onDeviceRpcCommonResponse(false, requestId, bizId, method);
            }
            // A successfully stored port command gets no reply here; only the failure path
            // answers, with false.
            return;
        }
        log.info("common rpc command: {}", dataMessage);
        mqttService.onDeviceRpcCommonResponse(true, requestId, bizId, method);
    }
}
