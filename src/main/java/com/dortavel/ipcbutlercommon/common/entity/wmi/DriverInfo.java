/*
 * Holds one driver's record as a Lombok data object with a builder and both constructors, and
 * Jackson includes only the name, version and provider in JSON.
 */
package com.dortavel.ipcbutlercommon.common.entity.wmi;

import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Description 驱动信息
 */


@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DriverInfo {

    /**
     * Jackson skips the device class and friendly name both when writing and when reading JSON.
     */
    @JsonIgnore
    private String deviceClass;
    private String deviceName;
    @JsonIgnore
    private String friendlyName;
    private String driverVersion;
    private String driverProviderName;
}
