/*
 * Serializable port-control record: direction in/out/all, way disable/allow and the ports as one
 * string, plus request id, 0/1 status, name, description and creation time.
 */
package com.dortavel.ipcbutlercommon.entity;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.Date;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@ApiModel("接口控制")
public class PortControl implements Serializable {
    @ApiModelProperty("ID")
    private Integer id;
    @ApiModelProperty("下发请求ID")
    private String requestId;
    @ApiModelProperty("状态 0-停用 1-启用")
    private Integer status;
    @ApiModelProperty("名称")
    private String name;
    @ApiModelProperty("描述")
    private String description;
    @ApiModelProperty("控制方向 in/out/all")
    private String controlType;
    @ApiModelProperty("控制方式 disable/allow")
    private String controlWay;
    /**
     * Ports are kept as free text; this class does not parse any range or list format.
     */
    @ApiModelProperty("控制端口")
    private String controlPorts;
    /**
     * Serialized by Jackson as "yyyy-MM-dd HH:mm:ss" in GMT+8.
     */
    @ApiModelProperty("创建时间")
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    private Date createTime;
}
