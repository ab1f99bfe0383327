/*
 * Persistence operations for AttrMonitor records keyed by an integer id, plus a listing that is
 * filtered by status.
 */
package com.dortavel.ipcbutlercommon.service;

import com.dortavel.ipcbutlercommon.entity.AttrMonitor;

import java.util.List;

public interface AttrMonitorService {

    int deleteByPrimaryKey(Integer id);

    int insert(AttrMonitor record);

    AttrMonitor selectByPrimaryKey(Integer id);

    int updateByPrimaryKey(AttrMonitor record);

    List<AttrMonitor> selectAll(Integer status);
}
