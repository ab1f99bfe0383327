/*
 * Serializable key/value business configuration row: configKey names a setting and configValue
 * holds its text, with Lombok-generated accessors, builder and constructors.
 */
package com.dortavel.ipcbutlercommon.entity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@ApiModel("业务配置项")
public class IpcButlerConfig implements Serializable {
    @ApiModelProperty("ID")
    private Integer id;
    @ApiModelProperty("配置键")
    private String configKey;
    @ApiModelProperty("配置值")
    private String configValue;
}
