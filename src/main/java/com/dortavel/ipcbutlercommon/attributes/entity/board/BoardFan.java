package com.dortavel.ipcbutlercommon.attributes.entity.board;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 描述: board 风扇信息
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class BoardFan {
    /**
     * 风扇名称
     */
    private String boardFanName;
    /**
     * 风扇速度
     */
    private int boardFanSpeed;
    /**
     * 风扇转速
     */
    private int boardFanRpm;
}
