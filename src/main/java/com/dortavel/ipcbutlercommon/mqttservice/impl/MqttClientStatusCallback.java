/*
 * Spring component that reacts to MQTT client connection events: a lost connection is logged as a
 * warning without its cause, and a successful reconnect triggers nothing.
 */
package com.dortavel.ipcbutlercommon.mqttservice.impl;

import com.dortavel.ipcbutlercommon.mqtt.MqttClientCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class MqttClientStatusCallback implements MqttClientCallback {
  private static final Logger log = LoggerFactory.getLogger(MqttClientStatusCallback.class);

  @Override
  public void connectionLost(final Throwable cause) {
    log.warn("mqtt connection lost!");
  }

  @Override
  public void onSuccessfulReconnect() {
    // do nothing.
  }
}
