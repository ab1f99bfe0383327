package com.dortavel.ipcbutlercommon.common;

/**
 * Mqtt下行消息常量类
 *
 */
public class MqttDownMessageConstant {

    // 设备级别下行
    /**
     * 端设备注册下行
     */
    public static final String FACILITY_REGISTER_DOWN = "register";

    /**
     * 端设备注销下行
     */
    public static final String FACILITY_CANCEL_REGISTER_DOWN = "cancelRegister";

    /**
     * 端设备心跳下行
     */
    public static final String FACILITY_HEARTBEAT_DOWN = "heartbeat";

    //业务级别下行
    /**
     * 远程下行事件标识符
     */
    public static final String SERVICE_REMOTE_DOWN = "remote";

    /**
     * 远程属性监控数据下行事件标识
     */
    public static final String SERVICE_MONITOR_DOWN = "attrMonitor";

}
