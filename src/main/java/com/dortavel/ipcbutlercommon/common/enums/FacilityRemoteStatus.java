/*
 * Pairs each outcome of starting the remote proxy with a numeric code and a message. SUCCESS uses
 * 200 and every failure uses a 5xx code.
 */
package com.dortavel.ipcbutlercommon.common.enums;

/**
 * FRP服务的状态
 */

public enum FacilityRemoteStatus {

    SUCCESS(200, "正常启动"),
    /**
     * DEFAULT carries the general failure code 500, set apart from the specific causes 501 to 504.
     */
    DEFAULT(500, "启动失败，请检查网络"),
    PROXY_NAME_ALREADY_EXISTS(501, "代理名称已经存在，请重新输入名称"),
    REMOTE_PORT_ALREADY_USED(502, "远程端口已经存在，请重新输入端口"),
    INVALID_PROXY_TYPE(503, "代理类型错误，正确的类型有[tcp http https tcpmux stcp]"),
    TOKEN_NOT_MATCH(504, "token不匹配，请检查token");

    private final int code;
    private final String message;

    FacilityRemoteStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
