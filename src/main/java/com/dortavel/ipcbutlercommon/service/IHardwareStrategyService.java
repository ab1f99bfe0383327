package com.dortavel.ipcbutlercommon.service;

import com.dortavel.ipcbutlercommon.entity.HardwareStrategy;

import java.util.List;

/**
 * 硬件策略表Service接口
 */
public interface IHardwareStrategyService {
    /**
     * 查询硬件策略表数据
     *
     * @param id 硬件策略表数据ID
     * @return HardwareStrategy
     */
    HardwareStrategy getHardwareStrategyById(Integer id);

    /**
     * 查询硬件策略表数据
     *
     * @return HardwareStrategy
     */
    HardwareStrategy getHardwareStrategy();

    /**
     * 查询硬件策略表数据列表
     *
     * @return 硬件策略集合
     */
    List<HardwareStrategy> getHardwareStrategyList();

    /**
     * 新增硬件策略表数据
     *
     * @param hardwareStrategy 硬件策略表数据表数据
     * @return 结果
     */
    Integer addHardwareStrategy(HardwareStrategy hardwareStrategy);

    /**
     * 修改硬件策略表数据
     *
     * @param hardwareStrategy 硬件策略表数据表数据
     * @return 结果
     */
    Integer updateHardwareStrategy(HardwareStrategy hardwareStrategy);

    /**
     * 删除硬件策略表数据信息
     *
     * @param id 硬件策略表数据表数据ID
     * @return 结果
     */
    Integer deleteHardwareStrategyById(Integer id);

    /**
     * 查询硬件策略表数据
     *
     * @return HardwareStrategy
     */
    HardwareStrategy getHardwareStrategyByRequestId(String requestId);

    /**
     * Takes no id, unlike deleteHardwareStrategyById, and removes every hardware strategy record.
     */
    void deleteAllHardwareStrategy();
}
