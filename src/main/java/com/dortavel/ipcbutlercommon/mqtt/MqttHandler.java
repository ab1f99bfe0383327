/*
 * Contract for receiving one MQTT message: its topic and raw Netty payload.
 */
package com.dortavel.ipcbutlercommon.mqtt;

import io.netty.buffer.ByteBuf;

public interface MqttHandler {

    void onMessage(String topic, ByteBuf payload);
}
