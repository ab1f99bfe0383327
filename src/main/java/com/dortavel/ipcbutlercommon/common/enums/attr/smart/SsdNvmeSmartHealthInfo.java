/*
 * Catalogues the NVMe health fields checked on solid-state drives, each keyed by one field name
 * rather than a list, with an incident code, a severity level, display texts and a description
 * template. The enum holds only data read through getters.
 */
package com.dortavel.ipcbutlercommon.common.enums.attr.smart;

import com.dortavel.ipcbutlercommon.common.enums.IncidentLevelEnum;

public enum SsdNvmeSmartHealthInfo {

    CRITICAL_WARNING(1, "critical_warning",
            "P0304001",
            "SMART严重告警", IncidentLevelEnum.HIGH,
            "严重告警标识", "01(严重告警标识)={}"),

    AVAILABLE_SPARE(3, "available_spare",
            "P0304002",
            "可用备用空间不足", IncidentLevelEnum.MILD,
            "可用备用空间", "03(可用备用空间)={}"),

    /**
     * Shares code P0304002, incident name and level with AVAILABLE_SPARE, so both map to one
     * incident; only desc separates the spare value from its threshold.
     */
    AVAILABLE_SPARE_THRESHOLD(4, "available_spare_threshold",
            "P0304002",
            "可用备用空间不足", IncidentLevelEnum.MILD,
            "可用备用空间阈值", ""),

    /**
     * The template adds a percent sign after the value, so a bare number is passed in, e.g. 97
     * renders as "…=97%".
     */
    PERCENTAGE_USED(5, "percentage_used",
            "P0304004",
            "剩余写寿命不足", IncidentLevelEnum.HIGH,
            "已用寿命百分比", "05(已用寿命百分比)={}%"),

    MEDIA_ERRORS(14, "media_errors",
            "P0304005",
            "0E异常", IncidentLevelEnum.HIGH,
            "介质与媒体错误", "0E(介质与媒体错误)={}"),

    WARNING_TEMP_TIME(16, "warning_temp_time",
            "P0304016",
            "硬盘温度异常时间增加", IncidentLevelEnum.HIGH,
            "硬盘温度异常", "warning_temp_time={}，对比上次检测增加{}"),

    /**
     * The template is two literals joined with +, so the line break and two-space indent are part
     * of the text; it takes the time value and then its increase since the last check.
     */
    CRITICAL_COMP_TIME(17, "critical_comp_time",
            "P0304017",
            "硬盘超温异常时间增加", IncidentLevelEnum.HIGH,
            "硬盘超温异常", "Critical Comp.\n" +
            "  Temperature Time{}，对比上次检测增加{}");

    private int id;
    /**
     * A single String here, unlike the List used by the two ATA enums, so code handling both kinds
     * cannot share one identifier type.
     */
    private String identifier;
    private String incidentId;
    private String incidentName;
    private IncidentLevelEnum level;
    private String desc;
    private String outlierDescTemplate;

    SsdNvmeSmartHealthInfo(final int id,
                           final String identifier,
                           final String incidentId,
                           final String incidentName,
                           final IncidentLevelEnum level,
                           final String desc,
                           final String outlierDescTemplate) {
        this.id = id;
        this.identifier = identifier;
        this.incidentId = incidentId;
        this.incidentName = incidentName;
        this.level = level;
        this.desc = desc;
        this.outlierDescTemplate = outlierDescTemplate;
    }

    public int getId() {
        return id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getIncidentId() {
        return incidentId;
    }

    public String getIncidentName() {
        return incidentName;
    }

    public IncidentLevelEnum getLevel() {
        return level;
    }

    public String getDesc() {
        return desc;
    }

    public String getOutlierDescTemplate() {
        return outlierDescTemplate;
    }

}
