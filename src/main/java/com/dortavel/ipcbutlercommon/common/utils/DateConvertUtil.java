/*
 * Formats epoch milliseconds as date text with a caller-given pattern and converts byte counts to
 * gigabytes. The two pattern constants are ready-made format arguments.
 */
package com.dortavel.ipcbutlercommon.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DateConvertUtil {
    private static final Logger log = LoggerFactory.getLogger(DateConvertUtil.class);
    public static final String SEPARATOR_FORMAT = "yyyy/MM/dd HH:mm:ss";
    public static final String HYPHEN_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final long BYTES_PER_KB = 1024L;
    private static final long BYTES_PER_MB = 1024 * 1024;
    /**
     * The value 1073741824 still fits in int arithmetic, whereas the TB product needs the leading
     * 1024L to avoid overflow.
     */
    private static final long BYTES_PER_GB = 1024 * 1024 * 1024;
    private static final long BYTES_PER_TB = 1024L * 1024 * 1024 * 1024;

    /**
     * Creates a new SimpleDateFormat on each call, since that class is not thread-safe. It uses
     * the JVM default time zone, and a null time throws on unboxing.
     */
    public static String parseLongToDateStr(Long time, String format){
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(new Date(time));
    }

    public static Double convertByteToGb(long byteSize) {
        BigDecimal driveSize = new BigDecimal(byteSize);
        BigDecimal gbFactor = new BigDecimal(BYTES_PER_GB);
        // Divides by 1024³ and rounds up to 2 places, so 1 byte gives 0.01 and 1073741824 bytes
        // gives 1.0.
        return driveSize.divide(gbFactor, 2, RoundingMode.UP).doubleValue();
    }


    private DateConvertUtil(){

    }
}
