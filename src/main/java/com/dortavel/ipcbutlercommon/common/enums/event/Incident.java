/*
 * Maps incident identifier strings to constants, each of which can bind an Event. Lookup ignores
 * case and returns null when nothing matches. Every constant passes null as its binding, so
 * getBindAttr returns null for all of them.
 */
package com.dortavel.ipcbutlercommon.common.enums.event;

import cn.hutool.core.util.StrUtil;

import java.util.Arrays;

/**
 * @Desc: 事件类型枚举
 */
@Deprecated
public enum Incident {
    BLUETOOTH("Bluetooth", null),
    CD_DRIVE("CdDrive",null),
    SERIAL_PORT("SerialPort", null),
    USB_DRIVE("UsbDrive", null),
    SMART_EXCEPTION("SmartException", null),
    PORT_ACCESS("PortAccess", null),
    SOFTWARE_RUN("SoftwareRun", null),
    BLACK_LIST("BlackList", null),
    BLUE_SCREEN("BlueScreen", null),
    GPIO("Gpio", null),
    NET_DISCONNECT("NetDisconnect",null),
    NETWORK("Network", null),
    NETWORK_PORT("NetworkPort", null),
    POLICY_CHANGE("PolicyChange", null),
    TYPEC("Typec", null),
    USB("Usb", null),
    /**
     * The identifier is "HDMI" rather than the constant name, so lookups must pass that string.
     */
    DISPLAY("HDMI", null),
    VIRUS_SCAN("VirusScan", null),
    WHITE_LIST("WhiteList", null),;
    /**
     * 事件标识符
     */
    private String identifier;
    /**
     * 事件绑定属性
     */
    private Event bindAttr;

    /**
     * 获取事件
     *
     * @param identifier 事件标识符
     * @return: com.dortavel.ipcbutlercommon.common.enums.event.Incident 事件
     */
    public static Incident getIncidentByIdentifier(String identifier) {
        // Unlike the Event lookups, a miss yields null here, so callers must check for null;
        // matching ignores case, e.g. "usb" finds USB.
        return Arrays.stream(values()).filter(inc -> StrUtil.equalsIgnoreCase(inc.getIdentifier(), identifier)).findFirst().orElse(null);
    }

    /**
     * 构造方法
     *
     * @param identifier 事件标识符
     * @param bindAttr   事件绑定属性
     */
    Incident(final String identifier, final Event bindAttr) {
        this.identifier = identifier;
        this.bindAttr = bindAttr;
    }

    /**
     * 获取事件标识符
     *
     * @return: java.lang.String
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * 获取事件绑定属性
     *
     * @return: com.dortavel.ipcbutlercommon.common.enums.event.Event
     */
    public Event getBindAttr() {
        // Returns null for every constant, since every constructor call passes null.
        return bindAttr;
    }
}
