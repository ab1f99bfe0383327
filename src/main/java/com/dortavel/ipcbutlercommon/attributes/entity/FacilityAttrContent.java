package com.dortavel.ipcbutlercommon.attributes.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/*
 * 设备属性
 */

@AllArgsConstructor
@Data
@NoArgsConstructor
@Builder
public class FacilityAttrContent {
    
    //属性数据
    private Object attrData;
    
    //多元特征属性的若干属性信息（bios）
    private List<FacilityAttrDetail> attrDetails;
    
    
    
}
