package com.dortavel.ipcbutlercommon.attributes.enums;

/**
 * Constant names are mixed case, so valueOf and name() must match exactly.
 */
public enum HardwareType {
    // 主板
    Motherboard,
    SuperIO,
    // 中央处理器
    Cpu,
    // 内存
    Memory,
    // 显卡
    GpuNvidia,
    GpuAmd,
    GpuIntel,
    Storage,
    Network,
    Cooler,
    EmbeddedController,
    // 电源
    Psu,
    // 电池
    Battery
}
