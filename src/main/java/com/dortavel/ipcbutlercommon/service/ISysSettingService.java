package com.dortavel.ipcbutlercommon.service;

import com.dortavel.ipcbutlercommon.entity.SysSetting;

import java.util.List;

/**
 * 系统设置表Service接口
 */
public interface ISysSettingService {
    /**
     * 查询系统设置表数据
     *
     * @param id 系统设置表数据ID
     * @return SysSetting
     */
    SysSetting getSysSettingById(Integer id);

    /**
     * 查询系统设置表数据
     *
     * @return SysSetting
     */
    SysSetting getSysSetting();

    /**
     * 查询系统设置表数据列表
     *
     * @return 系统设置集合
     */
    List<SysSetting> getSysSettingList();

    /**
     * 新增系统设置表数据
     *
     * @param sysSetting 系统设置表数据表数据
     * @return 结果
     */
    Integer addSysSetting(SysSetting sysSetting);

    /**
     * 修改系统设置表数据
     *
     * @param sysSetting 系统设置表数据表数据
     * @return 结果
     */
    Integer updateSysSetting(SysSetting sysSetting);

    /**
     * 删除系统设置表数据信息
     *
     * @param id 系统设置表数据表数据ID
     * @return 结果
     */
    Integer deleteSysSettingById(Integer id);
}
