/*
 * Catalogs each collected device attribute as a constant carrying a string identifier, a Chinese
 * display label, a FacilityAttrDataType, a unit string and a numeric index.
 * getCollectItemByIdentifier maps an incoming identifier string back to its constant. The data
 * type groups in FacilityAttrDataType then decide how each item's value can be used, for example
 * whether it is trendable.
 */
package com.dortavel.ipcbutlercommon.attributes.entity;

import cn.hutool.core.util.StrUtil;

import java.util.Arrays;

public enum CollectItems {
    /**
     * Constructor arguments in order are identifier, label, data type, unit and index. Index
     * values are not contiguous (13–15 and 49–68 are absent), so don't treat them as positions or
     * derive them from ordinal().
     */
    OPERATING_SYSTEM("operatingSystem", "操作系统类型", FacilityAttrDataType.JSON, "", 1),
    OPERATING_SYSTEM_VERSION("operatingSystemVersion", "操作系统版本", FacilityAttrDataType.JSON, "", 2),
    CPU_MODEL("cpuModel", "CPU型号", FacilityAttrDataType.JSON, "", 3),
    CPU_BASE_FREQUENCY("cpuBaseFrequency", "CPU频率", FacilityAttrDataType.DOUBLE, "GHz", 4),
    /**
     * The identifier is "cpuDriveVersion", not "cpuDriverVersion". Lookups go by this exact
     * string, not by the constant name.
     */
    CPU_DRIVER_VERSION("cpuDriveVersion", "CPU驱动版本", FacilityAttrDataType.JSON, "", 5),
    CPU_FREQUENCY("cpuFrequency", "CPU实时频率", FacilityAttrDataType.DOUBLE, "GHz", 6),
    CPU_LOAD("cpuLoad", "CPU负载", FacilityAttrDataType.DOUBLE, "%", 7),
    CPU_TEMP("cpuTemp", "CPU温度", FacilityAttrDataType.LONG, "℃", 8),
    BASEBOARD("baseboard", "主板型号", FacilityAttrDataType.JSON, "", 9),
    BIOS_VERSION("biosVersion", "BIOS版本", FacilityAttrDataType.JSON, "", 10),
    BOARD_DRIVER_VERSION("boardDriverVersion", "主板驱动版本", FacilityAttrDataType.JSON, "", 11),
    BOARD_TEMP("boardTemp", "主板测温点1", FacilityAttrDataType.DOUBLE, "℃", 12),
    MEMORY_CAP("memoryCap", "内存总容量", FacilityAttrDataType.JSON, "", 16),
    MEMORY_AVAILABLE("memoryAvailable", "已使用内存", FacilityAttrDataType.JSON, "", 17),
    MEMORY_OCCUPY_RATE("memoryOccupyRate", "内存使用率", FacilityAttrDataType.DOUBLE, "%", 18),
    GPU_MODEL("gpuModel", "显卡芯片型号", FacilityAttrDataType.JSON, "", 19),
    GPU_CAPACITY("gpuCapacity", "显存容量", FacilityAttrDataType.JSON, "", 20),
    GPU_DRIVER_VERSION("gpuDriverVersion", "显卡驱动版本", FacilityAttrDataType.JSON, "", 21),
    GPU_FREQUENCY("gpuFrequency", "GPU频率", FacilityAttrDataType.DOUBLE, "GHz", 22),
    GPU_USE_RATIO("gpuUseRatio", "GPU利用率", FacilityAttrDataType.DOUBLE, "%", 23),
    GPU_D3D_USE_RATIO("gpuD3dUseRatio", "GPU D3D利用率", FacilityAttrDataType.DOUBLE, "%", 24),
    GPU_HPC_USE_RATIO("gpuHpcUseRatio", "GPU HPC使用率", FacilityAttrDataType.DOUBLE, "%", 25),
    GPU_VIDEO_CODING_USE_RATIO_0("gpuVideoCodingUseRatio0", "GPU视频编码0使用率", FacilityAttrDataType.DOUBLE, "%", 26),
    GPU_VIDEO_CODING_USE_RATIO_1("gpuVideoCodingUseRatio1", "GPU视频编码1使用率", FacilityAttrDataType.DOUBLE, "%", 27),
    GPU_VIDEO_DECODING_USE_RATIO_0("gpuVideoDecodingUseRatio0", "GPU视频解码0使用率", FacilityAttrDataType.DOUBLE, "%", 28),
    GPU_VIDEO_DECODING_USE_RATIO_1("gpuVideoDecodingUseRatio1", "GPU视频解码1使用率", FacilityAttrDataType.DOUBLE, "%", 29),
    GPU_MEMORY_OCCUPY("gpuMemoryOccupy", "显存占用", FacilityAttrDataType.DOUBLE, "G", 30),
    GPU_MEMORY_OCCUPY_RATE("gpuMemoryOccupyRate", "显存占用率", FacilityAttrDataType.DOUBLE, "%", 31),
    NET_CARD_MODEL("netCardModel", "网卡1型号", FacilityAttrDataType.JSON, "", 32),
    NET_CARD_TYPE("netCardType", "网卡1类型", FacilityAttrDataType.JSON, "", 33),
    NET_CARD_DRIVER_VERSION("netCardDriverVersion", "网卡1驱动版本", FacilityAttrDataType.JSON, "", 34),
    NET_CARD_MAC("netCardMac", "网卡1 mac", FacilityAttrDataType.JSON, "", 35),
    NET_CARD_STATUS("netCardStatus", "网卡1 状态", FacilityAttrDataType.JSON, "", 36),
    NET_CARD_IP_ALLOCATION_MODE("netCardIpAllocationMode", "网卡1 IP分配", FacilityAttrDataType.JSON, "", 37),
    NET_CARD_ADDR("netCardAddr", "网卡1地址", FacilityAttrDataType.JSON, "", 38),
    NET_CARD_MASK("netCardMask", "网卡1掩码", FacilityAttrDataType.JSON, "", 39),
    NET_CARD_GATEWAY("netCardGateway", "网卡1网关", FacilityAttrDataType.JSON, "", 40),
    NET_CARD_RATE_SEND("netCardRateSend", "网卡1实时速率 发送", FacilityAttrDataType.JSON, "", 41),
    NET_CARD_RATE_RECEIVE("netCardRateReceive", "网卡1实时速率 接收", FacilityAttrDataType.JSON, "", 42),
    CAMERA_MODEL("cameraModel", "摄像头型号", FacilityAttrDataType.JSON, "", 43),
    CAMERA_TYPE("cameraType", "摄像头类型", FacilityAttrDataType.JSON, "", 44),
    CAMERA_DRIVER_MODEL("cameraDriverModel", "摄像头驱动版本", FacilityAttrDataType.JSON, "", 45),
    CAMERA_STATUS("cameraStatus", "摄像头状态", FacilityAttrDataType.JSON, "", 46),
    NETWORK_WIFI_SIGNAL("networkWifiSignal", "网卡WIFI信号强度", FacilityAttrDataType.LONG, "%", 47),
    NETWORK_MOBILE_SIGNAL("networkMobileSignal", "网卡Mobile信号强度", FacilityAttrDataType.LONG, "%", 48),
    DISK_MODEL("diskModel", "硬盘型号", FacilityAttrDataType.JSON, "", 69),
    DISK_CAP("diskCap", "硬盘容量", FacilityAttrDataType.JSON, "", 70),
    DISK_FREE("diskFree", "硬盘占用率", FacilityAttrDataType.JSON, "", 71),
    DISK_SPEED("diskSpeed", "磁盘速度", FacilityAttrDataType.JSON, "", 72),
    DISK_TEMP("diskTemp", "磁盘温度", FacilityAttrDataType.JSON, "", 73),
    USB_DEVICE("usbDevice", "USB设备", FacilityAttrDataType.JSON, "", 74),
    PROCESS_COUNT("processCount", "进程总数", FacilityAttrDataType.LONG, "个", 75),
    IP("ip", "IP", FacilityAttrDataType.JSON, "", 76),
    MAC("mac", "物理地址", FacilityAttrDataType.STRING, "", 77),
    FAN_STOP("fanStop", "风扇停转", FacilityAttrDataType.BOOLEAN, "", 78),
    BATTERY_LEVEL("batteryLevel", "电池电量", FacilityAttrDataType.DOUBLE, "%", 79),
    POWER_ON_LINE("powerOnLine", "电池是否正在充电", FacilityAttrDataType.BOOLEAN, "", 80),
    GPU_TEMP("gpuTemp", "显卡温度", FacilityAttrDataType.LONG, "℃", 81),
    MEMORY_MODEL("memoryModel", "物理内存的型号", FacilityAttrDataType.JSON, "", 82),
    ETHERNET("ethernet", "以太网", FacilityAttrDataType.JSON, "", 83),
    /**
     * The identifier starts with a capital letter, and matching is case-sensitive, so "drivers"
     * would not find this constant.
     */
    PnPDrivers("Drivers", "驱动", FacilityAttrDataType.JSON, "", 84),
    ;
    
