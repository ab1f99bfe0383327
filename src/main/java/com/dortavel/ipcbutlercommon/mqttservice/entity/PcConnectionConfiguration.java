/*
 * connectionTimeout bounds each reconnect wait and each resubscribe wait in MqttMessageSender;
 * security starts as a new object, so it is not null by default.
 */
package com.dortavel.ipcbutlercommon.mqttservice.entity;

import lombok.Data;

/**
 * mqtt 连接配置（core.connection）
 */
@Data
public class PcConnectionConfiguration {
    /**
     * 连接与订阅等待时间（毫秒）
     */
    private long connectionTimeout;
    /**
     * 发送结果队列告警阈值
     */
    private int incomingQueueWarningThreshold;
    private MqttClientSecurityConfiguration security = new MqttClientSecurityConfiguration();
}
