/*
 * Handles the black-list and white-list start commands. Each is stored as a strategy keyed by
 * method plus bizId, then the matching list job runs at once so the new list takes effect. A
 * success or failure reply then goes back over MQTT.
 */
package com.dortavel.ipcbutlercommon.incident.handle.start;

import cn.hutool.core.util.StrUtil;

import com.dortavel.ipcbutlercommon.incident.entity.enums.RemoteRpcTask;
import com.dortavel.ipcbutlercommon.incident.handle.RpcCommandHandler;
import com.dortavel.ipcbutlercommon.incident.job.BlackListControlJob;
import com.dortavel.ipcbutlercommon.incident.job.WhiteListControlJob;
import com.dortavel.ipcbutlercommon.mqttservice.entity.data.MqttRpcDataMessage;
import com.dortavel.ipcbutlercommon.mqttservice.impl.MqttServiceImpl;
import com.dortavel.ipcbutlercommon.service.IStrategyService;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @Description 黑白名单启动命令处理器
 */
@Slf4j
@Component
public class BlackWhiteListStartHandler implements RpcCommandHandler {

    /**
     * Optional beans: when one is absent its field stays null, so the job call throws after the
     * strategy has been stored, and the command is answered false.
     */
    @Autowired(required = false)
    private BlackListControlJob blackListJob;
    @Autowired(required = false)
    private WhiteListControlJob whiteListJob;
    @Resource
    private IStrategyService strategyService;

    /**
     * Stores the command as strategy BlackList_bizId / WhiteList_bizId and reruns the list job.
     */
    @Override
    public void handle(int requestId, String bizId, MqttRpcDataMessage dataMessage, MqttServiceImpl mqttService) {
        String method = dataMessage.getMethod();
        // Any other method returns without a reply.
        if (!StrUtil.equalsAny(method, RemoteRpcTask.BLACK_LIST_START.getMethod(), RemoteRpcTask.WHITE_LIST_START.getMethod())) {
            return;
        }
        try {
            strategyService.addOrUpdateStrategy(dataMessage, method + "_" + bizId);
            // Anything that passed the filter and is not the black-list method is the white-list
            // method.
            if (StrUtil.equals(method, RemoteRpcTask.BLACK_LIST_START.getMethod())) {
                blackListJob.doBlackListControl();
            } else {
                whiteListJob.doWhiteListControl();
            }
            mqttService.onDeviceRpcCommonResponse(true, requestId, bizId, method);
        } catch (Exception e) {
            log.error("Failed to process rpc command persistent ", e);
            mqttService.onDeviceRpcCommonResponse(false, requestId, bizId, method);
        }
    }
}
