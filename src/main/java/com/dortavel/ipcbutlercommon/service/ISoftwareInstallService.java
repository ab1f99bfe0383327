package com.dortavel.ipcbutlercommon.service;

import com.dortavel.ipcbutlercommon.common.result.Result;
import com.dortavel.ipcbutlercommon.entity.SoftwareInstall;

import java.util.List;
import java.util.Map;

/**
 * 软件安装表Service接口
 */
public interface ISoftwareInstallService {
    /**
     * 查询软件安装表数据
     *
     * @param id 软件安装表数据ID
     * @return SoftwareInstall
     */
    SoftwareInstall getSoftwareInstallById(Integer id);

    /**
     * 查询软件安装表数据
     *
     * @return SoftwareInstall
     */
    SoftwareInstall getSoftwareInstall();

    /**
     * 查询软件安装表数据列表
     *
     * @return 软件安装集合
     */
    List<SoftwareInstall> getSoftwareInstallList(SoftwareInstall softwareInstall);

    /**
     * 新增软件安装表数据
     *
     * @param softwareInstall 软件安装表数据表数据
     * @return 结果
     */
    Integer addSoftwareInstall(SoftwareInstall softwareInstall);

    /**
     * Takes raw maps rather than entities and returns an Integer result for the whole batch.
     */
    Integer addSoftwareInstallListIgnore(List<Map<String, Object>> softwares);


    /**
     * 修改软件安装表数据
     *
     * @param softwareInstall 软件安装表数据表数据
     * @return 结果
     */
    Integer updateSoftwareInstall(SoftwareInstall softwareInstall);


    /**
     * Takes no id or filter.
     */
    Integer deleteSoftwareInstall();
    /**
     * 同步软件安装表数据信息
     *
     */
    Result syncSoftwareInstall();
}