    /**
     * Scans all constants in declaration order and returns the first whose identifier exactly
     * matches; no match gives null. For example, "cpuTemp" returns CPU_TEMP, while "CPU_TEMP"
     * returns null because matching uses the identifier, not the constant name. A null argument
     * also returns null, since no identifier is null.
     */
    public static CollectItems getCollectItemByIdentifier(String identifier) {
        // values() builds a new array on every call, so each lookup costs a full linear pass;
        // identifiers should stay unique or later duplicates become unreachable.
        return Arrays.stream(CollectItems.values()).filter(e -> StrUtil.equals(e.getItemName(), identifier)).findFirst().orElse(null);
    }
    
    private String itemName;
    private String itemDesc;
    /**
     * Only LONG and DOUBLE items fall in FacilityAttrDataType.TREND_ATTR_DATA_TYPE; most hardware
     * descriptors here are JSON and fall in neither group.
     */
    private FacilityAttrDataType dataType;
    /**
     * Never null: items without a unit carry an empty string.
     */
    private String dataUnit;
    private Integer index;
    
    CollectItems(final String itemName, final String itemDesc, final FacilityAttrDataType dataType, final String dataUnit, final Integer index) {
        this.itemName = itemName;
        this.itemDesc = itemDesc;
        this.dataType = dataType;
        this.dataUnit = dataUnit;
        this.index = index;
    }
    
    public String getItemName() {
        return itemName;
    }
    
    public String getItemDesc() {
        return itemDesc;
    }
    
    public FacilityAttrDataType getDataType() {
        return dataType;
    }
    
    public String getDataUnit() {
        return dataUnit;
    }
    
    public Integer getIndex() {
        return index;
    }
}
