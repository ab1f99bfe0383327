package com.dortavel.ipcbutlercommon.common.enums.attr;

/**
 * @Description 感测器的类型
 */

public enum SensorType {

    /**
     * 电压 [V]
     */
    Voltage,
    /**
     * 电流 [A].
     */
    Current,
    /**
     * 功率 [W].
     */
    Power,
    /**
     * 时脉 [MHz].
     */
    Clock,
    /**
     * 温度 [°C].
     */
    Temperature,
    /**
     * 负载 [%].
     */
    Load,
    /**
     * 频率 [Hz].
     */
    Frequency,
    /**
     * 风速 [RPM].
     */
    Fan,
    /**
     * 流 [L/h].
     */
    Flow,
    /**
     * 控制 [%].
     */
    Control,
    /**
     * 水平 [%].
     */
    Level,
    /**
     * 因子，或是倍数.
     */
    Factor,
    /**
     * 记忆力资料 [GB].
     */
    Data,

    /**
     * 小记忆资料 [MB].
     */
    SmallData,

    /**
     * 传送速率 [MB/s].
     */
    Throughput,
    /**
     * 时间 [s]
     */
    TimeSpan,
    /**
     * [mWh]
     */
    Energy,
    /**
     * [dBA]
     */
    Noise

}
