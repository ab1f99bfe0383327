/*
 * Value types for device attributes, plus two fixed groupings: LONG and DOUBLE for trend display,
 * and STRING and BOOLEAN for statistics. JSON belongs to neither group.
 */
package com.dortavel.ipcbutlercommon.attributes.entity;

import java.util.Arrays;
import java.util.List;

public enum FacilityAttrDataType {
    STRING, LONG, BOOLEAN, DOUBLE, JSON;
    
    //可用于趋势展示的属性数据
    public static final List<FacilityAttrDataType> TREND_ATTR_DATA_TYPE = Arrays.asList(LONG, DOUBLE);
    
    //可通过数据库函数计算更新轮次的数据
    public static final List<FacilityAttrDataType> STATISTIC_ATTR_DATA_TYPE = Arrays.asList(STRING, BOOLEAN);
}
