/*
 * The topic and payload are what MqttMessageSender publishes; id keys the callbacks and delivery
 * future kept in MqttServiceContext.
 */
package com.dortavel.ipcbutlercommon.mqttservice.entity;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 待发送的mqtt消息，id 关联其回调与投递回执
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class MqttPersistentMessage {
    private UUID id;
    private String topic;
    private int messageId;
    private byte[] payload;
}
