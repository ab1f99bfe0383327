/*
 * Pairs a request id with a device name; Lombok gives value equality.
 */
package com.dortavel.ipcbutlercommon.mqttservice.entity.data;

import lombok.Data;

@Data
public class AttributeRequestKey {
    private final int requestId;
    private final String deviceName;
}
