/*
 * Lombok data holder for a local configuration payload: a list of endpoint monitor settings, plus
 * one hardware and one software policy, each with a name, an action, a condition held as Hutool
 * JSON, and incident-report settings.
 */
package com.dortavel.ipcbutlercommon.entity;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;

import com.dortavel.ipcbutlercommon.incident.entity.EndpointMonitorConfig;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;
import java.util.Map;

@ApiModel("本地配置vo")
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class LocalConfigVo {
    @ApiModelProperty("运行监测")
    private List<EndpointMonitorConfig> attrMonitors;
    @ApiModelProperty("硬件配置")
    private HardwareConfig hardwareConfig;
    @ApiModelProperty("软件配置")
    private SoftwareConfig softwareConfig;

    @ApiModel("软件/硬件配置")
    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    @Builder
    public static class HardwareConfig {
        @ApiModelProperty("策略名")
        private String name;
        @ApiModelProperty("策略动作")
        private String action;
        /**
         * Holds a JSON array here, while SoftwareConfig holds its condition as a JSON object.
         */
        @ApiModelProperty("策略")
        private JSONArray condition;
        /**
         * A map of report settings keyed by string, whereas SoftwareConfig carries a single one.
         */
        @ApiModelProperty("上报事件")
        private Map<String,IncidentReportConfig> reportIncident;
    }
    @ApiModel("软件/硬件配置")
    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    @Builder
    public static class SoftwareConfig {
        @ApiModelProperty("策略名")
        private String name;
        @ApiModelProperty("策略动作")
        private String action;
        @ApiModelProperty("程序目录")
        private JSONObject condition;
        @ApiModelProperty("上报事件")
        private IncidentReportConfig reportIncident;
    }
}
