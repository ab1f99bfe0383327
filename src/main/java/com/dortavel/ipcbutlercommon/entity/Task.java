package com.dortavel.ipcbutlercommon.entity;

import com.dortavel.ipcbutlercommon.entity.enums.TaskStatus;

import lombok.Data;

/**
 * 任务基类
 */
@Data
public class Task {
    /**
     * 任务编码
     */
    private String sn;
    /**
     * 任务状态
     */
    private TaskStatus status;
    /**
     * 任务消息
     */
    private String taskMsg;
    /**
     * 任务接收时间
     */
    private Long taskReceptionTime;
}
