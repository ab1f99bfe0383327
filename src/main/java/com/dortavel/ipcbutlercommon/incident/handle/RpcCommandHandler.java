package com.dortavel.ipcbutlercommon.incident.handle;

import com.dortavel.ipcbutlercommon.mqttservice.entity.data.MqttRpcDataMessage;
import com.dortavel.ipcbutlercommon.mqttservice.impl.MqttServiceImpl;

/**
 * 平台下发RPC指令的处理器，处理完成后经 mqttService 回复
 */
public interface RpcCommandHandler {

    /**
     * @param requestId    mqtt请求id（devices/rpc/req/N 中的 N）
     * @param bizRequestId 业务请求id
     * @param dataMessage  指令
     * @param mqttService  回复通道
     */
    void handle(int requestId, String bizRequestId, MqttRpcDataMessage dataMessage, MqttServiceImpl mqttService);
}
