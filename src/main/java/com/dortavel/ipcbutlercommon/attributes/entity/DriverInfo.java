/*
 * Holds one device driver record. Lombok generates accessors, builder and constructors, and JSON
 * output carries only device name, driver version and provider name.
 */
package com.dortavel.ipcbutlercommon.attributes.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@NoArgsConstructor
@AllArgsConstructor
@Data
public class DriverInfo {
    @JsonIgnore
    private String deviceClass;
    private String deviceName;
    @JsonIgnore
    private String friendlyName;
    private String driverVersion;
    private String driverProviderName;
}
