/*
 * Serializable row for one running-monitor entry: its event name, its monitor configuration kept
 * as JSON text, and a 0/1 status, with Lombok generating accessors, builder and both constructors.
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
@ApiModel("运行监测")
public class AttrMonitor implements Serializable {
    @ApiModelProperty("ID")
    private Integer id;
    @ApiModelProperty("监测事件标识")
    private String name;
    @ApiModelProperty("监测配置(EndpointMonitorConfig JSON)")
    private String config;
    @ApiModelProperty("状态 0-停用 1-启用")
    private Integer status;
}
