/*
 * Holds how and how often an incident is reported, along with the reported incident's name,
 * identifier, level, class, type and subtype, with Lombok generating accessors and equality.
 * getTimeUnit turns the stored unit enum into a java.util.concurrent TimeUnit that can be paired
 * with the interval, and isChangeReportFrequency compares this config with a previous one.
 */
package com.dortavel.ipcbutlercommon.entity;

import cn.hutool.core.util.StrUtil;

import com.dortavel.ipcbutlercommon.entity.enums.IncidentLevelEnum;
import com.dortavel.ipcbutlercommon.entity.enums.TimeUnitEnum;

import lombok.Data;

import java.util.concurrent.TimeUnit;

@Data
public class IncidentReportConfig {

    private String reportWay;
    private String reportInterval;
    private TimeUnitEnum reportIntervalUnit;
    private String reportIncidentName;
    private String reportIncidentIdentifier;
    private IncidentLevelEnum reportIncidentLevel;
    private String reportIncidentClass;
    private String reportIncidentType;
    private String reportIncidentSubType;

    public TimeUnit getTimeUnit() {
        // A null unit falls back to days, so every path returns a non-null TimeUnit.
        if (reportIntervalUnit == null) {
            return TimeUnit.DAYS;
        }
        switch (reportIntervalUnit) {
            case SECONDS:
                return TimeUnit.SECONDS;
            case MINUTES:
                return TimeUnit.MINUTES;
            case HOURS:
                return TimeUnit.HOURS;
            case DAYS:
                return TimeUnit.DAYS;
            // Any TimeUnitEnum constant other than the four listed above also maps to days.
            default:
                return TimeUnit.DAYS;
        }
    }

    /**
     * Only way, interval and unit count as a frequency change; a missing oldConfig is a change. The
     * interval is compared as text, so "5" and "05" differ.
     */
    public boolean isChangeReportFrequency(IncidentReportConfig oldConfig) {
        return oldConfig == null || !StrUtil.equals(reportWay, oldConfig.getReportWay())
                || !StrUtil.equals(reportInterval, oldConfig.getReportInterval())
                || reportIntervalUnit != oldConfig.getReportIntervalUnit();
    }
}
