package com.dortavel.ipcbutlercommon.service;

import com.dortavel.ipcbutlercommon.entity.SoftwareTemplate;

import java.util.List;

/**
 * 软件策略表Service接口
 */
public interface ISoftwareTemplateService {
    /**
     * 查询软件策略表数据
     *
     * @param id 软件策略表数据ID
     * @return SoftwareTemplate
     */
    SoftwareTemplate getSoftwareTemplateById(Integer id);

    /**
     * 查询软件策略表数据
     *
     * @return SoftwareTemplate
     */
    SoftwareTemplate getSoftwareTemplate();

    /**
     * 查询软件策略表数据列表
     *
     * @return 软件策略集合
     */
    List<SoftwareTemplate> getSoftwareTemplateList();

    /**
     * 新增软件策略表数据
     *
     * @param softwareTemplate 软件策略表数据表数据
     * @return 结果
     */
    Integer addSoftwareTemplate(SoftwareTemplate softwareTemplate);

    /**
     * 修改软件策略表数据
     *
     * @param softwareTemplate 软件策略表数据表数据
     * @return 结果
     */
    Integer updateSoftwareTemplate(SoftwareTemplate softwareTemplate);

    /**
     * 删除软件策略表数据信息
     *
     * @param id 软件策略表数据表数据ID
     * @return 结果
     */
    Integer deleteSoftwareTemplateById(Integer id);

    /**
     * 查询软件策略表数据
     *
     * @return SoftwareTemplate
     */
    SoftwareTemplate getSoftwareTemplateByRequestId(String requestId);

    /**
     * Takes no id, unlike deleteSoftwareTemplateById, and removes every software template record.
     */
    void deleteAllSoftwareTemplate();
}
