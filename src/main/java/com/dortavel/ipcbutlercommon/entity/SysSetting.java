/*
 * Serializable settings record with Lombok accessors, whose Swagger annotations label each field
 * in the generated API documentation.
 */
package com.dortavel.ipcbutlercommon.entity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.io.Serializable;

@Data
@ApiModel("系统设置")
public class SysSetting implements Serializable {
    @ApiModelProperty("ID")
    private Integer id;
    @ApiModelProperty("下发文件路径")
    private String issueFilePath;
    @ApiModelProperty("下载文件路径")
    private String downloadFilePath;
    /**
     * The limit in KB/s is stored as text, so any numeric use needs parsing and handling of
     * non-numeric values.
     */
    @ApiModelProperty("下载限速（KB/s）")
    private String downloadRateLimiting;
    @ApiModelProperty("系统版本")
    private String systemVersion;
}
