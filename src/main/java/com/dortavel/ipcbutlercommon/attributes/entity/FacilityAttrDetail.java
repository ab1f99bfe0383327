package com.dortavel.ipcbutlercommon.attributes.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/*
 * 多元特征属性中的一条记录（如一块磁盘、一个分区、一张网卡）
 */
@AllArgsConstructor
@Data
@NoArgsConstructor
@Builder
public class FacilityAttrDetail {

    //记录标识
    private String recordId;

    //记录值
    private Object value;
}
