package com.dortavel.ipcbutlercommon.attributes.entity.memory;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 内存参数实体类。
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MemorySpecifications {

    /**
     * 内存容量
     */
    private Double memoryCap;
}
