package com.dortavel.ipcbutlercommon.common.result;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * <p>MQTT服务登录验证结果</p>
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class MqttTransportVerifyResult {

    /**
     * mqtt服务连接验证结果状态码
     */
    Integer mqttTransportCode;

    /**
     * mqtt服务连接验证结果提示
     */
    String mqttTransportMsg;
}
