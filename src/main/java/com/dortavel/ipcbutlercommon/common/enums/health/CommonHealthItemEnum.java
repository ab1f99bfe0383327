/*
 * Defines the common health-scoring items. Each constant binds an item code, a module type taken
 * from HealthTypeEnum (load or temp), a numeric threshold, and the item name of the
 * FacilityAttributes entry it reads. The load items use thresholds of 95, 90 and 80, and the
 * temperature items use 95, 95, 55 and 90. The enum only stores these values; no value is compared
 * against a threshold here.
 */
package com.dortavel.ipcbutlercommon.common.enums.health;

import com.dortavel.ipcbutlercommon.common.entity.attr.FacilityAttributes;

/**
 * 通用健康评分项目
 */
public enum  CommonHealthItemEnum {
    // cpu占用率
    CPU_USED("cpu_load", HealthTypeEnum.LOAD.getType(), 95d, FacilityAttributes.CPU_LOAD.getItemName()),
    // 内存占用率
    MEM_USED("mem_load", HealthTypeEnum.LOAD.getType(), 90d, FacilityAttributes.MEMORY_OCCUPY_RATE.getItemName()),
    // 分区使用率
    PARTITION_USED("high_partition_used", HealthTypeEnum.LOAD.getType(), 80d, FacilityAttributes.DISK_MOST_USED_PARTITION.getItemName()),
    // cpu 温度
    CPU_TEMP("cpu_temp", HealthTypeEnum.TEMPERATURE.getType(), 95d, FacilityAttributes.CPU_TEMP.getItemName()),
    // GPU 温度
    GPU_TEMP("gpu_temp", HealthTypeEnum.TEMPERATURE.getType(), 95d, FacilityAttributes.GPU_TEMPERATURE.getItemName()),
    // DISK 温度
    DISK_TEMP("disk_temp", HealthTypeEnum.TEMPERATURE.getType(), 55d, FacilityAttributes.DISK_TEMP.getItemName()),
    // 主板温度
    BOARD_TEMP("board_temp", HealthTypeEnum.TEMPERATURE.getType(), 90d, FacilityAttributes.BOARD_TEMP.getItemName()),
    ;

    /**
     * The field is boxed as Double, but the constructor takes a primitive double, so getThreshold
     * never returns null.
     */
    private Double threshold;
    private String itemCode;
    private String module;
    /**
     * Holds the item-name string from FacilityAttributes rather than the constant itself, so
     * callers match by name.
     */
    private String attrIdentifier;

    CommonHealthItemEnum(String itemCode, String module, double threshold, String attrIdentifier) {
        this.itemCode = itemCode;
        this.module = module;
        this.threshold = threshold;
        this.attrIdentifier = attrIdentifier;
    }

    public Double getThreshold() {
        return threshold;
    }

    public String getItemCode() {
        return itemCode;
    }

    public String getModule() {
        return module;
    }

    public String getAttrIdentifier() {
        return attrIdentifier;
    }
}
