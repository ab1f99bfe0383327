/*
 * Pairs a partition name with its capacity; Lombok supplies accessors, equality, a builder and
 * both constructors.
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
public class DiskPartitions {

    private String partitionName;
    private double partitionCap;

}
