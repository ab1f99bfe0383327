/*
 * Fixed catalogue of device attribute items, each carrying a lookup string, a Chinese display
 * label and a unit suffix, all set once by the constructor and read through the getters. Items are
 * declared component by component, usually a ...Specifications item and a ...Running item followed
 * by that component's detail items. getCollectItemByIdentifier maps an incoming item string back
 * to its constant by comparing it with itemName, never with the constant name.
 */
package com.dortavel.ipcbutlercommon.attributes.entity;

import cn.hutool.core.util.StrUtil;

import java.util.Arrays;

/**
 * Attribute items of the specifications and running state sent to the platform and cached for the
 * monitors. Item names that CollectItems also has are spelled the same; lookups match the item
 * name string, not the constant name.
 */
public enum FacilityAttributes {
    /**
     * Declaration order matters only to the lookup, which returns the first constant whose item
     * name matches; every item name here is distinct, so each string selects at most one constant.
     */
    OPERATING_SYSTEM_SPECIFICATIONS("operatingSystemSpecifications", "操作系统规格", ""),
    OPERATING_SYSTEM_INFO("operatingSystemInfo", "操作系统", ""),
    OPERATING_SYSTEM_VERSION("operatingSystemVersion", "操作系统版本", ""),
    CPU_SPECIFICATIONS("cpuSpecifications", "CPU规格", ""),
    CPU_RUNNING("cpuRunning", "CPU运行状态", ""),
    CPU_NAME("cpuName", "CPU型号", ""),
    /**
     * The unit is a plain suffix such as "GHz"; an empty string, as on most items, means no fixed
     * unit is attached.
     */
    CPU_BASE_SPEED("cpuBaseSpeed", "CPU基准频率", "GHz"),
    CPU_DRIVER("cpuDriver", "CPU驱动", ""),
    CPU_FREQUENCY("cpuFrequency", "CPU实时频率", "GHz"),
    CPU_LOAD("cpuLoad", "CPU负载", "%"),
    CPU_TEMP("cpuTemp", "CPU温度", "℃"),
    BOARD_SPECIFICATIONS("boardSpecifications", "主板规格", ""),
    BOARD_RUNNING("boardRunning", "主板运行状态", ""),
    BOARD_TYPE("boardType", "主板型号", ""),
    BOARD_VERSION("boardVersion", "BIOS版本", ""),
    BOARD_DRIVER_INFO("boardDriverInfo", "主板驱动", ""),
    BOARD_TEMP("boardTemp", "主板温度", "℃"),
    BOARD_FAN("boardFan", "风扇", "RPM"),
    MEM_SPECIFICATIONS("memSpecifications", "内存规格", ""),
    MEM_RUNNING("memRunning", "内存运行状态", ""),
    MEMORY_CAP("memoryCap", "内存总容量", ""),
    MEMORY_AVAILABLE("memoryAvailable", "已使用内存", ""),
    MEMORY_OCCUPY_RATE("memoryOccupyRate", "内存使用率", "%"),
    GPU_SPECIFICATIONS("gpuSpecifications", "显卡规格", ""),
    GPU_RUNNING("gpuRunning", "显卡运行状态", ""),
    GPU_NAME("gpuName", "显卡型号", ""),
    GPU_DRIVER_DESC("gpuDriverDesc", "显卡驱动描述", ""),
    GPU_DRIVER_PROVIDER("gpuDriverProvider", "显卡驱动提供商", ""),
    GPU_DRIVER_VERSION("gpuDriverVersion", "显卡驱动版本", ""),
    GPU_RAM_DEDICATED("gpuRamDedicated", "专用显存", "MB"),
    GPU_RAM_SHARE("gpuRamShare", "共享显存", "MB"),
    GPU_RAM_TOTAL("gpuRamTotal", "显存总量", "MB"),
    GPU_RUNNING_NAME("gpuRunningName", "显卡名称", ""),
    GPU_TEMPERATURE("gpuTemperature", "显卡温度", "℃"),
    GPU_FREQUENCY("gpuFrequency", "GPU频率", "GHz"),
    GPU_RAM_LOAD("gpuRamLoad", "GPU利用率", "%"),
    GPU_RAM_DEDICATED_USED("gpuRamDedicatedUsed", "专用显存占用", "MB"),
    GPU_RAM_DEDICATED_USED_RATE("gpuRamDedicatedUsedRate", "专用显存占用率", "%"),
    GPU_RAM_SHARE_USED("gpuRamShareUsed", "共享显存占用", "MB"),
    GPU_RAM_SHARE_USED_RATE("gpuRamShareUsedRate", "共享显存占用率", "%"),
    GPU_RAM_TOTAL_USED("gpuRamTotalUsed", "显存占用", "MB"),
    GPU_RAM_TOTAL_USED_RATE("gpuRamTotalUsedRate", "显存占用率", "%"),
    NETWORK("network", "网卡", ""),
    NETWORK_SPECIFICATIONS("networkSpecifications", "网卡规格", ""),
    NETWORK_RUNNING("networkRunning", "网卡运行状态", ""),
    NETWORK_MODEL_NAME("networkModelName", "网卡型号", ""),
    NETWORK_CLASSIFICATION("networkClassification", "网卡类型", ""),
    NETWORK_DRIVER("networkDriver", "网卡驱动", ""),
    NETWORK_MAC("networkMac", "网卡MAC", ""),
    NETWORK_SPEED("networkSpeed", "网卡速率", ""),
    NETWORK_LINK_STATUS("networkLinkStatus", "网卡连接状态", ""),
    NETWORK_DHCP_ENABLED("networkDhcpEnabled", "IP分配方式", ""),
    NETWORK_IPV4_ADDRESS("networkIpv4Address", "IPv4地址", ""),
    NETWORK_SUBNET_MASK("networkSubnetMask", "子网掩码", ""),
    NETWORK_GATEWAY("networkGateway", "网关", ""),
    NETWORK_REAL_TIME_RATE_SEND("networkRealTimeRateSend", "实时发送速率", ""),
    NETWORK_REAL_TIME_RATE_RECV("networkRealTimeRateRecv", "实时接收速率", ""),
    /**
     * Signal strength items are percentages, unlike the send and receive rate items above them,
     * which carry no unit.
     */
    NETWORK_WIFI_SIGNAL("networkWifiSignal", "网卡WIFI信号强度", "%"),
    NETWORK_MOBILE_SIGNAL("networkMobileSignal", "网卡Mobile信号强度", "%"),
    CAMERA_SPECIFICATIONS("cameraSpecifications", "摄像头规格", ""),
    CAMERA_DRIVERS("cameraDrivers", "摄像头驱动", ""),
    CAMERA_DRIVER_NAME("cameraDriverName", "摄像头驱动名称", ""),
    CAMERA_DRIVER_DESC("cameraDriverDesc", "摄像头驱动描述", ""),
    CAMERA_DRIVER_PROVIDER("cameraDriverProvider", "摄像头驱动提供商", ""),
    CAMERA_DRIVER_VERSION("cameraDriverVersion", "摄像头驱动版本", ""),
    DISK_SPECIFICATIONS("diskSpecifications", "硬盘规格", ""),
    DISK_RUNNING("diskRunning", "硬盘运行状态", ""),
    DISK_MODEL("diskModel", "硬盘型号", ""),
    DISK_SN("diskSn", "硬盘序列号", ""),
    DISK_TYPE("diskType", "硬盘类型", ""),
    DISK_PROTOCOL("diskProtocol", "硬盘协议", ""),
    DISK_CAP("diskCap", "硬盘容量", ""),
    DISK_PARTITIONS("diskPartitions", "硬盘分区", ""),
    DISK_PARTITION_DETAILS("diskPartitionDetails", "硬盘分区详情", ""),
    DRIVE_LETTER("driveLetter", "盘符", ""),
    PARTITION_USAGE("partitionUsage", "分区已用空间", ""),
    PARTITION_USAGE_PERCENTAGE("partitionUsagePercentage", "分区使用率", "%"),
    DISK_TOTAL_USAGE("diskTotalUsage", "硬盘已用空间", ""),
    DISK_TOTAL_USAGE_PERCENTAGE("diskTotalUsagePercentage", "硬盘使用率", "%"),
    DISK_MOST_USED_PARTITION("diskMostUsedPartition", "使用率最高的分区", ""),
    DISK_TOTAL_READ_BYTES("diskTotalReadBytes", "硬盘读取总量", ""),
    DISK_TOTAL_WRITE_BYTES("diskTotalWriteBytes", "硬盘写入总量", ""),
    DISK_TEMP("diskTemp", "硬盘温度", "℃"),
    DISK_SMART_STATUS("diskSmartStatus", "硬盘健康状态", "");

