/*
 * Holds one snapshot of a GPU's runtime readings: its identity, temperature, frequency, dedicated
 * and shared memory use, and a raw 3D-load JSON string. Lombok generates the accessors, the
 * builder and both constructors.
 */
package com.dortavel.ipcbutlercommon.attributes.entity.gpu;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Equality and hashCode compare every field, so two snapshots with identical readings are equal.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class GpuRunning {

    /**
     * These fields have no default, so the builder leaves them null unless they are set.
     */
    private String gpuIdentifier;
    private String gpuName;
    /**
     * 摄氏度
     */
    @Builder.Default
    private Integer gpuTemperature=0;
    /**
     * hz
     */
    @Builder.Default
    private Double gpuFrequency=0D;
    /**
     * 专用显存已用(MB)
     */
    @Builder.Default
    private Double gpuDedicatedRamMBUsed=0D;
    /**
     * 专用显存使用率
     */
    @Builder.Default
    private Double gpuDedicatedRamUsedRate=0D;
    /**
     * 共享显存已用(MB)
     */
    @Builder.Default
    private Double gpuShareRamMBUsed=0D;
    /**
     * 共享显存使用率
     */
    @Builder.Default
    private Double gpuShareRamUsedRate=0D;
    /**
     * 显存总计(MB)
     */
    @Builder.Default
    private Double gpuTotalRamMB=0D;
    /**
     * 显存使用总计
     */
    @Builder.Default
    private Double gpuTotalRamUsedRate=0D;
    /**
     * gpu 3d载荷json
     */
    private String gpuD3dJson;

}
