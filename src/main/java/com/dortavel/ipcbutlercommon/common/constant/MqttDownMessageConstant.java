package com.dortavel.ipcbutlercommon.common.constant;

/**
 * MQTT服务端到CLIENT端的报文标识
 */
public class MqttDownMessageConstant {
    /**
     * 端、设备端注册返回报文
     */

    public final static String FACILITY_REGISTER_DOWN = "register";
    /**
     * 端、设备端取消注册返回报文
     */

    public final static String FACILITY_CANCEL_REGISTER_DOWN = "cancelRegister";
    /**
     * 端、设备端心跳返回报文
     */

    public final static String FACILITY_HEARTBEAT_DOWN = "heartbeat";
    /**
     * 下发远程插件配置
     */

    public final static String SERVICE_REMOTE_DOWN = "remote";
    /**
     * 下发属性监控插件配置
     */

    public final static String SERVICE_MONITOR_DOWN = "attrMonitor";

}
