/*
 * Implements AttrMonitorService on the attr_monitor table through the BaseJdbcService helpers,
 * which build the SQL and map rows. Writes cover only non-null properties and never the id column.
 */
package com.dortavel.ipcbutlercommon.service.impl;

import com.dortavel.ipcbutlercommon.entity.AttrMonitor;
import com.dortavel.ipcbutlercommon.service.AttrMonitorService;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class AttrMonitorServiceImpl extends BaseJdbcService<AttrMonitor> implements AttrMonitorService {

    public AttrMonitorServiceImpl() {
        super("attr_monitor", AttrMonitor.class);
    }

    @Override
    public int deleteByPrimaryKey(Integer id) {
        return deleteById(id);
    }

    @Override
    public int insert(AttrMonitor record) {
        return super.insert(record);
    }

    @Override
    public AttrMonitor selectByPrimaryKey(Integer id) {
        return selectById(id);
    }

    @Override
    public int updateByPrimaryKey(AttrMonitor record) {
        // Returns 0 without touching the database when the id is null or every other property is
        // null.
        return updateById(record, record.getId());
    }

    /**
     * status 为空时返回全部
     */
    @Override
    public List<AttrMonitor> selectAll(Integer status) {
        // status is passed twice, once for each placeholder: null makes the first test true and
        // returns every row, while 1 gives only rows with status 1, in id order.
        return selectList("WHERE (? IS NULL OR status = ?) ORDER BY id", status, status);
    }
}
