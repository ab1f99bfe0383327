/*
 * Implements IFacilityRegisterInfoService on facility_register_info through BaseJdbcService. The
 * current registration is the row with the highest id, so adding a row replaces it without
 * touching older rows. Add, update and delete return row counts, not ids.
 */
package com.dortavel.ipcbutlercommon.service.impl;

import com.dortavel.ipcbutlercommon.service.IFacilityRegisterInfoService;
import com.dortavel.ipcbutlercommon.vo.register.FacilityRegisterInfo;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class FacilityRegisterInfoServiceImpl extends BaseJdbcService<FacilityRegisterInfo> implements IFacilityRegisterInfoService {

    public FacilityRegisterInfoServiceImpl() {
        super("facility_register_info", FacilityRegisterInfo.class);
    }

    @Override
    public FacilityRegisterInfo getFacilityRegisterInfoById(Integer id) {
        return selectById(id);
    }

    /**
     * 当前注册信息：最新的一条
     */
    @Override
    public FacilityRegisterInfo getFacilityRegisterInfo() {
        // Resolves to ORDER BY id DESC LIMIT 1; an empty table gives null.
        return selectOne("ORDER BY id DESC");
    }

    @Override
    public List<FacilityRegisterInfo> getFacilityRegisterInfoList() {
        return selectList("ORDER BY id");
    }

    @Override
    public Integer addFacilityRegisterInfo(FacilityRegisterInfo facilityRegisterInfo) {
        // Returns 1 for a written row, not the new id.
        return insert(facilityRegisterInfo);
    }

    @Override
    public Integer updateFacilityRegisterInfo(FacilityRegisterInfo facilityRegisterInfo) {
        // A null id returns 0, and only non-null properties are written.
        return updateById(facilityRegisterInfo, facilityRegisterInfo.getId());
    }

    @Override
    public Integer deleteFacilityRegisterInfoById(Integer id) {
        return deleteById(id);
    }

    @Override
    public void deleteFacilityRegisterInfo() {
        // Removes every registration, after which getFacilityRegisterInfo returns null.
        deleteAll();
    }
}
