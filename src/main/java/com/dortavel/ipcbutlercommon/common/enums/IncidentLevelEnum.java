/*
 * Maps incident severity strings to constants, and BLANK stands for the empty-string level.
 */
package com.dortavel.ipcbutlercommon.common.enums;

import cn.hutool.core.util.StrUtil;

import java.util.Arrays;

/**
 * @Description 事故等级: 高-中-低
 */

public enum IncidentLevelEnum {
    HIGH("HIGH"),
    MILD("MILD"),
    LOW("LOW"),
    INFO("INFO"),
    BLANK("");

    private String level;

    //构造器默认也只能是private, 从而保证构造函数只能在内部使用
    IncidentLevelEnum(String level) {
        this.level = level;
    }

    public String getLevel() {
        return level;
    }

    /**
     * Scans the values in declaration order with the case-sensitive StrUtil.equals. For example,
     * "high" or null matches nothing and returns BLANK, so the result is never null.
     */
    public static IncidentLevelEnum getIncidentLevel(String level) {
        return Arrays.stream(IncidentLevelEnum.values())
                .filter(le -> StrUtil.equals(le.getLevel(), level)).findFirst().orElse(IncidentLevelEnum.BLANK);
    }
}
