/*
 * Declares a class with no members.
 */
package com.dortavel.ipcbutlercommon.common.utils;

public class NmcliUtils {

}
