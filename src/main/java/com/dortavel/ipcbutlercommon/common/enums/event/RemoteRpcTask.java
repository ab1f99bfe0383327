/*
 * Maps RPC method strings to task kinds. Each constant carries one method string, and
 * getRemoteRpcTaskByMethod scans the constants in declaration order with StrUtil.equals. When no
 * constant matches, it falls back to COMMON_REMOTE_RPC_TASK.
 */
package com.dortavel.ipcbutlercommon.common.enums.event;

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
     * This is the fallback the lookup returns when no other method matches, including for null
     * input.
     */
    COMMON_REMOTE_RPC_TASK(""),

    ANTIVIRUS_START("antivirus"),

    PORT_CONTROL_START("control_port"),

    OM_TASK_START("om_task");

    private String method;

    public static RemoteRpcTask getRemoteRpcTaskByMethod(String method) {
        // Matching is exact and case-sensitive, so "blacklist" does not find BLACK_LIST_START
        // ("BlackList") and returns COMMON_REMOTE_RPC_TASK.
        return Arrays.stream(RemoteRpcTask.values()).filter(m -> StrUtil.equals(m.getMethod(), method)).findFirst().orElse(COMMON_REMOTE_RPC_TASK);
    }

    RemoteRpcTask(final String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }

}
