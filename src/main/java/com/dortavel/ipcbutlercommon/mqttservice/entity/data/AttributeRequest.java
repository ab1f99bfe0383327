/*
 * Because the fields are final, @Data yields getters and a three-argument constructor, but no
 * setters.
 */
package com.dortavel.ipcbutlercommon.mqttservice.entity.data;

import java.util.List;

import lombok.Data;

/**
 * 向平台请求的共享属性
 */
@Data
public class AttributeRequest {
    private final int requestId;
    private final String deviceName;
    private final List<String> sharedKeys;
}
