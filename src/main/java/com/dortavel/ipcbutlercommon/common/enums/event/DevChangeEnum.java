/*
 * Names four device-change categories as plain constants carrying no data.
 */
package com.dortavel.ipcbutlercommon.common.enums.event;

/**
 * 设备变动事件枚举
 * @Desc: 设备变动事件枚举类
 */
public enum DevChangeEnum {
    NET_ETH,
    USB,
    DISPLAY,
    SATA_CHANGE
}
