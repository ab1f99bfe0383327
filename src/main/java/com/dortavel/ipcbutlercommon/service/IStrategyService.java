package com.dortavel.ipcbutlercommon.service;

import com.dortavel.ipcbutlercommon.entity.Strategy;
import com.dortavel.ipcbutlercommon.mqttservice.entity.data.MqttRpcDataMessage;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 统一策略表Service接口
 */
public interface IStrategyService {
    /**
     * 查询统一策略表数据
     *
     * @param id 统一策略表数据ID
     * @return Strategy
     */
    Strategy getStrategyById(Integer id);

    /**
     * 查询统一策略表数据
     *
     * @return Strategy
     */
    Strategy getStrategy();

    /**
     * 查询统一策略表数据列表
     *
     * @return 统一策略集合
     */
    List<Strategy> getStrategyList();

    /**
     * 新增统一策略表数据
     *
     * @param strategy 统一策略表数据表数据
     * @return 结果
     */
    Integer addStrategy(Strategy strategy);

    /**
     * 修改统一策略表数据
     *
     * @param strategy 统一策略表数据表数据
     * @return 结果
     */
    Integer updateStrategy(Strategy strategy);

    /**
     * 删除统一策略表数据信息
     *
     * @param id 统一策略表数据表数据ID
     * @return 结果
     */
    Integer deleteStrategyById(Integer id);

    /**
     * 查询统一策略表数据
     *
     * @return Strategy
     */
    Strategy getStrategyByMethod(String method);

    /**
     * Returns a list of matches, whereas getStrategyByMethod returns a single strategy.
     */
    List<Strategy> getStrategyByMethodLike(@Param("method") String contains);

    /**
     * Needs both the RPC data message and its request id; the caller does not choose between
     * insert and update.
     */
    void addOrUpdateStrategy(MqttRpcDataMessage dataMessage, String requestId);

    /**
     * Removes every strategy record, with no id or method filter.
     */
    void deleteAllStrategy();

}
