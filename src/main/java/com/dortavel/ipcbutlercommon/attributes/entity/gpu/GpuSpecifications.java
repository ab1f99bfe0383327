package com.dortavel.ipcbutlercommon.attributes.entity.gpu;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 显卡参数实体类。
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GpuSpecifications {

    /**
     * 名称
     */
    private String gpuDeviceName;

    /**
     * 键值
     */
    private String gpuDeviceKey;


    /**
     * 驱动版本
     */
    private String gpuDriverVersion;

    /**
     * 驱动开发商
     */
    private String gpuDriverProviderName;

    /**
     * 驱动描述
     */
    private String gpuDriverDescription;

    /**
     * 显卡显存/MB
     */
    private Integer gpuVideoRamMB;

    /**
     * 显卡专用内存/MB
     */
    private Integer gpuDedicatedRamMB;

    /**
     * 显卡共享内存/MB
     */
    private Integer gpuShareRamMB;


}
