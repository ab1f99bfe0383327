/*
 * Reads and writes port control records in the port_control table through the shared JDBC base
 * class, including lookup by request id and removal of every row.
 */
package com.dortavel.ipcbutlercommon.service.impl;

import com.dortavel.ipcbutlercommon.entity.PortControl;
import com.dortavel.ipcbutlercommon.service.IPortControlService;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class PortControlServiceImpl extends BaseJdbcService<PortControl> implements IPortControlService {

    public PortControlServiceImpl() {
        super("port_control", PortControl.class);
    }

    @Override
    public PortControl getPortControlById(Integer id) {
        return selectById(id);
    }

    @Override
    public PortControl getPortControl() {
        // Returns the row with the lowest id.
        return selectOne("ORDER BY id");
    }

    @Override
    public List<PortControl> getPortControlList() {
        return selectList("ORDER BY id");
    }

    @Override
    public Integer addPortControl(PortControl portControl) {
        return insert(portControl);
    }

    @Override
    public Integer updatePortControl(PortControl portControl) {
        return updateById(portControl, portControl.getId());
    }

    @Override
    public Integer deletePortControlById(Integer id) {
        return deleteById(id);
    }

    @Override
    public PortControl getPortControlByRequestId(String requestId) {
        // When several rows share a request id, the one with the lowest id is returned.
        return selectOne("WHERE request_id = ? ORDER BY id", requestId);
    }

    @Override
    public void deleteAllPortControl() {
        // The cancel-register cleanup in ImportServiceImpl calls this to drop all rows.
        deleteAll();
    }
}
