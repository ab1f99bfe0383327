package com.dortavel.ipcbutlercommon.common;

/**
 * Constants.
 *
 */
public class Constant {


    /**
     * 请求参数：action
     */
    public static final String ACTION = "action";

    /**
     * 请求参数：名称
     */
    public static final String NAME = "name";

    /**
     * 请求参数：说明
     */
    public static final String DESCRIPTION = "description";

    /**
     * 请求参数：上报报文类型（上报异常、上报配置）
     */
    public static final String REPORT_INCIDENT = "reportIncident";

    /**
     * 请求参数：上报事件构建上报事件提供者划分标识符
     */
    public static final String REPORT_INCIDENT_IDENTIFIER = "reportIncidentIdentifier";

    /**
     * 请求参数：key
     */
    public static final String KEY = "key";

    /**
     * 请求参数：doType
     */
    public static final String DO_TYPE = "doType";

    /**
     * 请求参数：value
     */
    public static final String VALUE = "value";


    /**
     * 本地黑白名单配置：允许
     */
    public static final String ALLOW = "allow";

    /**
     * 本地黑白名单配置：允许
     */
    public static final String _ALLOW = "_ALLOW";

    /**
     * message推送：硬件告警
     */
    public static final String HARDWARE_WARNING = "hardware_warning";

    /**
     * 控制器硬件：上报消息合并标识，与controllIdentifier值拼接后，对应控制器的合并成员
     */
    public static final String CONTROLL_4_MERGE = "controll_4_merge";

    /**
     * 标识：condition 条件
     */
    public static final String CONDITION = "condition";

    /**
     * 标识：Interval
     */
    public static final String INTERVAL = "Interval";

    /**
     * 标识：感叹号（英文）*4
     */
    public static final String EXCLAMATION_POINT_4 = "!!!!";

    /**
     * 分割符：;（英文）
     */
    public static final String SEMICOLON = ";";

    /**
     * ip地址默认值:0.0.0.0
     */
    public static final String IP_ADDR_0_0_0_0 = "0.0.0.0";
    /**
     * ip地址默认值:127.0.0.1
     */
    public static final String IP_ADDR_127_0_0_1 = "127.0.0.1";
    /**
     * 驱动筛选：Camera
     */
    public static final String Driver_CAMERA = "Camera";
    /**
     * 驱动筛选：PROCESSOR
     */
    public static final String Driver_PROCESSOR = "PROCESSOR";
    /**
     * 驱动筛选：NET
     */
    public static final String Driver_NET = "NET";
    /**
     * 未知类型
     */
    public static final String UNKNOWN = "Unknown";


    /**
     * remote远程配置是否启用
     */
    public static final String REMOTE_CONFIG_ENABLED = "remoteConfigEnabled";

    /**
     * remote本地配置是否启用
     */
    public static final String LOCAL_CONFIG_ENABLED = "localConfigEnabled";

    /**
     * remote软件配置本地文件名
     */
    public static final String SOFTWARE_CONFIG = "WhiteList_local";
    /**
     * remote硬件配置本地文件名
     */
    public static final String HARDWARE_CONFIG = "controll_local";
    /**
     * remote数据发送配置本地文件名
     */
    public static final String ATTR_MONITOR_CONFIG = "attrMonitor_local";

}
