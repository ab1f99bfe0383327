package com.dortavel.ipcbutlercommon.common.enums;

/**
 * @Description: 定时任务的状态
 */
public enum TaskStatus {

    /**
     * States of a scheduled task. The constants carry no codes, so callers rely on the names.
     */
    NORMAL,//正常
    RUNNING,//正在运行
    PAUSE,//暂停
    FINISH//完成

}
