/*
 * Pairs each device-activation outcome with a numeric code and a Chinese user-facing message: 200
 * means success, 500 a generic failure, and 501 to 509 specific failures.
 */
package com.dortavel.ipcbutlercommon.entity.enums;

/**
 * 设备激活的状态
 */
public enum FacilityRegisterStatus {

  SUCCESS(200,"正常激活"),
  DEVICE_ID_NOT_FOUND(501,"授权文件错误，请确重新获取后导入"),
  DEVICE_ACTIVATION_CLOSED(502,"授权文件失效，请更新授权文件"),
  AUTHORIZATION_EXPIRED(503,"系统授权到期，请更新管家授权后重试"),
  DEVICE_ID_IN_USE(504,"授权文件已被使用，请更新授权文件"),
  SALT_ENCRYPTION_FAILED(505,"认证失败，请检查文件并重新导入"),
  TIME_DEVIATION_TOO_LARGE(506,"认证失败，请确定本机时间是否正确"),
  /**
   * This message contains a %s placeholder, so callers must format it with a date before showing
   * it.
   */
  IPC_AUTHORIZATION_EXPIRED(507,"管家授权已到期，请尽快在%s日前更新管家授权"),
  IPC_AUTHORIZATION_OVER_DUE(508,"管家授权超期，小助手需重新激活，导入授权文件"),
  IPC_FAILURE_IN_LINK(509,"无法连接管家，小助手需重新激活，导入授权文件"),
  DEFAULT(500,"激活失败，请检查网络及文件，并重新导入");
  private final int code;

  private final String message;
  FacilityRegisterStatus(int code, String message) {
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
