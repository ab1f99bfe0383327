/*
 * Maps each time period to a window that ends at the current instant, returned as
 * epoch-millisecond begin and end values in TimeField, and pairs each period with a fixed step in
 * milliseconds; getTimeField reads the clock once, so both bounds share the same now.
 */
package com.dortavel.ipcbutlercommon.attributes.entity;

import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;
import lombok.Builder;
import lombok.Data;

import java.util.concurrent.TimeUnit;

/**
 * 描述: 时间段枚举
 *
 *  <p>
 *      最近15分钟：15分钟之内的数据
 *      最近一小时：一小时之内的数据
 *      当天：当天一天的数据
 *      24小时：最近24小时的数据
 *      最近一周：最近一周的数据
 *  </p>
 */
public enum TimePeriods {
    /**
     * Each step divides its window evenly, e.g. 15 minutes is 900000 ms, so a 30000 ms step gives
     * 30 steps; a week at 4 hours gives 42.
     */
    FIFTEEN_MINUTES(TimeUnit.SECONDS.toMillis(30L)),
    ONE_HOUR(TimeUnit.MINUTES.toMillis(1L)),
    SAME_DAY(TimeUnit.MINUTES.toMillis(30L)),
    ONE_DAY(TimeUnit.MINUTES.toMillis(30L)),
    A_WEEK(TimeUnit.HOURS.toMillis(4L));

    /**
     * 时间步长(毫秒)
     */
    private Long timeStep;

    TimePeriods(Long timeStep){
        this.timeStep = timeStep;
    }

    /**
     * A null argument fails at the switch with a NullPointerException; the default branch repeats
     * the fifteen-minute window.
     */
    public static TimeField getTimeField(TimePeriods timePeriods){
        DateTime nowTime = DateUtil.date();
        switch (timePeriods) {
            case FIFTEEN_MINUTES:
                return TimeField.builder().beginTime(DateUtil.offsetMinute(nowTime, -15).getTime())
                        .endTime(nowTime.getTime()).build();
            case ONE_HOUR:
                return TimeField.builder().beginTime(DateUtil.offsetHour(nowTime, -1).getTime())
                        .endTime(nowTime.getTime()).build();
            case SAME_DAY:
                // Unlike ONE_DAY, this window starts at midnight of the current day, so just after
                // midnight it is nearly empty.
                return TimeField.builder().beginTime(DateUtil.beginOfDay(nowTime).getTime())
                        .endTime(nowTime.getTime()).build();
            case ONE_DAY:
                return TimeField.builder().beginTime(DateUtil.offsetHour(nowTime, -24).getTime())
                        .endTime(nowTime.getTime()).build();
            case A_WEEK:
                return TimeField.builder().beginTime(DateUtil.offsetDay(nowTime, -7).getTime())
                        .endTime(nowTime.getTime()).build();
            default:
                return TimeField.builder().beginTime(DateUtil.offsetMinute(nowTime, -15).getTime())
                        .endTime(nowTime.getTime()).build();
        }
    }
    public Long getTimeStep(){
        return this.timeStep;
    }

    /**
     * <p>
     *     开始时间和结束时间的实体类
     * </p>
     */
    @Data
    @Builder
    public static class TimeField {
        private Long beginTime;
        private Long endTime;
    }
}
