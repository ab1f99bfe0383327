package com.dortavel.ipcbutlercommon.common.constant;

/**
 * Shared string keys and literals. Values are matched exactly, so changing one changes the key
 * itself, not just the constant name.
 */
public class Constant {

    public static final String ACTION = "action";
    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
    public static final String REPORT_INCIDENT = "reportIncident";
    public static final String REPORT_INCIDENT_IDENTIFIER = "reportIncidentIdentifier";
    public static final String KEY = "key";
    public static final String DO_TYPE = "doType";
    public static final String VALUE = "value";
    public static final String ALLOW = "allow";
    public static final String _ALLOW = "_ALLOW";
    public static final String HARDWARE_WARNING = "hardware_warning";
    public static final String CONTROLL_4_MERGE = "controll_4_merge";
    public static final String CONDITION = "condition";
    public static final String INTERVAL = "Interval";
    public static final String EXCLAMATION_POINT_4 = "!!!!";
    public static final String  SEMICOLON = ";";
    public static final String IP_ADDR_0_0_0_0 = "0.0.0.0";

    public static final String IP_ADDR_127_0_0_1 = "127.0.0.1";
    public static final String Driver_CAMERA = "Camera";
    public static final String Driver_PROCESSOR = "PROCESSOR";
    public static final String Driver_NET = "NET";
    public static final String UNKNOWN = "Unknown";
    public static final String EMPTY_STR = "";
    public static final String COLON = ":";
    public static final String  COMMA = ",";
    public static final String REMOTE_CONFIG_ENABLED = "remoteConfigEnabled";
    public static final String LOCAL_CONFIG_ENABLED = "localConfigEnabled";
    /**
     * Constant names differ from their values here, e.g. SOFTWARE_CONFIG is "WhiteList_local";
     * search by value when tracing usage.
     */
    public static final String SOFTWARE_CONFIG = "WhiteList_local";
    public static final String HARDWARE_CONFIG = "controll_local";
    public static final String ATTR_MONITOR_CONFIG = "attrMonitor_local";
    public static final String SDK_LIST = "sdk_list";
    /**
     * Includes the "://" separator, so a host and port are appended directly.
     */
    public static final String SCHEMA_HTTP = "http://";
    public static final String THRESHOLD = "threshold";
    public static final String VERSION_KEY = "ipcButlerVersion";
    /**
     * Boxed Integer flags; compare them with equals rather than ==.
     */
    public static class ServiceStartUp {

        public final static Integer OFF = 0;
        public final static Integer ON = 1;
    }

}