    /**
     * An unknown or null identifier gives null.
     */
    public static FacilityAttributes getCollectItemByIdentifier(String identifier) {
        // Linear scan over values(); StrUtil.equals is null-safe and case-sensitive, so "cpuLoad"
        // finds CPU_LOAD while "cpuload", "CPU_LOAD" or null all give null.
        return Arrays.stream(FacilityAttributes.values()).filter(e -> StrUtil.equals(e.getItemName(), identifier)).findFirst().orElse(null);
    }

    /**
     * Identifier compared by the lookup, e.g. "cpuLoad" for CPU_LOAD.
     */
    private String itemName;
    /**
     * Chinese display label, e.g. "CPU负载" for CPU_LOAD.
     */
    private String itemDesc;
    /**
     * Unit suffix: "%", "℃", "GHz", "MB" or "RPM", otherwise an empty string.
     */
    private String dataUnit;

    /**
     * Fields are assigned only here and the enum has no setters, so the values stay fixed for the
     * life of the constant.
     */
    FacilityAttributes(final String itemName, final String itemDesc, final String dataUnit) {
        this.itemName = itemName;
        this.itemDesc = itemDesc;
        this.dataUnit = dataUnit;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemDesc() {
        return itemDesc;
    }

    public String getDataUnit() {
        return dataUnit;
    }
}
