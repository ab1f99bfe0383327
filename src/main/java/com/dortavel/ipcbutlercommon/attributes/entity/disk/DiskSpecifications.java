/*
 * Describes a disk's static attributes and its list of partitions as a Lombok bean.
 */
package com.dortavel.ipcbutlercommon.attributes.entity.disk;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DiskSpecifications {

    private String diskModel;
    private String diskSN;
    /**
     * Boxed, so it stays null when unset, unlike the primitive doubles elsewhere.
     */
    private Double diskCap;
    private String diskType;
    private String diskProtocol;
    private List<DiskPartitions> diskPartitions;
}
