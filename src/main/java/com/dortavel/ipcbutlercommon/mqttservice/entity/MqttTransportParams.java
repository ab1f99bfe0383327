/*
 * A Lombok value holder with a builder; it computes nothing itself, so any signing with these
 * fields happens in code that reads them.
 */
package com.dortavel.ipcbutlercommon.mqttservice.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * mqtt 上下行消息的验签参数
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class MqttTransportParams {
    private String productId;
    private String deviceId;
    private String secret;
    private String salt;
    private String token;
    private long timestamp;
}
