/*
 * Lists how often something repeats: once, daily or weekly.
 */
package com.dortavel.ipcbutlercommon.common.enums;

public enum CycleType {

    /**
     * 一次
     */
    ONE,
    /**
     * 天
     */
    DAY,
    /**
     * 周
     */
    WEEK

}
