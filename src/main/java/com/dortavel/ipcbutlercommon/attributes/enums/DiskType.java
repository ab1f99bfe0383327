/*
 * Classifies a disk as solid-state, spinning, or not yet classified.
 */
package com.dortavel.ipcbutlercommon.attributes.enums;

public enum DiskType {
    /**
     * 固态硬盘
     */
    SSD,
    /**
     * 传统硬盘
     */
    HDD,
    /**
     * 未分类
     */
    UNDEFINED
}
