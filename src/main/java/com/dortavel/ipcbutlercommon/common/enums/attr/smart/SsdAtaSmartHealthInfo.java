/*
 * Catalogues the ATA SMART attributes checked on solid-state drives, pairing each with an incident
 * code, a severity level, display texts and a description template. The first five constants
 * repeat the hard-disk catalogue's ids, names, codes and templates exactly; the rest cover wear,
 * spare space and unsafe shutdowns. The enum holds only data read through getters.
 */
package com.dortavel.ipcbutlercommon.common.enums.attr.smart;

import com.dortavel.ipcbutlercommon.common.enums.IncidentLevelEnum;

import java.util.Arrays;
import java.util.List;

public enum SsdAtaSmartHealthInfo {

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
     * Three constants carry id 0 instead of an attribute number, so their name lists are the only
     * thing telling their attributes apart. The "{}={}" template takes two values, the matched
     * name first and then its reading, because any of the three listed spellings may be the one
     * present.
     */
    RATED_LIFETIME_USED(0, Arrays.asList("Percentage Of The Rated Lifetime Used", "Endurance Remaining", "Media Wareout Indicator"),
            "P0304004",
            "剩余写寿命不足", IncidentLevelEnum.HIGH,
            "剩余寿命不足", "{}={}"),

    /**
     * SSD_LIFE_LEFT and SSD_LIFE_USED_UP share the same names and differ in code, level (MILD vs
     * HIGH) and template; the used-up template fixes the value as 0 and takes only the name.
     */
    SSD_LIFE_LEFT(0, Arrays.asList("SSD Life Left", "Available Reserved Space"),
            "P0304002",
            "可用备用空间不足", IncidentLevelEnum.MILD,
            "可用备用空间不足", "{}={}"),

    SSD_LIFE_USED_UP(0, Arrays.asList("SSD Life Left", "Available Reserved Space"),
            "P0304003",
            "可用备用空间使用完毕", IncidentLevelEnum.HIGH,
            "可用备用空间使用完毕", "{}=0"),

    /**
     * Id 192 appears only in this catalogue, not the hard-disk one; its template takes just the
     * current count.
     */
    POWER_OFF_RETRACT_COUNT(192, Arrays.asList("Power-Off_Retract_Count"),
            "P0304011",
            "不安全关机数增加", IncidentLevelEnum.LOW,
            "不安全关机数增加", "Power-Off_Retract_Count={}");

    private int id;
    private List<String> identifier;
    private String incidentId;
    private String incidentName;
    private IncidentLevelEnum level;
    private String desc;
    private String outlierDescTemplate;

    SsdAtaSmartHealthInfo(final int id,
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
     * Returns the constant's own fixed-size Arrays.asList list; add or remove on it throws
     * UnsupportedOperationException.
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
