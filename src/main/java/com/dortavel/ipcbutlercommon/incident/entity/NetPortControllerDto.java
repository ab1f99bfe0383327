/*
 * Lombok data holder for one port rule; the nested enum lists the two values that key may take.
 */
package com.dortavel.ipcbutlercommon.incident.entity;

import lombok.Data;

/**
 * 端口控制规则：key 禁用或启用，value 端口（端口号、范围或逗号分隔列表），doType 0-出站 1-入站 2-双向
 */
@Data
public class NetPortControllerDto {
    private DeviceNetHardwareEnum key;
    private int doType;
    private String value;
    private String name;
    private String description;

    public enum DeviceNetHardwareEnum {
        DISABLE_PORT,
        ENABLE_PORT
    }
}
