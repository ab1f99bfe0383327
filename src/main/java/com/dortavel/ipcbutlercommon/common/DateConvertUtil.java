package com.dortavel.ipcbutlercommon.common;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 日期转换类.
 *
 */
public class DateConvertUtil {

    private static final Logger log = LoggerFactory.getLogger(DateConvertUtil.class);

    /**
     * The constant SEPARATOR_FORMAT.
     *
     * 分隔符格式（年/月/日 时:分:秒）
     */
    public static final String SEPARATOR_FORMAT = "yyyy/MM/dd HH:mm:ss";

    /**
     * The constant HYPHEN_FORMAT.
     *
     * 连接格式（年-月-日 时:分:秒）
     */
    public static final String HYPHEN_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * The constant BYTES_PER_KB.
     */
    private static final long BYTES_PER_KB = 1024L;

    /**
     * The constant BYTES_PER_MB.
     */
    private static final long BYTES_PER_MB = 1024L * 1024L;

    /**
     * The constant BYTES_PER_GB.
     */
    private static final long BYTES_PER_GB = 1024L * 1024L * 1024L;

    /**
     * The constant BYTES_PER_TB.
     */
    private static final long BYTES_PER_TB = 1024L * 1024L * 1024L * 1024L;

    /**
     * Parse long to date str string.
     *
     * @param time   the time
     * @param format the format
     * @return the string
     */
    public static String parseLongToDateStr(Long time, String format) {
        // A new formatter per call, since SimpleDateFormat is not thread-safe. The date is
        // rendered in the JVM default time zone. A null time throws on unboxing.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(new Date(time));
    }

    /**
     * Convert byte to GB double.
     *
     * @param bytes the bytes
     * @return the double
     */
    public static Double convertByteToGb(long bytes) {
        // Binary units, rounded up to 2 decimals. E.g. 1,000,000,000 bytes is 0.9313 GB, returned
        // as 0.94; 1 byte gives 0.01; 1,073,741,824 gives 1.0.
        return new BigDecimal(bytes).divide(new BigDecimal(BYTES_PER_GB), 2, RoundingMode.UP).doubleValue();
    }

    // privatization
    private DateConvertUtil() {}
}
