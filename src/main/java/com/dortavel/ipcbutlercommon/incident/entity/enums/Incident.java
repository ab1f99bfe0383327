/*
 * Lists the incident kinds the program recognises. Each constant pairs the string identifier that
 * names the kind outside the code with, for kinds raised from a collected reading, the
 * CollectItems attribute that reading comes from. Kinds not derived from a collected attribute
 * carry a null binding, so callers of getBindAttr must handle null. getIncidentByIdentifier turns
 * an incoming identifier back into its constant.
 */
package com.dortavel.ipcbutlercommon.incident.entity.enums;

import cn.hutool.core.util.StrUtil;

import com.dortavel.ipcbutlercommon.attributes.entity.CollectItems;

import java.util.Arrays;

public enum Incident {

    CPU_LOAD_HIGH("CpuLoadHigh", CollectItems.CPU_LOAD),
    CPU_TEMP_HIGH("CpuTempHigh", CollectItems.CPU_TEMP),
    /**
     * Three constants bind CPU_TEMP, so an attribute does not map back to a single incident kind.
     */
    CPU_TEMP_FREQ("CpuTempFreq", CollectItems.CPU_TEMP),
    FAN_CPU_TEMP("FanStallCPUTempHigh", CollectItems.CPU_TEMP),
    DISK_TEMPERATURE_HIGH("DiskTemperatureHigh", CollectItems.DISK_TEMP),
    DISK_USED_HIGH("DiskUsedHigh", CollectItems.DISK_CAP),
    DISK_PART_USED_HIGH("DiskPartUsedHigh", CollectItems.DISK_FREE),
    GPU_TEMP_HIGH("GpuTempHigh", CollectItems.GPU_TEMP),
    MEMORY_LOAD_HIGH("MemoryLoadHigh", CollectItems.MEMORY_OCCUPY_RATE),


    BLUETOOTH("Bluetooth", null),
    CD_DRIVE("CdDrive", null),
    SERIAL_PORT("SerialPort", null),
    USB_DRIVE("UsbDrive", null),
    SMART_EXCEPTION("SmartException", null),
    PORT_ACCESS("PortAccess", null),
    SOFTWARE_RUN("SoftwareRun", null),

    BATTERY_LEVEL("BatteryLevel", CollectItems.BATTERY_LEVEL),
    BLACK_LIST("BlackList", null),
    BLUE_SCREEN("BlueScreen", null),
    BOARD_TEMP_HIGH("BoardTempHigh", CollectItems.BOARD_TEMP),
    FAN_STALL("FanStall", CollectItems.FAN_STOP),
    WIFI_SIGNAL_ABNORMAL("WifiSignalAbnormal", CollectItems.NETWORK_WIFI_SIGNAL),
    MOBILE_SIGNAL_ABNORMAL("MobileSignalAbnormal", CollectItems.NETWORK_MOBILE_SIGNAL),

    /**
     * These disconnect kinds share their signal attribute with the matching abnormal-signal kinds
     * above.
     */
    WIFI_SIGNAL_DISCONNECT("WifiSignalDisconnect", CollectItems.NETWORK_WIFI_SIGNAL),
    MOBILE_SIGNAL_DISCONNECT("MobileSignalDisconnect", CollectItems.NETWORK_MOBILE_SIGNAL),

    GPIO("Gpio", null),
    NET_DISCONNECT("NetDisconnect", null),
    NETWORK("Network", null),
    NETWORK_PORT("NetworkPort", null),
    POLICY_CHANGE("PolicyChange", null),
    TYPEC("Typec", null),
    USB("Usb", null),
    VIRUS_SCAN("VirusScan", null),
    WHITE_LIST("WhiteList", null);

    private String identifier;

    private CollectItems bindAttr;


    public String getIdentifier() {
        return this.identifier;
    }

    public CollectItems getBindAttr() {
        return this.bindAttr;
    }

    /**
     * Scans the constants in declaration order and compares identifiers ignoring case, so
     * "cpuloadhigh" finds CPU_LOAD_HIGH. A null or unmatched identifier returns null rather than
     * throwing.
     */
    public static Incident getIncidentByIdentifier(String identifier) {
        return Arrays.stream(values())
                .filter(inc -> StrUtil.equalsIgnoreCase(inc.getIdentifier(), identifier))
                .findFirst()
                .orElse(null);
    }

    Incident(final String identifier, final CollectItems bindAttr) {
        this.identifier = identifier;
        this.bindAttr = bindAttr;
    }
}
