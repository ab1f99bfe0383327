/*
 * Collects a disk's runtime usage, per-partition details and read/write totals in one Lombok bean.
 */
package com.dortavel.ipcbutlercommon.attributes.entity.disk;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class DiskRunning {

    private String diskName;
    private double diskTotalUsage;
    private double diskTotalUsagePercentage;

    /**
     * Set independently of the list below; nothing in this class checks that it matches an entry.
     */
    private DiskPartitionDetails diskMostUsedPartition;
    private List<DiskPartitionDetails> diskPartitionDetails;

    private double diskTotalReadBytes;
    private double diskTotalWriteBytes;

}
