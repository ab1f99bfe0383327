/*
 * Lombok data holder for list-strategy parameters: a list of programs, each identified only by
 * name.
 */
package com.dortavel.ipcbutlercommon.incident.entity;

import java.util.List;

import lombok.Data;

/**
 * 黑白名单策略的程序条件
 */
@Data
public class RegisterParamDto {
    /**
     * 名单中的程序
     */
    private List<RegisterDetailParamDto> programs;

    @Data
    public static class RegisterDetailParamDto {
        /**
         * 程序名称
         */
        private String name;
    }
}
