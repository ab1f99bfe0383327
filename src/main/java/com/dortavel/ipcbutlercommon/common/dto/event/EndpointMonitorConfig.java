package com.dortavel.ipcbutlercommon.common.dto.event;

import cn.hutool.core.util.StrUtil;

import com.dortavel.ipcbutlercommon.common.enums.event.Event;
import com.dortavel.ipcbutlercommon.common.vo.event.CheckVo;
import lombok.Data;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * 服务器下发到客户端的设备利用率/内存使用率/存储空间配置文件
 **/
@Data
public class EndpointMonitorConfig extends EndpointMonitor {

    private Integer id;

    private Integer pid;
    /**
     * 风险事件，需要和策略编号进行绑定
     */
    protected String incidentId;
    /**
     * 风险事件id
     */
    protected String reportIncidentId;
    /**
     * 上报事件的标识符
     */
    protected String reportIncidentIdentifier;
    /**
     * 上报的事件名称
     */
    private String reportIncidentName;
    /**
     * 检测的内容条件
     */
    private List<CheckVo> checkCondition;
    /**
     * 风险事件大类
     */
    private String reportIncidentClass;
    /**
     * 风险事件类型
     */
    private String reportIncidentType;
    /**
     * 风险事件子类
     */
    private String reportIncidentSubType;

    private Event eventInstance;

    public EndpointMonitorConfig() {
    }

    /**
     * 获取时间单位，未匹配的单位按天处理
     */
    public TimeUnit getTimeUnit(){
        // A null reportIntervalUnit throws NullPointerException at the switch; only a non-null
        // constant outside these four cases reaches the DAYS fallback.
        switch (reportIntervalUnit){
            case SECONDS: return TimeUnit.SECONDS;
            case MINUTES:return TimeUnit.MINUTES;
            case HOURS:return TimeUnit.HOURS;
            case DAYS:return TimeUnit.DAYS;
        }
        return TimeUnit.DAYS;
    }

    /**
     * Also resolves eventInstance and fills code only while it is blank, so a code set earlier
     * wins. Whichever of this and setReportIncidentId runs last decides eventInstance.
     */
    public void setIncidentId(String incidentId) {
        this.incidentId = incidentId;
        this.eventInstance = Event.getIncidentById(incidentId);
        if(StrUtil.isBlank(this.code)){
            this.code = eventInstance.getPolicyCode();
        }
    }

    public void setReportIncidentId(String reportIncidentId) {
        this.reportIncidentId = reportIncidentId;
        this.eventInstance = Event.getIncidentById(reportIncidentId);
        if(StrUtil.isBlank(this.code)){
            this.code = eventInstance.getPolicyCode();
        }
    }

    /**
     * Never returns null: falls back to reportIncidentId, then "". E.g. incidentId null and
     * reportIncidentId "A" gives "A".
     */
    public String getIncidentId() {
        if(StrUtil.isBlank(incidentId)){
            return  StrUtil.blankToDefault(reportIncidentId,"");
        }
        return incidentId;
    }

    /**
     * This and the getters below prefer the stored value, then the resolved event's value, then ""
     * when no event was resolved.
     */
    public String getReportIncidentIdentifier() {
        if(StrUtil.isBlank(reportIncidentIdentifier)){
            return  Objects.isNull(eventInstance)?"":eventInstance.getIncidentIdentifier();
        }
        return reportIncidentIdentifier;
    }

    public String getReportIncidentName() {
        if(StrUtil.isBlank(reportIncidentName)){
            return  Objects.isNull(eventInstance)?"":eventInstance.getIncidentName();
        }
        return reportIncidentName;
    }

    public String getReportIncidentClass() {
        if(StrUtil.isBlank(reportIncidentClass)){
            return  Objects.isNull(eventInstance)?"":eventInstance.getIncidentClass();
        }
        return reportIncidentClass;
    }

    public String getReportIncidentType() {
        if(StrUtil.isBlank(reportIncidentType)){
            return  Objects.isNull(eventInstance)?"":eventInstance.getIncidentType();
        }
        return reportIncidentType;
    }

    public String getReportIncidentSubType() {
        if(StrUtil.isBlank(reportIncidentSubType)){
            return  Objects.isNull(eventInstance)?"":eventInstance.getIncidentSubType();
        }
        return reportIncidentSubType;
    }

    /**
     * Same fallback as the getters above, applied to the policy code.
     */
    @Override
    public String getCode() {
        if(StrUtil.isBlank(code)){
            return  Objects.isNull(eventInstance)?"":eventInstance.getPolicyCode();
        }
        return code;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EndpointMonitorConfig)) {
            return false;
        }
        EndpointMonitorConfig that = (EndpointMonitorConfig) o;
        // Compares through getters, so fallback values count. id, pid, code, reportIncidentId,
        // reportIncidentClass and reportIncidentIdentifier are ignored.
        return Objects.equals(getIncidentId(), that.getIncidentId()) &&
                Objects.equals(getEnabled(), that.getEnabled()) &&
                Objects.equals(getReportInterval(), that.getReportInterval()) &&
                getReportIntervalUnit() == that.getReportIntervalUnit() &&
                Objects.equals(getReportIncidentName(), that.getReportIncidentName()) &&
                getReportIncidentLevel() == that.getReportIncidentLevel() &&
                Objects.equals(getThresholdValue(), that.getThresholdValue()) &&
                 Objects.equals(getCheckCondition(), that.getCheckCondition()) &&
                Objects.equals(getReportIncidentType(), that.getReportIncidentType()) &&
                Objects.equals(getReportIncidentSubType(), that.getReportIncidentSubType());
    }

    @Override
    public int hashCode() {
        // Hashes a subset of the equals fields (checkCondition left out), so equal objects still
        // hash alike. These overrides take the place of Lombok's generated ones.
        return Objects.hash(getIncidentId(), getEnabled(), getReportInterval(), getReportIntervalUnit(), getReportIncidentName(), getReportIncidentLevel(), getThresholdValue(), getReportIncidentType(), getReportIncidentSubType());
    }
}
