/*
 * Lombok data holder for one check condition, with code, operator and threshold all kept as
 * strings.
 */
package com.dortavel.ipcbutlercommon.incident.entity.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 检测条件：采集项 code 与阈值 threshold 按 op（=、>、>=、<、<=）比较；阈值可为数值、布尔或 ${采集项}
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class CheckVo {
    private String code;
    private String op;
    private String threshold;
}
