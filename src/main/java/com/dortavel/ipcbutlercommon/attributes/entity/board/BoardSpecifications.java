package com.dortavel.ipcbutlercommon.attributes.entity.board;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 描述: board规格
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class BoardSpecifications {
    /**
     * 板卡类型
     */
    private String boardType;
    /**
     * 板卡版本
     */
    private String boardVersion;
    /**
     * 板卡驱动信息
     */
    private BoardDriverInfo boardDriverInfo;
}
