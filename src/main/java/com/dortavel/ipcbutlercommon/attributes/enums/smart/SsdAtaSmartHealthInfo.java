/*
 * Maps solid-state drive health readings to an id, attribute labels, an incident level, a
 * description and a {} message template, just as the spinning-disk enum does. The first five
 * constants copy that enum's entries exactly; the rest cover lifetime, spare space and unsafe
 * shutdowns. The enum only stores values and exposes them through getters.
 */
package com.dortavel.ipcbutlercommon.attributes.enums.smart;

import com.dortavel.ipcbutlercommon.entity.enums.IncidentLevelEnum;

import java.util.Arrays;
import java.util.List;

/**
 * 健康状态信息识别枚举
 *
 */

public enum SsdAtaSmartHealthInfo {
    UDMA_CRC_ERROR_COUNT(199, Arrays.asList("UDMA_CRC_Error_Count"), IncidentLevelEnum.LOW, "硬盘线缆或接口异常", "UDMA_CRC_Error_Count={}，对比上次增加{}"),
    REALLOCATED_SECTOR_CT(5, Arrays.asList("Reallocated_Sector_Ct"), IncidentLevelEnum.MILD, "重分配扇区数非零", "Reallocated_Sector_Ct={}"),
    CURRENT_PENDING_SECTOR(197, Arrays.asList("Current_Pending_Sector"), IncidentLevelEnum.MILD, "待处置扇区数非零", "Current_Pending_Sector={}"),
    OFFLINE_UNCORRECTABLE(198, Arrays.asList("Offline_Uncorrectable"), IncidentLevelEnum.HIGH, "硬盘坏道（不可矫正扇区数非0）", "Offline_Uncorrectable={}"),
    END_TO_END_ERROR(184, Arrays.asList("End-to-End_Error"), IncidentLevelEnum.LOW, "终端校验出错", "End-to-End_Error={}，高于阈值"),
    /**
     * Three constants share id 0, and the next two have identical label lists, so callers must
     * separate them by level or template; this template's two slots take the label, then its
     * value.
     */
    RATED_LIFETIME_USED(0, Arrays.asList("Percentage Of The Rated Lifetime Used", "Endurance Remaining", "Media Wareout Indicator"), IncidentLevelEnum.MILD, "剩余寿命不足", "{}={}"),
    SSD_LIFE_LEFT(0, Arrays.asList("SSD Life Left", "Available Reserved Space"), IncidentLevelEnum.HIGH, "可用备用空间不足", "{}={}"),
    /**
     * Only one slot, followed by a literal 0, so just the matching label is filled in.
     */
    SSD_LIFE_USED_UP(0, Arrays.asList("SSD Life Left", "Available Reserved Space"), IncidentLevelEnum.HIGH, "可用备用空间使用完毕", "{}=0"),
    POWER_OFF_RETRACT_COUNT(192, Arrays.asList("Power-Off_Retract_Count"), IncidentLevelEnum.LOW, "不安全关机数增加", "Power-Off_Retract_Count={}"),;
    private int id;
    /**
     * Fixed-size Arrays.asList list that getIdentifier returns directly, so every caller sees the
     * same list.
     */
    private List<String> identifier;
    private IncidentLevelEnum level;
    private String desc;
    private String outlierDescTemplate;

    SsdAtaSmartHealthInfo(int id, List<String> identifier, IncidentLevelEnum level, String desc, String outlierDescTemplate) {
        this.id = id;
        this.identifier = identifier;
        this.level = level;
        this.desc = desc;
        this.outlierDescTemplate = outlierDescTemplate;
    }

    public int getId() {
        return id;
    }

    public List<String> getIdentifier() {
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
