/*
 * Carries a publish future together with its message, so the send monitor can resend the message
 * on failure.
 */
package com.dortavel.ipcbutlercommon.mqttservice.entity;

import io.netty.util.concurrent.Future;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 一次发布的结果与被发布的消息
 */
@Data
@AllArgsConstructor
public class MessageFuturePair {
    private Future<?> future;
    private MqttPersistentMessage message;
}
