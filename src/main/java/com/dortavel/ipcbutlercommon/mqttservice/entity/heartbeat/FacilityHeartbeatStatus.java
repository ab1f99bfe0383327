/*
 * Maps integer heartbeat status codes to constants that each carry a message, and resolves a code
 * back to its constant.
 */
package com.dortavel.ipcbutlercommon.mqttservice.entity.heartbeat;

import java.util.Arrays;

public enum FacilityHeartbeatStatus {
  NORMAL(0, ""),
  AUTH_ABNORMAL(1, "服务端授权异常"),
  SALT_ENCRYPT_FAIL(2, "认证失败，请重新获取授权文件"),
  INVALID_TOKEN(3, "TOKEN失效"),
  CLOCK_ABNORMAL(4, "认证失败，请确定本机时间是否正确"),
  IDENTIFIER_ABNORMAL(5, "设备标识符异常"),
  UNDEFINED(-1, "其他"),
  ;

  private final int code;
  private final String msg;

  FacilityHeartbeatStatus(final int code, final String msg) {
    this.code = code;
    this.msg = msg;
  }

  public int getCode() {
    return code;
  }

  public String getMsg() {
    return msg;
  }

  /**
   * Scans the constants in declaration order, so an unknown code such as 7 falls back to
   * UNDEFINED, as does -1.
   */
  public static FacilityHeartbeatStatus getHeartbeatStatusByCode(final int statusCode) {
    return Arrays.stream(values())
        .filter(status -> status.getCode() == statusCode)
        .findFirst()
        .orElse(UNDEFINED);
  }

}
