/*
 * Sleeps the current thread for the given milliseconds; an interruption ends the wait early and is
 * only logged.
 */
package com.dortavel.ipcbutlercommon.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>线程等待 工具类</p>
 */
public class WaitUtil {

  private final static Logger log = LoggerFactory.getLogger(WaitUtil.class);

  public static void waitMilli(long milli) {
    try {
      Thread.sleep(milli);
    } catch (InterruptedException e) {
      log.error("thread wait error", e);
    }
  }

  private WaitUtil() {}
}
