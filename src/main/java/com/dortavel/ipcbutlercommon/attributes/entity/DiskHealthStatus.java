/*
 * Three-level disk health rating: GOOD, CAUTION, FAULT.
 */
package com.dortavel.ipcbutlercommon.attributes.entity;

public enum DiskHealthStatus {
    GOOD,CAUTION,FAULT;
}
