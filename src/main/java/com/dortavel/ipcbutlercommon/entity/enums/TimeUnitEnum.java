/*
 * Four time units used to express a reporting frequency.
 */
package com.dortavel.ipcbutlercommon.entity.enums;

/**
 * 上报频率单位（秒/分钟/小时/日）
 */
public enum TimeUnitEnum {
    SECONDS,
    MINUTES,
    HOURS,
    DAYS;
}
