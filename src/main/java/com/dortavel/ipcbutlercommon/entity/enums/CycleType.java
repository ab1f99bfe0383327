package com.dortavel.ipcbutlercommon.entity.enums;

/**
 * 任务周期类型
 *
 */
public enum CycleType {
    /**
     * 周期一次
     */
    ONE,
    /**
     * 周期按天
     */
    DAY,
    /**
     * 周期按周
     */
    WEEK;
}
