/*
 * Modes that decide how an operation task's runs are executed.
 */
package com.dortavel.ipcbutlercommon.entity.om;

public enum  OmTaskExecuteType {
    // 串行执行
    ONCE,
    // 并行周期
    UNIFIED_PERIODIC,
    // 串行，执行模式，独立
    SEPARATE_PERIODIC;
}
