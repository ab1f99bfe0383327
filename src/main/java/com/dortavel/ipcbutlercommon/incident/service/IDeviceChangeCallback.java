package com.dortavel.ipcbutlercommon.incident.service;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;

/**
 * 设备变更回调
 */
public interface IDeviceChangeCallback extends Callback {

    /**
     * 设备变更回调函数
     * @param change_type 设备变更类型
     * @param data 设备变更数据
     */
    void P_DEVICE_CHANGE_CB(int change_type, Pointer data);
}
