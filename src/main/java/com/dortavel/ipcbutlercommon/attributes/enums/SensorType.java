package com.dortavel.ipcbutlercommon.attributes.enums;

/**
 * Mixed-case constant names: renaming any changes what valueOf and name() accept.
 */
public enum SensorType {
    //电压
    Voltage,
    // 电流
    Current,
    // 电力
    Power,
    //中央处理器时钟频率
    Clock,
    // 温度
    Temperature,
    Load,
    Frequency,
    // 风扇
    Fan,
    // 风量，cfm为单位
    Flow,
    Control,
    Level,
    Factor,
    // gB为单位
    Data,
    // mB为单位
    SmallData,
    Throughput,
    // 运行时间
    TimeSpan,
    Energy,
    Noise
}
