package com.dortavel.ipcbutlercommon.mqttservice.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * 标准的rpc指令返回形式
 *
 */
@Data
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class RpcCommandResponse {

    /**
     * 请求id
     */
    private int requestId;

    /**
     * 业务请求id
     */
    private String bizRequestId;

    /**
     * 目标设备名
     */
    private String deviceName;

    /**
     * 方法
     */
    private String method;

    /**
     * 设备的回复数据
     */
    private String data;


}
