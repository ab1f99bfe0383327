package com.dortavel.ipcbutlercommon.attributes.entity.board;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 描述: board 驱动信息
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class BoardDriverInfo {
    /**
     * 板卡驱动版本
     */
    private String boardDriverVersion;
    /**
     * 板卡驱动描述
     */
    private String boardDriverDesc;
    /**
     * 板卡驱动提供程序
     */
    private String boardDriverProvider;
}
