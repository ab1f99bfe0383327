/*
 * Receives connection events from MqttClient: lost connections from Paho's thread, reconnects from
 * a promise listener.
 */
package com.dortavel.ipcbutlercommon.mqtt;

/**
 * Told of a lost connection and of a successful reconnect.
 */
public interface MqttClientCallback {

    void connectionLost(Throwable cause);

    void onSuccessfulReconnect();
}
