/*
 * Spring component that receives MQTT messages, decodes each payload as UTF-8 text and passes the
 * topic and text to the system-message entry point of the injected MqttService.
 */
package com.dortavel.ipcbutlercommon.mqttservice.impl;

import com.dortavel.ipcbutlercommon.mqtt.MqttHandler;
import com.dortavel.ipcbutlercommon.mqttservice.MqttService;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MqttReceiveSystemHandler implements MqttHandler {
  private static final Logger log = LoggerFactory.getLogger(MqttReceiveSystemHandler.class);

  @Autowired private MqttService mqttService;

  @Override
  public void onMessage(final String topic, final ByteBuf payload) {
    // toString leaves the buffer's reader index unchanged, and only the decoded String reaches
    // MqttService, not the buffer.
    final String message = payload.toString(StandardCharsets.UTF_8);
    mqttService.onSystemMessage(topic, message);
  }
}
