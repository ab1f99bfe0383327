package com.dortavel.ipcbutlercommon.common.enums.attr;

/**
 * @Description 硬件的类型
 */

public enum HardwareType {

    /**
     * 主板
     */
    Motherboard,
    /**
     * 超级IO
     */
    SuperIO,
    /**
     * CPU处理器
     */
    Cpu,
    /**
     * 内存或显存
     */
    Memory,
    /**
     * NVIDIA显卡
     */
    GpuNvidia,
    /**
     * AMD显卡
     */
    GpuAmd,
    /**
     * 英特尔显卡
     */
    GpuIntel,
    /**
     * 存储设备，如HDD或SSD。
     */
    Storage,
    /**
     * 网络接口
     */
    Network,
    /**
     * 散热设备
     */
    Cooler,
    /**
     * 嵌入式控制器
     */
    EmbeddedController,
    /**
     * 电源供应器的硬件类型。
     */
    Psu,
    /**
     * 电池硬件，像未备用电源(UPS)，或分隔的笔记型电脑的电池
     */
    Battery

}
