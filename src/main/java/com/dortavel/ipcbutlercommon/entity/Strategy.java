/*
 * Serializable row pairing a strategy key with the stored command JSON; the handlers build the key
 * from the command method plus "_" plus the business id, or use a fixed key.
 */
package com.dortavel.ipcbutlercommon.entity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * 统一策略表：method 为策略键（如 BlackList_42、controll_4_merge），mqttRpcDataMessage 为下发指令的JSON
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@ApiModel("统一策略")
public class Strategy implements Serializable {
    @ApiModelProperty("ID")
    private Integer id;
    @ApiModelProperty("策略键")
    private String method;
    @ApiModelProperty("策略指令")
    private String mqttRpcDataMessage;
}
