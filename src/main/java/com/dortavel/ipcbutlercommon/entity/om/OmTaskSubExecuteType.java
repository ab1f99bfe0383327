/*
 * Run timing choices for a task, from waiting or immediate to monthly.
 */
package com.dortavel.ipcbutlercommon.entity.om;

public enum  OmTaskSubExecuteType {
    WAITING,IMMEDIATELY,TIMED,DAILY,WEEKLY,MONTHLY;
}
