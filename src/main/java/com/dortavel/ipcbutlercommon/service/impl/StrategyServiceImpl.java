/*
 * Stores strategies in the strategy table, each keyed by its method column and holding a whole
 * MqttRpcDataMessage as JSON. addOrUpdateStrategy keeps at most one row per key for writes made
 * through it. The lookups read either by exact key or by substring.
 */
package com.dortavel.ipcbutlercommon.service.impl;

import cn.hutool.json.JSONUtil;

import com.dortavel.ipcbutlercommon.entity.Strategy;
import com.dortavel.ipcbutlercommon.mqttservice.entity.data.MqttRpcDataMessage;
import com.dortavel.ipcbutlercommon.service.IStrategyService;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class StrategyServiceImpl extends BaseJdbcService<Strategy> implements IStrategyService {

    public StrategyServiceImpl() {
        super("strategy", Strategy.class);
    }

    @Override
    public Strategy getStrategyById(Integer id) {
        return selectById(id);
    }

    @Override
    public Strategy getStrategy() {
        return selectOne("ORDER BY id");
    }

    @Override
    public List<Strategy> getStrategyList() {
        return selectList("ORDER BY id");
    }

    @Override
    public Integer addStrategy(Strategy strategy) {
        return insert(strategy);
    }

    @Override
    public Integer updateStrategy(Strategy strategy) {
        return updateById(strategy, strategy.getId());
    }

    @Override
    public Integer deleteStrategyById(Integer id) {
        return deleteById(id);
    }

    @Override
    public Strategy getStrategyByMethod(String method) {
        return selectOne("WHERE method = ?", method);
    }

    /**
     * method 包含给定字符串的全部策略，无数据时返回空列表
     */
    @Override
    public List<Strategy> getStrategyByMethodLike(String contains) {
        // instr does a plain substring test, so characters such as % or _ are matched literally.
        // No match gives an empty list.
        return selectList("WHERE instr(method, ?) > 0 ORDER BY id", contains);
    }

    /**
     * 以 requestId 作为策略键（method 列）：已存在则更新，否则新增
     */
    @Override
    public synchronized void addOrUpdateStrategy(MqttRpcDataMessage dataMessage, String requestId) {
        // synchronized makes the lookup and the insert-or-update one step for this bean, so two
        // concurrent calls with a new key cannot both insert.
        Strategy strategy = Strategy.builder().method(requestId).mqttRpcDataMessage(JSONUtil.toJsonStr(dataMessage)).build();
        Strategy stored = getStrategyByMethod(requestId);
        if (stored == null) {
            insert(strategy);
        } else {
            // The new content is written over the stored row's id, so the key keeps a single row.
            updateById(strategy, stored.getId());
        }
    }

    @Override
    public void deleteAllStrategy() {
        deleteAll();
    }
}
