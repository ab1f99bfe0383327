package com.dortavel.ipcbutlercommon.incident.entity;

import com.dortavel.ipcbutlercommon.entity.enums.IncidentLevelEnum;
import com.dortavel.ipcbutlercommon.entity.enums.TimeUnitEnum;

import lombok.Data;

/**
 * incident event report and controller
 */
@Data
public class EndpointMonitor {
    /**
     * 上报事件对应的英文标识
     */
    protected String reportIncidentIdentifier;
    /**
     * 是否开启 0-否 1-是
     */
    protected Integer enabled;
    /**
     * 上报频率
     */
    protected String reportInterval;
    /**
     * 上报频率的单位（日/小时/分钟/秒）
     */
    protected TimeUnitEnum reportIntervalUnit;
    /**
     * 上报等级
     */
    protected IncidentLevelEnum reportIncidentLevel = IncidentLevelEnum.INFO;

    /**
     * threshold value
     */
    protected Integer thresholdValue;
}
