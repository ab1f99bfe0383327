/*
 * Mutable MQTT RPC message, creatable by Lombok builder, no-arg or all-args constructor.
 */
package com.dortavel.ipcbutlercommon.mqttservice.entity.data;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Builder
@Data
public class MqttRpcDataMessage {
    private int requestId;
    private String bizRequestId;
    private String method;
    private Long sendTime;
    private String params;
    /**
     * The builder skips this initializer, but the primitive default is false anyway.
     */
    private boolean consume = false;

    /**
     * Replaces Lombok's toString, leaving out bizRequestId and consume.
     */
    @Override
    public String toString(){
        return "{" +
                "requestId=" + requestId +
                ", sendTime=" + sendTime +
                ", method=" + method +
                ", params=" + params +
                '}';
    }

}
