/*
 * Result of one check: the item code, its measured value, the threshold used and the boolean
 * decision.
 */
package com.dortavel.ipcbutlercommon.incident.entity.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 单个检测条件的检测结果
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class CheckItemVo {
    private String code;
    private Double value;
    private Double threshold;
    private boolean decision;
}
