/*
 * Names the remote tasks the program handles, each keyed by the method string of an incoming
 * remote call, with getRemoteRpcTaskByMethod resolving a string back to its task.
 */
package com.dortavel.ipcbutlercommon.incident.entity.enums;

import cn.hutool.core.util.StrUtil;

import java.util.Arrays;

public enum RemoteRpcTask {
    POWER_OPS_START("power"),
    REMOTE_CONTROL_START("remote_control"),
    REMOTE_CONTROL_STOP("remote_control_exit"),
    REMOTE_CONTROL_ACCEPT("remote_control_accept"),

    REAL_DATA_MONITOR_START("real_data_monitor"),
    FACILITY_SCAN_START("facility_scan"),
    REMOTE_RTC_START("remote_rtc"),

    HARDWARE_CONTROL_START("controll"),
    HARDWARE_CONTROL_STOP("control_allow"),
    PORT_CONTROL_STOP("control_port_allow"),
    BLACK_LIST_STOP("BlackList_allow"),
    WHITE_LIST_STOP("WhiteList_allow"),
    ATTR_MONITOR_START("attrMonitor"),

    BLACK_LIST_START("BlackList"),
    WHITE_LIST_START("WhiteList"),
    /**
     * Its method string is empty, and it is also the fallback for every unknown method.
     */
    COMMON_REMOTE_RPC_TASK(""),
    ANTIVIRUS_START("antivirus"),
    PORT_CONTROL_START("control_port"),
    OM_TASK_START("om_task");


    private String method;

    /**
     * The match is exact and case-sensitive, unlike the incident lookup. Null or unknown input
     * yields COMMON_REMOTE_RPC_TASK and never null.
     */
    public static RemoteRpcTask getRemoteRpcTaskByMethod(String method) {
        return Arrays.stream(values())
                .filter(task -> StrUtil.equals(task.getMethod(), method))
                .findFirst()
                .orElse(COMMON_REMOTE_RPC_TASK);
    }

    RemoteRpcTask(final String method) {
        this.method = method;
    }

    public String getMethod() {
        return this.method;
    }
}
