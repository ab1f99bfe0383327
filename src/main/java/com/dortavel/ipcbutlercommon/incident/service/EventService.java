/*
 * Contract for handling one reported EventMessage through a single process call.
 */
package com.dortavel.ipcbutlercommon.incident.service;

import com.dortavel.ipcbutlercommon.incident.entity.vo.EventMessage;

public interface EventService {
    /**
     * 处理上报事件
     *
     * @param eventMessage 事件消息
     */
    void process(EventMessage eventMessage);
}
