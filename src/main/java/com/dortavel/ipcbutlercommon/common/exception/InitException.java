/*
 * Unchecked exception holding only a message, so callers need not declare it.
 */
package com.dortavel.ipcbutlercommon.common.exception;

/**
 * <p>系统初始化异常</p>
 */
public class InitException extends RuntimeException {

  public InitException(String msg) {
    super(msg);
  }

}
