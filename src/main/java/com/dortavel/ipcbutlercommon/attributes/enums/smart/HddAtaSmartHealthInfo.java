/*
 * Maps each drive health reading to a numeric id, one or more attribute labels, an incident level,
 * a short description and a message template whose {} slots take reported values. The enum holds
 * no matching logic; its constructor stores the five values and the getters return them unchanged.
 */
package com.dortavel.ipcbutlercommon.attributes.enums.smart;

import com.dortavel.ipcbutlercommon.entity.enums.IncidentLevelEnum;

import java.util.Arrays;
import java.util.List;

/**
 * 健康状态信息识别枚举
 *
 */

public enum HddAtaSmartHealthInfo {
    /**
     * Two {} slots, filled in order: the current count and its increase since the previous
     * reading.
     */
    UDMA_CRC_ERROR_COUNT(199, Arrays.asList("UDMA_CRC_Error_Count"), IncidentLevelEnum.LOW, "硬盘线缆或接口异常", "UDMA_CRC_Error_Count={}，对比上次增加{}"),
    REALLOCATED_SECTOR_CT(5, Arrays.asList("Reallocated_Sector_Ct"), IncidentLevelEnum.MILD, "重分配扇区数非零", "Reallocated_Sector_Ct={}"),
    CURRENT_PENDING_SECTOR(197, Arrays.asList("Current_Pending_Sector"), IncidentLevelEnum.MILD, "待处置扇区数非零", "Current_Pending_Sector={}"),
    OFFLINE_UNCORRECTABLE(198, Arrays.asList("Offline_Uncorrectable"), IncidentLevelEnum.HIGH, "硬盘坏道（不可矫正扇区数非0）", "Offline_Uncorrectable={}"),
    END_TO_END_ERROR(184, Arrays.asList("End-to-End_Error"), IncidentLevelEnum.LOW, "终端校验出错", "End-to-End_Error={}，高于阈值"),
    /**
     * Shares id 254 and both labels with the next constant, so neither id nor label can tell them
     * apart; only level and description differ.
     */
    FREE_FALL_SENSOR_INCREASE(254, Arrays.asList("Free_Fall_Sensor", "Free Fall Protection"), IncidentLevelEnum.LOW, "自由落体保护数增加", "Free_Fall_Sensor={}，对比上周期增加{}"),
    FREE_FALL_SENSOR_INCREASE_RAPIDLY(254, Arrays.asList("Free_Fall_Sensor", "Free Fall Protection"), IncidentLevelEnum.MILD, "自由落体保护数快速增加", "Free_Fall_Sensor={}，对比上周期增加{}"),

    /**
     * The template holds a line break, so the filled message spans two lines.
     */
    CURRENT_HELIUM_LEVEL(0x16, Arrays.asList("current helium level"), IncidentLevelEnum.HIGH, "剩余氦气值异常", "16\n" +
            "  current helium level={}"),

    CURRENT_LEVEL(0xC8, Arrays.asList("current level"), IncidentLevelEnum.HIGH, "剩余氦气值疑似异常", "C8\n" +
            "  current level={}"),;
    private int id;
    /**
     * One label for most constants and two for the free-fall pair; the list is shared, fixed-size
     * and returned as is.
     */
    private List<String> identifier;
    private IncidentLevelEnum level;
    private String desc;
    private String outlierDescTemplate;

    HddAtaSmartHealthInfo(int id, List<String> identifier, IncidentLevelEnum level, String desc, String outlierDescTemplate) {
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
