/*
 * Lists five value kinds: string, long, boolean, double and JSON.
 */
package com.dortavel.ipcbutlercommon.mqttservice.entity.data;

public enum DataType {
    STRING,
    LONG,
    BOOLEAN,
    DOUBLE,
    JSON;
}
