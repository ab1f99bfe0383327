package com.dortavel.ipcbutlercommon.common.dto.event;

import com.dortavel.ipcbutlercommon.common.enums.IncidentLevelEnum;
import com.dortavel.ipcbutlercommon.common.enums.TimeUnitEnum;
import lombok.Data;

/**
 * 端点安全-端点监控大项的基础属性
 **/
@Data
public class EndpointMonitor {
    /**
     * 策略编号
     */
    protected String code;
    /**
     * 0：关闭 1：开启
     */
    protected Integer enabled;
    /**
     * 上报事件间隔
     */
    protected String reportInterval;
    /**
     * 时间单位
     */
    protected TimeUnitEnum reportIntervalUnit;
    /**
     * 风险事件级别
     */
    protected IncidentLevelEnum reportIncidentLevel;

    /**
     * Boxed and may be null. Fields are protected so EndpointMonitorConfig's getters and setters
     * read and fill them directly.
     */
    protected Double thresholdValue;
}
