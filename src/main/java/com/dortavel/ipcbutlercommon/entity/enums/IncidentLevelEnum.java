/*
 * Incident severity levels, each carrying its name as a string.
 */
package com.dortavel.ipcbutlercommon.entity.enums;

import cn.hutool.core.util.StrUtil;

import java.util.Arrays;

public enum IncidentLevelEnum {
    HIGH("HIGH"),
    MILD("MILD"),
    LOW("LOW"),
    INFO("INFO");
    private String level;

    public String getLevel() {
        return level;
    }

    IncidentLevelEnum(String level) {
        this.level = level;
    }

    /**
     * Compares the input case-sensitively with each level's name; null, unknown or differently
     * cased input falls back to HIGH, so "low" yields HIGH.
     */
    public static IncidentLevelEnum getIncidentLevel(String level) {
        return Arrays.stream(IncidentLevelEnum.values())
                .filter(le -> StrUtil.equals(le.getLevel(), level))
                .findFirst().orElse(HIGH);
    }
}
