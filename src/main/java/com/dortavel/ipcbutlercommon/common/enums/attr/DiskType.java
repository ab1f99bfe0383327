package com.dortavel.ipcbutlercommon.common.enums.attr;

/**
 * @Description 存储的类型
 *
 */

public enum DiskType {
    /**
     * 固态硬盘
     */
    SSD,
    /**
     * 机械硬盘
     */
    HDD,
    /**
     * 未定义
     */
    UNDEFINED

}
