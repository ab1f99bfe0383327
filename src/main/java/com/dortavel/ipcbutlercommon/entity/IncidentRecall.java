/*
 * A serializable incident record holding an id, a name, an outlier value or note, a trigger time
 * and a warning level, with Lombok generating accessors, equality, both constructors and a
 * builder.
 */
package com.dortavel.ipcbutlercommon.entity;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModelProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.Date;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class IncidentRecall implements Serializable {
    @ApiModelProperty(value = "ID")
    private Integer id;

    @ApiModelProperty(value = "事件名称")
    private String name;

    @ApiModelProperty(value = "异常值/说明")
    private String outlierDesc;

    @ApiModelProperty(value = "事件触发时间")
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    private Date upsertTime;

    @ApiModelProperty(value = "事件级别")
    private String warningLevel;

}
