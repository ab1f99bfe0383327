/*
 * Handles the running-monitor start command by saving its configuration and re-running the
 * endpoint monitor job, then replying true, or false if either step throws.
 */
package com.dortavel.ipcbutlercommon.incident.handle.start;

import cn.hutool.core.util.StrUtil;

import com.dortavel.ipcbutlercommon.incident.entity.enums.RemoteRpcTask;
import com.dortavel.ipcbutlercommon.incident.handle.RpcCommandHandler;
import com.dortavel.ipcbutlercommon.incident.job.monitor.ApqEndpointMonitorJob;
import com.dortavel.ipcbutlercommon.mqttservice.entity.data.MqttRpcDataMessage;
import com.dortavel.ipcbutlercommon.mqttservice.impl.MqttServiceImpl;
import com.dortavel.ipcbutlercommon.service.IStrategyService;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @Description 运行监测配置命令处理器
 */
@Slf4j
@Component
public class EndpointMonitorStartHandler implements RpcCommandHandler {

    /**
     * Optional bean; if it is missing, the job call fails after storage and the reply is false.
     */
    @Autowired(required = false)
    private ApqEndpointMonitorJob apqEndpointMonitorJob;
    @Resource
    private IStrategyService strategyService;

    /**
     * Stores the monitor configs as strategy attrMonitor and restarts the monitors from it.
     */
    @Override
    public void handle(int requestId, String bizId, MqttRpcDataMessage dataMessage, MqttServiceImpl mqttService) {
        String method = dataMessage.getMethod();
        if (!StrUtil.equals(method, RemoteRpcTask.ATTR_MONITOR_START.getMethod())) {
            return;
        }
        try {
            // Unlike the list handlers, the key is the fixed method string with no bizId, so every
            // command targets the same single record.
            strategyService.addOrUpdateStrategy(dataMessage, RemoteRpcTask.ATTR_MONITOR_START.getMethod());
            // Runs after storage, so the job restarts the monitors from the configuration just
            // saved.
            apqEndpointMonitorJob.doEndpointMonitor();
            mqttService.onDeviceRpcCommonResponse(true, requestId, bizId, method);
        } catch (Exception e) {
            log.error("Failed to process rpc command persistent ", e);
            mqttService.onDeviceRpcCommonResponse(false, requestId, bizId, method);
        }
    }
}
