package com.dortavel.ipcbutlercommon.attributes.utils;

import com.sun.jna.platform.win32.COM.WbemcliUtil;

import oshi.annotation.concurrent.ThreadSafe;
import oshi.util.platform.windows.WmiQueryHandler;

/**
 * The type Libre hardware monitor wmi.
 */
@ThreadSafe
public class LibreHardwareMonitorWMI {

    /**
     * Every query in this class runs against this WMI namespace instead of the default one, so the
     * Hardware and Sensor classes can be found.
     */
    private static final String NameSpace = "ROOT\\LibreHardwareMonitor";

    /**
     * Only static methods; no instances.
     */
    private LibreHardwareMonitorWMI() {
    }

    /**
     * Query LibreHardwareMonitor hardware identifier wmi result.
     *
     * @param handler              the handler
     * @param hardwareTypeToQuery 查询的HardwareType类型
     * @return the wmi result
     */
    public static WbemcliUtil.WmiResult<IdentifierProperty> queryHwIdentifier(WmiQueryHandler handler, String hardwareTypeToQuery) {
        StringBuilder sb = new StringBuilder("Hardware");
        // Builds e.g. Hardware WHERE HardwareType="X". The enum constant names become the
        // properties read from each row.
        sb.append(" WHERE ").append("HardwareType=\"").append(hardwareTypeToQuery).append('"');
        WbemcliUtil.WmiQuery<IdentifierProperty> cpuIdentifierQuery = new WbemcliUtil.WmiQuery<>(NameSpace, sb.toString(),
                IdentifierProperty.class);
        // Passing false means queryWMI does not initialize COM itself, so COM must already be set
        // up on the calling thread.
        return handler.queryWMI(cpuIdentifierQuery, false);
    }

    /**
     * hardware identifier property class
     */
    public enum IdentifierProperty {
        /**
         * 设备名(Memory、AMD Ryzen 7 ...)
         */
        NAME,
        /**
         * identifier (/ram、/intelcpu/0 ...)
         */
        IDENTIFIER
    }

    /**
     * Query LibreHardwareMonitor sensor value wmi result.
     *
     * @param handler             the handler
     * @param loadIdentifier      the load identifier
     * @param sensorTypeToQuery   查询的SensorType类型
     * @return the wmi result
     */
    public static WbemcliUtil.WmiResult<ValueProperty> querySensorValue(WmiQueryHandler handler, String loadIdentifier, String sensorTypeToQuery) {
        StringBuilder sb = new StringBuilder("Sensor");
        // Parent takes an IDENTIFIER returned by queryHwIdentifier, e.g. Sensor WHERE Parent =
        // "/intelcpu/0" AND SensorType="X".
        sb.append(" WHERE Parent = \"").append(loadIdentifier).append("\"");
        sb.append(" AND SensorType=\"").append(sensorTypeToQuery).append('"');
        WbemcliUtil.WmiQuery<ValueProperty> ohmSensorQuery = new WbemcliUtil.WmiQuery<>(NameSpace, sb.toString(),
                ValueProperty.class);
        return handler.queryWMI(ohmSensorQuery, false);
    }

    /**
     * LibreHardwareMonitor Value property class
     */
    public enum ValueProperty {
        /**
         * Name value property.
         */
        NAME,

        /**
         * Value value property.
         */
        VALUE
    }

}
