package com.dortavel.ipcbutlercommon.service;

import com.dortavel.ipcbutlercommon.entity.IncidentRecall;
import com.dortavel.ipcbutlercommon.incident.entity.vo.EventMessage;

import java.util.List;

/**
 * 事件召回表Service接口
 */
public interface IIncidentRecallService {
    /**
     * 查询事件召回表数据
     *
     * @param id 事件召回表数据ID
     * @return IncidentRecall
     */
    IncidentRecall getIncidentRecallById(Integer id);

    /**
     * 查询事件召回表数据
     *
     * @return IncidentRecall
     */
    IncidentRecall getIncidentRecall();

    /**
     * 查询事件召回表数据列表
     *
     * @return 事件召回集合
     */
    List<IncidentRecall> getIncidentRecallList(Long startTime,Long endTime);

    /**
     * 新增事件召回表数据
     *
     * @param incidentRecall 事件召回表数据表数据
     * @return 结果
     */
    Integer addIncidentRecall(IncidentRecall incidentRecall);

    /**
     * 修改事件召回表数据
     *
     * @param incidentRecall 事件召回表数据表数据
     * @return 结果
     */
    Integer updateIncidentRecall(IncidentRecall incidentRecall);

    /**
     * 删除事件召回表数据信息
     *
     * @param id 事件召回表数据表数据ID
     * @return 结果
     */
    Integer deleteIncidentRecallById(Integer id);


    /**
     * Overload taking an EventMessage; unlike the Integer-returning variant, it reports no result.
     */
    void addIncidentRecall(EventMessage eventMessage);

    /**
     * Removes recall records older than the given expiry value.
     */
    void deleteExpiredIncidentRecall(Long expireMills);

    /**
     * Removes every incident recall record, with no time range.
     */
    void deleteAllIncidentRecall();
}
