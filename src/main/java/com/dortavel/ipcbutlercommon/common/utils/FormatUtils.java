/*
 * Rounds a double to two decimals by formatting it with DecimalFormat and parsing the text back.
 */
package com.dortavel.ipcbutlercommon.common.utils;

import java.text.DecimalFormat;
import java.text.ParseException;

public class FormatUtils {

    public static double formatDoubleData(double dat) {
        //保留两位小数
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        String format = decimalFormat.format(dat);
        double number;
        try {
            number = decimalFormat.parse(format).doubleValue();
        } catch (ParseException e) {
            number = 0;
        }
        return number;
    }
}
