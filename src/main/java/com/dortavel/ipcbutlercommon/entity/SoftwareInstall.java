/*
 * Serializable row for one installed program, holding its name, version, install directory and
 * publisher, with a numeric id and Lombok-generated accessors, builder and constructors.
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
 * 本机已安装软件，字段与 InstalledProgramCache 读取的程序信息同名
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@ApiModel("软件安装")
public class SoftwareInstall implements Serializable {
    @ApiModelProperty("ID")
    private Integer id;
    @ApiModelProperty("软件名称")
    private String name;
    @ApiModelProperty("版本")
    private String version;
    @ApiModelProperty("安装目录")
    private String path;
    @ApiModelProperty("发布者")
    private String publisher;
}
