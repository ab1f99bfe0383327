/*
 * Holds MQTT client security settings: an access token, keystore and truststore values with their
 * passwords; @Data generates accessors.
 */
package com.dortavel.ipcbutlercommon.mqttservice.entity;

import lombok.Data;

/**
 * mqtt 客户端安全性配置
 *
 */
@Data
public class MqttClientSecurityConfiguration {
    /**
     * As a primitive boolean this defaults to false when never set.
     */
    private boolean apiByMac;
    private String accessToken;
    private String keystore;
    private String keystorePassword;
    private String keystoreKeyAlias;
    private String truststore;
    private String truststorePassword;

}
