package com.dortavel.ipcbutlercommon.mqttservice.entity;

import lombok.Data;

/**
 * mqtt 消息缓存配置（core.persistence）
 */
@Data
public class PcPersistenceConfiguration {
    /**
     * 发送缓存告警大小
     */
    private int bufferSize;
    /**
     * 发送轮询间隔（毫秒）
     */
    private long pollingInterval;
}
