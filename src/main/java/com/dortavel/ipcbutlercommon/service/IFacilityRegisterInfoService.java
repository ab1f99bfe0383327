/*
 * Operations on facility registration records: lookup by id, a single record without arguments,
 * the full list, and add, update and delete.
 */
package com.dortavel.ipcbutlercommon.service;

import com.dortavel.ipcbutlercommon.vo.register.FacilityRegisterInfo;

import java.util.List;

public interface IFacilityRegisterInfoService {
    // 查询设备注册信息表数据
    FacilityRegisterInfo getFacilityRegisterInfoById(Integer id);

    FacilityRegisterInfo getFacilityRegisterInfo();

    List<FacilityRegisterInfo> getFacilityRegisterInfoList();

    // 新增设备注册信息表数据
    Integer addFacilityRegisterInfo(FacilityRegisterInfo facilityRegisterInfo);

    // 修改设备注册信息表数据
    Integer updateFacilityRegisterInfo(FacilityRegisterInfo facilityRegisterInfo);

    // 删除设备注册信息表数据
    Integer deleteFacilityRegisterInfoById(Integer id);

    /**
     * Unlike deleteFacilityRegisterInfoById, this delete takes no key and returns nothing.
     */
    void deleteFacilityRegisterInfo();

}
