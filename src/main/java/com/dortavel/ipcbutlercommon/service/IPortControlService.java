package com.dortavel.ipcbutlercommon.service;

import com.dortavel.ipcbutlercommon.entity.PortControl;

import java.util.List;

/**
 * 接口控制表Service接口
 */
public interface IPortControlService {
    /**
     * 查询接口控制表数据
     *
     * @param id 接口控制表数据ID
     * @return PortControl
     */
    PortControl getPortControlById(Integer id);

    /**
     * 查询接口控制表数据
     *
     * @return PortControl
     */
    PortControl getPortControl();

    /**
     * 查询接口控制表数据列表
     *
     * @return 接口控制集合
     */
    List<PortControl> getPortControlList();

    /**
     * 新增接口控制表数据
     *
     * @param portControl 接口控制表数据表数据
     * @return 结果
     */
    Integer addPortControl(PortControl portControl);

    /**
     * 修改接口控制表数据
     *
     * @param portControl 接口控制表数据表数据
     * @return 结果
     */
    Integer updatePortControl(PortControl portControl);

    /**
     * 删除接口控制表数据信息
     *
     * @param id 接口控制表数据表数据ID
     * @return 结果
     */
    Integer deletePortControlById(Integer id);

    /**
     * 查询接口控制表数据
     *
     * @return PortControl
     */
    PortControl getPortControlByRequestId(String requestId);

    /**
     * Takes no id, unlike deletePortControlById, and removes every port control record.
     */
    void deleteAllPortControl();
}
