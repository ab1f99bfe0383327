/*
 * Lets a waiting operation report whether it has been canceled.
 */
package com.dortavel.ipcbutlercommon.mqtt;

public interface PendingOperation {

    /**
     * 操作是否被取消
     *
     * @return 是否已取消
     */
    boolean isCanceled();

}
