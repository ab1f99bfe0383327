/*
 * Holds one partition's usage figures as a mutable Lombok bean with accessors, equality, a builder
 * and both constructors.
 */
package com.dortavel.ipcbutlercommon.attributes.entity.disk;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DiskPartitionDetails {

    private String driveLetter;
    private double partitionUsage;
    private double partitionUsagePercentage;

}
