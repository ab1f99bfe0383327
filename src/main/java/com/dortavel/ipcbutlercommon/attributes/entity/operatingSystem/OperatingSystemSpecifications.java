/*
 * Plain data holder for a machine's operating system details; Lombok supplies accessors, equality,
 * builder and both constructors.
 */
package com.dortavel.ipcbutlercommon.attributes.entity.operatingSystem;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class OperatingSystemSpecifications {
    private String operatingSystemInfo;
    // 操作系统版本号
    private String operatingSystemVersion;
}
