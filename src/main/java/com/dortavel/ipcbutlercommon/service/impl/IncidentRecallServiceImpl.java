/*
 * Stores incident recall records in the incident_recall table through the shared JDBC base class.
 * It adds conversion from event messages, a time-range query and cleanup based on upsert_time.
 */
package com.dortavel.ipcbutlercommon.service.impl;

import cn.hutool.core.map.MapUtil;

import com.dortavel.ipcbutlercommon.entity.IncidentRecall;
import com.dortavel.ipcbutlercommon.incident.entity.vo.EventMessage;
import com.dortavel.ipcbutlercommon.service.IIncidentRecallService;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.stereotype.Service;

@Service
public class IncidentRecallServiceImpl extends BaseJdbcService<IncidentRecall> implements IIncidentRecallService {

    public IncidentRecallServiceImpl() {
        super("incident_recall", IncidentRecall.class);
    }

    @Override
    public IncidentRecall getIncidentRecallById(Integer id) {
        return selectById(id);
    }

    @Override
    public IncidentRecall getIncidentRecall() {
        // Returns the newest record by id, not by upsert_time.
        return selectOne("ORDER BY id DESC");
    }

    /**
     * 触发时间在 [startTime, endTime] 内的事件，按时间倒序；为空的边界不限制
     */
    @Override
    public List<IncidentRecall> getIncidentRecallList(Long startTime, Long endTime) {
        // Each bound is passed twice: once for the IS NULL test and once for the comparison. For
        // example, startTime null and endTime 1000 returns every row with upsert_time up to 1000,
        // newest first.
        return selectList("WHERE (? IS NULL OR upsert_time >= ?) AND (? IS NULL OR upsert_time <= ?) ORDER BY upsert_time DESC",
                startTime, startTime, endTime, endTime);
    }

    @Override
    public Integer addIncidentRecall(IncidentRecall incidentRecall) {
        return insert(incidentRecall);
    }

    @Override
    public Integer updateIncidentRecall(IncidentRecall incidentRecall) {
        return updateById(incidentRecall, incidentRecall.getId());
    }

    @Override
    public Integer deleteIncidentRecallById(Integer id) {
        return deleteById(id);
    }

    /**
     * 事件详情中的名称、异常说明、级别与采集时间存为召回记录
     */
    @Override
    public void addIncidentRecall(EventMessage eventMessage) {
        Map<String, Object> params = eventMessage.getParams();
        // The level may be of any type and is stored as its string form, so 2 becomes "2". A
        // missing level stays null.
        Object level = MapUtil.get(params, "reportIncidentLevel", Object.class);
        // Without collectionTime, the record is timestamped with the current time.
        Long collectionTime = MapUtil.getLong(params, "collectionTime");
        insert(IncidentRecall.builder()
                .name(MapUtil.getStr(params, "reportIncidentName"))
                .outlierDesc(MapUtil.getStr(params, "outlierDesc"))
                .warningLevel(Objects.isNull(level) ? null : level.toString())
                .upsertTime(Objects.isNull(collectionTime) ? new Date() : new Date(collectionTime))
                .build());
    }

    /**
     * 删除触发时间早于 当前时间 - expireMills 的记录
     */
    @Override
    public void deleteExpiredIncidentRecall(Long expireMills) {
        // The cutoff is computed here in milliseconds. With expireMills 3600000, rows older than
        // one hour before now are deleted.
        jdbcTemplate.update("DELETE FROM incident_recall WHERE upsert_time < ?", System.currentTimeMillis() - expireMills);
    }

    @Override
    public void deleteAllIncidentRecall() {
        deleteAll();
    }
}
