/*
 * Because the fields are final, @Data yields getters and a three-argument constructor, but no
 * setters; values arrive as KvEntry items.
 */
package com.dortavel.ipcbutlercommon.mqttservice.entity.data;

import java.util.List;

import lombok.Data;

/**
 * 平台返回的共享属性
 */
@Data
public class AttributeResponse {
    private final int requestId;
    private final String deviceName;
    private final List<KvEntry> sharedAttributes;
}
