/*
 * Describes one configured incident monitor: the reporting settings inherited from EndpointMonitor
 * plus a name, check conditions and class/type/subType labels. getTimeUnit turns the stored
 * interval unit into a java.util.concurrent.TimeUnit for scheduling code. Equality compares
 * settings and leaves out id, pid and reportIncidentClass, so two records with different ids but
 * the same settings count as equal.
 */
package com.dortavel.ipcbutlercommon.incident.entity;

import com.dortavel.ipcbutlercommon.incident.entity.vo.CheckVo;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import lombok.Data;
import lombok.ToString;

/**
 * incident event report and controller
 */
@Data
@ToString
public class EndpointMonitorConfig extends EndpointMonitor{
    private Integer id;
    private Integer pid;
    /**
     * 上报事件的名称
     */
    private String reportIncidentName;
    /**
     * 检测的条件
     */
    private List<CheckVo> checkCondition;
    /**
     * 事件监控class节点
     */
    private String reportIncidentClass;
    /**
     * 事件监控type节点
     */
    private String reportIncidentType;
    /**
     * 事件监控subType节点
     */
    private String reportIncidentSubType;

    /**
     * A null reportIntervalUnit makes the switch throw NullPointerException. SECONDS, MINUTES and
     * HOURS map to their namesakes, and every other constant falls to DAYS.
     */
    public TimeUnit getTimeUnit() {
        switch (this.reportIntervalUnit) {
            case SECONDS:
                return TimeUnit.SECONDS;
            case MINUTES:
                return TimeUnit.MINUTES;
            case HOURS:
                return TimeUnit.HOURS;
            default:
                return TimeUnit.DAYS;
        }
    }

    /**
     * Enums are compared with == because each constant is a single instance. checkCondition is
     * compared with List.equals, so element order matters.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EndpointMonitorConfig)) return false;
        EndpointMonitorConfig that = (EndpointMonitorConfig) o;
        return Objects.equals(this.getReportIncidentIdentifier(), that.getReportIncidentIdentifier())
                && Objects.equals(this.getEnabled(), that.getEnabled())
                && Objects.equals(this.getReportInterval(), that.getReportInterval())
                && this.getReportIntervalUnit() == that.getReportIntervalUnit()
                && Objects.equals(this.getReportIncidentName(), that.getReportIncidentName())
                && this.getReportIncidentLevel() == that.getReportIncidentLevel()
                && Objects.equals(this.getThresholdValue(), that.getThresholdValue())
                && (Objects.equals(getCheckCondition(), that.getCheckCondition()))
                && (Objects.equals(getReportIncidentType(), that.getReportIncidentType()))
                && (Objects.equals(getReportIncidentSubType(), that.getReportIncidentSubType()));

    }

    /**
     * Hashes a subset of the fields that equals compares, leaving out checkCondition. Objects that
     * are equal therefore still hash equally, and lists with different conditions can share a
     * hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(this.getReportIncidentIdentifier(), this.getEnabled(), this.getReportInterval(),
                this.getReportIntervalUnit(), this.getReportIncidentName(),
                this.getReportIncidentLevel(), this.getThresholdValue(),
                getReportIncidentType(), getReportIncidentSubType());
    }
}
