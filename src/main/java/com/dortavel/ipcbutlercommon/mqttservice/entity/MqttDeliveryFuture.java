package com.dortavel.ipcbutlercommon.mqttservice.entity;

import java.util.concurrent.CompletableFuture;

/**
 *
 * 投递回执
 */
public class MqttDeliveryFuture extends CompletableFuture<Boolean> {
}
