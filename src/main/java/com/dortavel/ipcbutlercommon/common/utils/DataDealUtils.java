/*
 * Provides two small helpers: one splits a signal string into a two-entry map, and one turns two
 * counter readings and their timestamps into a rate.
 */
package com.dortavel.ipcbutlercommon.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataDealUtils {
    private static final Logger log = LoggerFactory.getLogger(DataDealUtils.class);
    /**
     * 返回wifi的map
     */
    public static Map<String, String> getWifiMap(String str) {
        // Splits on ':'. The first part becomes "signal", and the digits of the second part, with
        // all else stripped, become "signalPer": "good:75%" gives {signal=good, signalPer=75}.
        // Input without ':' throws ArrayIndexOutOfBoundsException.
        HashMap<String, String> map = new HashMap<>();
        String[] split = str.split(":");
        String key = split[0];
        int value = Integer.parseInt(split[1].replaceAll("[^0-9]", ""));
        map.put("signal", key);
        map.put("signalPer", String.valueOf(value));
        return map;
    }

    /**
     * Takes the counter delta times 8, divides by 1000 and rounds to 2 places, then divides by
     * elapsed seconds and rounds again. For example, 1000 to 126000 over 2000 ms gives 1000000,
     * then 1000.00, then 500.00. Either counter being 0 returns 0.0. Equal timestamps throw
     * ArithmeticException.
     */
    public static Double calculateRate(long oldRate, long newRate, long upsertTime, long localTime) {

        log.debug("oldRate:{},newRate:{},upsertTime:{},localTime:{}", oldRate, newRate, upsertTime, localTime);
        if (oldRate == 0 || newRate == 0 ) {
            return 0.0;
        }

        long timeInterval = localTime - upsertTime;
        double dataRate = (newRate - oldRate) * 8.0;

        double timeInSeconds = timeInterval / 1000.0;

        BigDecimal dataRateBigDecimal = BigDecimal.valueOf(dataRate);
        dataRateBigDecimal = dataRateBigDecimal.divide(BigDecimal.valueOf(1000), 2, RoundingMode.HALF_UP);
        dataRateBigDecimal = dataRateBigDecimal.divide(BigDecimal.valueOf(timeInSeconds), 2, RoundingMode.HALF_UP);

        return dataRateBigDecimal.doubleValue();
    }


}
