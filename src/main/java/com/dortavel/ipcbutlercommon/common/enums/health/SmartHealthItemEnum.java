/*
 * Lists the SMART health items, all in the smart module. Each item has an item code and one or
 * more output keys to check. Several items carry more than one key: write-life has four and
 * available-spare has three. The enum only stores this data and leaves choosing or combining keys
 * to callers.
 */
package com.dortavel.ipcbutlercommon.common.enums.health;

import java.util.Arrays;
import java.util.List;

/**
 *  SMART健康度评分项目及其对应的出参检查键
 */

public enum SmartHealthItemEnum {
    //坏扇区
    BAD_SECTORS(HealthTypeEnum.SMART.getType(),"bad_sectors", Arrays.asList("offline_uncorrectable")),

    //等待重映射扇区计数
    PENDING_SECTOR(HealthTypeEnum.SMART.getType(),"pending_sector", Arrays.asList("current_pending_sector")),

    //重映射扇区计数
    REALLOCATED_SECTOR(HealthTypeEnum.SMART.getType(),"reallocated_sector", Arrays.asList("reallocated_sector_ct")),

    //氦气泄露
    CURRENT_HELIUM_LEVEL(HealthTypeEnum.SMART.getType(),"helium_leak", Arrays.asList("current_helium_level")),

    //写寿命值不足
    WRITE_LIFE_INSUFFICIENT(HealthTypeEnum.SMART.getType(),"write_life_insufficient", Arrays.asList("percentage_of_the_rated_lifetime_used",
                                                                                                    "endurance_remaining",
                                                                                                    "media_wareout_indicator",
                                                                                                    "percentage_used")),

    //可用备用区域下降
    AVAILABLE_SPARE(HealthTypeEnum.SMART.getType(),"available_spare", Arrays.asList("life_left",
                                                                                    "available_reserved_space",
                                                                                    "available_spare")),

    /**
     * This last constant ends the list with the semicolon, so a new item must go before it,
     * followed by a comma.
     */
    MEDIA_ERRORS(HealthTypeEnum.SMART.getType(),"media_errors",Arrays.asList("media_errors"));

    //模块
    private String module;
    //项目编码
    private String itemCode;
    //出参检查键
    private List<String> checkValue;

    /**
     * Stores the given list by reference. The Arrays.asList lists passed here are fixed-size, so
     * add or remove on them throws UnsupportedOperationException.
     */
    SmartHealthItemEnum(String module,String code, List<String> values){
        this.module=module;
        this.itemCode=code;
        this.checkValue=values;
    }

    public String getModule() {
        return module;
    }

    public String getItemCode() {
        return itemCode;
    }

    /**
     * Returns the shared list itself, so a set call on it changes the constant for every caller.
     */
    public List<String> getCheckValue() {
        return checkValue;
    }
}
