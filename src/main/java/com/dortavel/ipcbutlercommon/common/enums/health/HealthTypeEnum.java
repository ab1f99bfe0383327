/*
 * Names the health-score categories by short type strings, which the other health enums store as
 * their module value.
 */
package com.dortavel.ipcbutlercommon.common.enums.health;

public enum HealthTypeEnum {
    // 负载
    LOAD("load"),
    // 温度
    TEMPERATURE("temp"),
    // smart
    SMART("smart"),
    // 总计
    TOTAL("total");


    private String type;

    HealthTypeEnum(String type){
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Uses a linear scan with an exact, case-sensitive match, and returns null when nothing
     * matches, including for null input.
     */
    public static HealthTypeEnum getByType(String type){
        for (HealthTypeEnum value : values()) {
            if(value.getType().equals(type)){
                return value;
            }
        }
        return null;
    }

}
