/*
 * Maps health log fields to an id, a single string identifier, an incident level, a description
 * and a {} message template. Unlike the two ATA enums, each constant has one identifier rather
 * than a label list. The enum only stores values and exposes them through getters.
 */
package com.dortavel.ipcbutlercommon.attributes.enums.smart;

import com.dortavel.ipcbutlercommon.entity.enums.IncidentLevelEnum;

/**
 * 健康状态信息识别枚举
 *
 */

public enum SsdNvmeSmartHealthInfo {
    /**
     * Every id here is distinct, so id alone selects a constant.
     */
    CRITICAL_WARNING(0x01, "critical_warning", IncidentLevelEnum.HIGH, "严重告警标识", "01(严重告警标识)={}"),
    AVAILABLE_SPARE(0x03, "available_spare", IncidentLevelEnum.HIGH, "可用备用空间", "03(可用备用空间)={}"),
    AVAILABLE_SPARE_THRESHOLD(0x04, "available_spare_threshold", IncidentLevelEnum.HIGH, "可用备用空间阈值", ""),
    PERCENTAGE_USED(0x05, "percentage_used", IncidentLevelEnum.HIGH, "已用寿命百分比", "05(已用寿命百分比)={}%"),
    MEDIA_ERRORS(0x0E, "media_errors", IncidentLevelEnum.HIGH, "介质与媒体错误", "0E(介质与媒体错误)={}"),
    /**
     * Two slots: the count now and its increase since the last check.
     */
    WARNING_TEMP_TIME(0x10, "warning_temp_time", IncidentLevelEnum.HIGH, "硬盘温度异常", "warning_temp_time={}，对比上次检测增加{}"),
    /**
     * The line break in the template splits the message into two lines.
     */
    CRITICAL_COMP_TIME(0x11, "critical_comp_time", IncidentLevelEnum.HIGH, "硬盘超温异常", "Critical Comp.\n" +
            "  Temperature Time{}，对比上次检测增加{}"),;
    private int id;
    private String identifier;
    private IncidentLevelEnum level;
    private String desc;
    private String outlierDescTemplate;

    SsdNvmeSmartHealthInfo(int id, String identifier, IncidentLevelEnum level, String desc, String outlierDescTemplate) {
        this.id = id;
        this.identifier = identifier;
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
