/*
 * Pairs an attribute update listener with a device-name regex filter.
 */
package com.dortavel.ipcbutlercommon.mqttservice.entity.data;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class AttributesUpdateSubscription {
    private String deviceNameFilter;
    private AttributesUpdateListener listener;

    /**
     * The regex must match the entire name, not a substring.
     */
    public boolean matches(String deviceName) {
        return deviceName.matches(deviceNameFilter);
    }
}
