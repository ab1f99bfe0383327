/*
 * Catalogues the ATA SMART attributes checked on hard disks, each constant binding an attribute id
 * and the names to match with an incident code, a severity level, display texts and a description
 * template. The enum holds only data read through getters. Ids and name lists are not unique per
 * constant, since the two free-fall constants share both, so matching on them alone can give more
 * than one constant.
 */
package com.dortavel.ipcbutlercommon.common.enums.attr.smart;

import com.dortavel.ipcbutlercommon.common.enums.IncidentLevelEnum;

import java.util.Arrays;
import java.util.List;

public enum HddAtaSmartHealthInfo {

    /**
     * Templates carry {} placeholders; this one takes two values, the current UDMA_CRC_Error_Count
     * reading and then its increase over the previous reading.
     */
    UDMA_CRC_ERROR_COUNT(199, Arrays.asList("UDMA_CRC_Error_Count"),
            "P0304006",
            "硬盘线缆或接口异常", IncidentLevelEnum.LOW,
            "硬盘线缆或接口异常", "UDMA_CRC_Error_Count={}，对比上次增加{}"),

    REALLOCATED_SECTOR_CT(5, Arrays.asList("Reallocated_Sector_Ct"),
            "P0304007",
            "重分配扇区数非零", IncidentLevelEnum.MILD,
            "重分配扇区数非零", "Reallocated_Sector_Ct={}"),

    CURRENT_PENDING_SECTOR(197, Arrays.asList("Current_Pending_Sector"),
            "P0304008",
            "待处置扇区数非零", IncidentLevelEnum.MILD,
            "待处置扇区数非零", "Current_Pending_Sector={}"),

    OFFLINE_UNCORRECTABLE(198, Arrays.asList("Offline_Uncorrectable"),
            "P0304009",
            "硬盘坏道（不可矫正扇区数非0）", IncidentLevelEnum.HIGH,
            "硬盘坏道（不可矫正扇区数非0）", "Offline_Uncorrectable={}"),

    END_TO_END_ERROR(184, Arrays.asList("End-to-End_Error"),
            "P0304010",
            "终端校验出错", IncidentLevelEnum.LOW,
            "终端校验出错", "End-to-End_Error={}，高于阈值"),

    /**
     * Both free-fall constants share id 254 and the same two name spellings; only the incident
     * code (P0304014 vs P0304015) and the level (LOW vs MILD) tell a normal increase from a rapid
     * one.
     */
    FREE_FALL_SENSOR_INCREASE(254, Arrays.asList("Free_Fall_Sensor", "Free Fall Protection"),
            "P0304014",
            "自由落体保护数增加", IncidentLevelEnum.LOW,
            "自由落体保护数增加", "Free_Fall_Sensor={}，对比上周期增加{}"),

    FREE_FALL_SENSOR_INCREASE_RAPIDLY(254, Arrays.asList("Free_Fall_Sensor", "Free Fall Protection"),
            "P0304015",
            "自由落体保护数快速增加", IncidentLevelEnum.MILD,
            "自由落体保护数快速增加", "Free_Fall_Sensor={}，对比上周期增加{}"),

    /**
     * Both helium templates begin with a short prefix and a line break, so the rendered
     * description spans two lines, the second indented by two spaces.
     */
    CURRENT_HELIUM_LEVEL(22, Arrays.asList("current helium level"),
            "P0304012",
            "剩余氦气值异常", IncidentLevelEnum.HIGH,
            "剩余氦气值异常", "16\n  current helium level={}"),

    CURRENT_LEVEL(200, Arrays.asList("current level"),
            "P0304013",
            "剩余氦气值疑似异常", IncidentLevelEnum.HIGH,
            "剩余氦气值疑似异常", "C8\n  current level={}");

    private int id;
    /**
     * Several spellings of one attribute's name, e.g. "Free_Fall_Sensor" and "Free Fall
     * Protection" for the free-fall constants.
     */
    private List<String> identifier;
    private String incidentId;
    private String incidentName;
    private IncidentLevelEnum level;
    private String desc;
    private String outlierDescTemplate;

    HddAtaSmartHealthInfo(final int id,
                          final List<String> identifier,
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

    /**
     * Returns the constant's own Arrays.asList list, not a copy, so it is fixed-size: add or
     * remove throws UnsupportedOperationException.
     */
    public List<String> getIdentifier() {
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
