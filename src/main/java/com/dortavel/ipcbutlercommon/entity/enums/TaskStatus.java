package com.dortavel.ipcbutlercommon.entity.enums;

/**
 * 任务状态
 */
public enum TaskStatus {
    /**
     * 初始化完成
     */
    NORMAL,
    /**
     * 任务运行中
     */
    RUNNING,
    /**
     * 暂停
     */
    PAUSE,
    /**
     * 任务完成
     */
    FINISH;
}
