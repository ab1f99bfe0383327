/*
 * Reads and writes software template records in software_template through the shared JDBC base
 * class. It also looks rows up by request id and removes every row during the cancel-register
 * cleanup.
 */
package com.dortavel.ipcbutlercommon.service.impl;

import com.dortavel.ipcbutlercommon.entity.SoftwareTemplate;
import com.dortavel.ipcbutlercommon.service.ISoftwareTemplateService;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class SoftwareTemplateServiceImpl extends BaseJdbcService<SoftwareTemplate> implements ISoftwareTemplateService {

    public SoftwareTemplateServiceImpl() {
        super("software_template", SoftwareTemplate.class);
    }

    @Override
    public SoftwareTemplate getSoftwareTemplateById(Integer id) {
        return selectById(id);
    }

    @Override
    public SoftwareTemplate getSoftwareTemplate() {
        // Returns the row with the lowest id.
        return selectOne("ORDER BY id");
    }

    @Override
    public List<SoftwareTemplate> getSoftwareTemplateList() {
        return selectList("ORDER BY id");
    }

    @Override
    public Integer addSoftwareTemplate(SoftwareTemplate softwareTemplate) {
        return insert(softwareTemplate);
    }

    @Override
    public Integer updateSoftwareTemplate(SoftwareTemplate softwareTemplate) {
        return updateById(softwareTemplate, softwareTemplate.getId());
    }

    @Override
    public Integer deleteSoftwareTemplateById(Integer id) {
        return deleteById(id);
    }

    @Override
    public SoftwareTemplate getSoftwareTemplateByRequestId(String requestId) {
        // When several rows share one request id, the lowest id wins.
        return selectOne("WHERE request_id = ? ORDER BY id", requestId);
    }

    @Override
    public void deleteAllSoftwareTemplate() {
        // Called from the cancel-register cleanup in ImportServiceImpl.
        deleteAll();
    }
}
