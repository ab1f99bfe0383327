/*
 * Holds the settings MqttClient reads when it connects and when messages arrive. Each instance
 * gets its own random client id unless one is set, so two default configs do not share an id.
 */
package com.dortavel.ipcbutlercommon.mqtt;

import io.netty.handler.ssl.SslContext;

import java.util.UUID;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Settings of one MqttClient. A TLS connection is made when an SslContext is given.
 */
@Data
@NoArgsConstructor
public class MqttClientConfig {

    private String clientId = "ipc-butler-" + UUID.randomUUID();

    private String username;

    /**
     * Larger incoming messages are dropped.
     */
    private int maxBytesInMessage = 65536;

    private SslContext sslContext;

    public MqttClientConfig(SslContext sslContext) {
        this.sslContext = sslContext;
    }
}
