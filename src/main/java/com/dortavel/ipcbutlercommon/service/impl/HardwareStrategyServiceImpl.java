/*
 * Implements IHardwareStrategyService on hardware_strategy through BaseJdbcService. The current
 * strategy is the row with the lowest id, so new rows do not replace it. Lookups by request_id
 * also take the lowest matching id, and writes return row counts.
 */
package com.dortavel.ipcbutlercommon.service.impl;

import com.dortavel.ipcbutlercommon.entity.HardwareStrategy;
import com.dortavel.ipcbutlercommon.service.IHardwareStrategyService;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class HardwareStrategyServiceImpl extends BaseJdbcService<HardwareStrategy> implements IHardwareStrategyService {

    public HardwareStrategyServiceImpl() {
        super("hardware_strategy", HardwareStrategy.class);
    }

    @Override
    public HardwareStrategy getHardwareStrategyById(Integer id) {
        return selectById(id);
    }

    @Override
    public HardwareStrategy getHardwareStrategy() {
        // Resolves to ORDER BY id LIMIT 1, the oldest row; an empty table gives null.
        return selectOne("ORDER BY id");
    }

    @Override
    public List<HardwareStrategy> getHardwareStrategyList() {
        return selectList("ORDER BY id");
    }

    @Override
    public Integer addHardwareStrategy(HardwareStrategy hardwareStrategy) {
        // Returns 1 for a written row, not the new id.
        return insert(hardwareStrategy);
    }

    @Override
    public Integer updateHardwareStrategy(HardwareStrategy hardwareStrategy) {
        // A null id returns 0, and only non-null properties are written.
        return updateById(hardwareStrategy, hardwareStrategy.getId());
    }

    @Override
    public Integer deleteHardwareStrategyById(Integer id) {
        return deleteById(id);
    }

    @Override
    public HardwareStrategy getHardwareStrategyByRequestId(String requestId) {
        // When several rows share a request_id, the one with the lowest id wins; no match gives
        // null.
        return selectOne("WHERE request_id = ? ORDER BY id", requestId);
    }

    @Override
    public void deleteAllHardwareStrategy() {
        // Removes every strategy row, after which getHardwareStrategy returns null.
        deleteAll();
    }
}
