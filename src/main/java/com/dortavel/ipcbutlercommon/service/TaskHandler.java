/*
 * Single-method callback that receives a scheduled Task to handle.
 */
package com.dortavel.ipcbutlercommon.service;

import com.dortavel.ipcbutlercommon.entity.Task;

/**
 * 定时调度任务
 */
public interface TaskHandler {

    void handle(Task task);
}
