package com.dortavel.ipcbutlercommon.mqttservice.entity;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * 标准通信实体，与后台约定的通信数据格式
 *
 *
 */
@Data
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class MqttStandardMessage {
    /**
     * 功能项
     */
    private String functionItem;

    /**
     * 子功能项，没有就空字符串
     */
    @Builder.Default
    private String subFunctionItem="";
    /**
     * id
     */
    private String ID;

    /**
     * 时间戳
     */
    private long createTime;

    /**
     * 签名
     */
    private String sign;

    /**
     * 接口版本
     */
    @Builder.Default
    private String apiVersion="";

    /**
     * 数据详情
     */
    private Map<String,Object> data;

    /**
     * 数据明细
     */
    private Map<String,Object> dataDetails ;
}
