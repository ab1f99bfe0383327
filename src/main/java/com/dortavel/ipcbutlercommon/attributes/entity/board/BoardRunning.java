package com.dortavel.ipcbutlercommon.attributes.entity.board;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * 描述: board 运行时的信息
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class BoardRunning {
    /**
     * 板卡温度
     */
    private double boardTemp;
    /**
     * 风扇列表
     */
    private List<BoardFan> boardFan;
    /**
     * 风扇名称
     */
    private String boardFanName;
    /**
     * 风扇信息
     */
    private BoardFan fan;
}
