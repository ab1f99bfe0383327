/*
 * Plain CRUD over the sys_setting table through the shared JDBC base class. Each method maps
 * directly onto one base-class call.
 */
package com.dortavel.ipcbutlercommon.service.impl;

import com.dortavel.ipcbutlercommon.entity.SysSetting;
import com.dortavel.ipcbutlercommon.service.ISysSettingService;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class SysSettingServiceImpl extends BaseJdbcService<SysSetting> implements ISysSettingService {

    public SysSettingServiceImpl() {
        super("sys_setting", SysSetting.class);
    }

    @Override
    public SysSetting getSysSettingById(Integer id) {
        return selectById(id);
    }

    @Override
    public SysSetting getSysSetting() {
        // Returns the row with the lowest id, the same ordering getSysSettingList uses.
        return selectOne("ORDER BY id");
    }

    @Override
    public List<SysSetting> getSysSettingList() {
        return selectList("ORDER BY id");
    }

    @Override
    public Integer addSysSetting(SysSetting sysSetting) {
        return insert(sysSetting);
    }

    @Override
    public Integer updateSysSetting(SysSetting sysSetting) {
        return updateById(sysSetting, sysSetting.getId());
    }

    @Override
    public Integer deleteSysSettingById(Integer id) {
        return deleteById(id);
    }
}
