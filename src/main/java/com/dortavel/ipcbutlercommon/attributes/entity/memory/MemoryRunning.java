package com.dortavel.ipcbutlercommon.attributes.entity.memory;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 内存运行时参数实体类。
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MemoryRunning {

    /**
     * 可用内存
     */
    private Double memoryAvailable;

    /**
     * 内存占用率
     */
    private Double memoryOccupyRate;

}
