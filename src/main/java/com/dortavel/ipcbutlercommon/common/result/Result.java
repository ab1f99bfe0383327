/*
 * Operation outcome holder: success(data) sets success to true with the message "success", and
 * fail(msg) sets it to false with null data.
 */
package com.dortavel.ipcbutlercommon.common.result;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * <p>通用操作结果</p>
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class Result {

    private boolean success;

    private String msg;

    private Object data;

    public static Result success(Object data) {
        return new Result(true, "success", data);
    }

    public static Result fail(String msg) {
        return new Result(false, msg, null);
    }
}
