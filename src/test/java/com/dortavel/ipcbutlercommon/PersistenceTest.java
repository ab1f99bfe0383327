/*
 * Checks the SQLite-backed services against the database the application created at startup:
 * initial config values, strategy upsert and lookup, partial updates of software templates,
 * incident recall queries and expiry, and the local configuration round trip. Each test works
 * through the service beans and reads back with the same services or with JdbcTemplate counts.
 * Tests that switch configuration flags reset them afterwards, because ApplicationContext's config
 * cache is static and shared with the other test classes.
 */
package com.dortavel.ipcbutlercommon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONUtil;

import com.dortavel.ipcbutlercommon.context.ApplicationContext;
import com.dortavel.ipcbutlercommon.entity.IncidentRecall;
import com.dortavel.ipcbutlercommon.entity.LocalConfigVo;
import com.dortavel.ipcbutlercommon.entity.SoftwareTemplate;
import com.dortavel.ipcbutlercommon.entity.Strategy;
import com.dortavel.ipcbutlercommon.incident.entity.EndpointMonitorConfig;
import com.dortavel.ipcbutlercommon.incident.entity.vo.EventMessage;
import com.dortavel.ipcbutlercommon.mqttservice.entity.data.MqttRpcDataMessage;
import com.dortavel.ipcbutlercommon.service.IIncidentRecallService;
import com.dortavel.ipcbutlercommon.service.ISoftwareTemplateService;
import com.dortavel.ipcbutlercommon.service.IStrategyService;
import com.dortavel.ipcbutlercommon.service.IpcButlerConfigService;
import com.dortavel.ipcbutlercommon.sqllite.utils.SqliteUtils;

import java.util.Collections;
import java.util.Date;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

class PersistenceTest extends AgentTestBase {

    @Resource
    private DataSource dataSource;
    @Resource
    private JdbcTemplate jdbcTemplate;
    @Resource
    private IStrategyService strategyService;
    @Resource
    private ISoftwareTemplateService softwareTemplateService;
    @Resource
    private IIncidentRecallService incidentRecallService;
    @Resource
    private IpcButlerConfigService ipcButlerConfigService;

    @Test
    void startCreatesDatabaseOnceAndLoadsConfigCache() throws Exception {
        // The config cache starts with remote on and local off, and sys_setting holds exactly one
        // row.
        assertEquals("1", ApplicationContext.getConfigCache("remoteConfigEnabled"));
        assertEquals("0", ApplicationContext.getConfigCache("localConfigEnabled"));
        assertEquals(1, jdbcTemplate.queryForObject("SELECT count(*) FROM sys_setting", Integer.class));
        // a second start finds the database and runs nothing
        SqliteUtils.initSqlLiteDb(dataSource.getConnection());
        // Still two config rows after the second init, so nothing was inserted twice.
        assertEquals(2, jdbcTemplate.queryForObject("SELECT count(*) FROM ipc_butler_config", Integer.class));
    }

    @Test
    void strategyIsUpsertedByItsKeyAndFoundByLike() {
        // A LIKE search for a method that does not exist returns an empty list, not null.
        assertTrue(strategyService.getStrategyByMethodLike("NoSuchMethod").isEmpty());
        MqttRpcDataMessage message = MqttRpcDataMessage.builder().bizRequestId("7").method("BlackList").params("{\"a\":1}").build();
        strategyService.addOrUpdateStrategy(message, "BlackList_7");
        message.setParams(null);
        // The second save under BlackList_7 carries null params and must replace the whole stored
        // message, leaving one row whose params are null.
        strategyService.addOrUpdateStrategy(message, "BlackList_7");

        // getMqttRpcDataMessage gives the stored message as JSON text, which is parsed back here.
        Strategy stored = strategyService.getStrategyByMethod("BlackList_7");
        assertNull(JSONUtil.toBean(stored.getMqttRpcDataMessage(), MqttRpcDataMessage.class).getParams());
        // The LIKE search on BlackList finds the key exactly once, so the second save did not add
        // a row.
        assertEquals(1, strategyService.getStrategyByMethodLike("BlackList").stream()
                .filter(strategy -> strategy.getMethod().equals("BlackList_7")).count());
    }

    @Test
    void updateWritesOnlyNonNullFields() {
        softwareTemplateService.addSoftwareTemplate(SoftwareTemplate.builder().requestId("r1").name("n").status(1).createTime(new Date()).build());
        SoftwareTemplate stored = softwareTemplateService.getSoftwareTemplateByRequestId("r1");
        // The update carries only id and status. Name and createTime are left null and must keep
        // their stored values.
        softwareTemplateService.updateSoftwareTemplate(SoftwareTemplate.builder().id(stored.getId()).status(0).build());

        SoftwareTemplate updated = softwareTemplateService.getSoftwareTemplateById(stored.getId());
        assertEquals(0, updated.getStatus());
        assertEquals("n", updated.getName());
        assertEquals(stored.getCreateTime(), updated.getCreateTime());
    }

    @Test
    void incidentRecallsAreFoundByTimeRangeAndExpire() {
        // Clears the table first, so the counts below see only this test's rows.
        incidentRecallService.deleteAllIncidentRecall();
        long now = System.currentTimeMillis();
        // This recall is dated 100 s back. The second one, built from an EventMessage, is expected
        // to be stamped at insert, since the query from now minus 1 s returns it.
        incidentRecallService.addIncidentRecall(IncidentRecall.builder().name("old").upsertTime(new Date(now - 100_000)).build());
        incidentRecallService.addIncidentRecall(EventMessage.builder().params(EventMessage.EventMessageDetail.builder()
                .reportIncidentName("usb").outlierDesc("plugged").build().init()).build());

        // A start of now minus 1 s excludes the old row, which leaves the usb recall first.
        IncidentRecall recent = incidentRecallService.getIncidentRecallList(now - 1_000, null).get(0);
        assertEquals("usb", recent.getName());
        assertEquals("plugged", recent.getOutlierDesc());
        assertEquals(2, incidentRecallService.getIncidentRecallList(null, null).size());

        // An expiry age of 50 000 ms removes the 100 s old row and keeps the new one.
        incidentRecallService.deleteExpiredIncidentRecall(50_000L);
        assertEquals(1, incidentRecallService.getIncidentRecallList(null, null).size());
    }

    @Test
    void localConfigRoundTripEnablesLocalConfig() throws Exception {
        EndpointMonitorConfig monitor = new EndpointMonitorConfig();
        monitor.setReportIncidentIdentifier("cpuLoad");
        // Only attribute monitors and hardware config are given, so software config stays null in
        // the returned value.
        LocalConfigVo saved = ipcButlerConfigService.configLocal(LocalConfigVo.builder()
                .attrMonitors(Collections.singletonList(monitor))
                .hardwareConfig(LocalConfigVo.HardwareConfig.builder().name("usb").condition(new JSONArray()).build())
                .build());
        try {
            assertEquals("cpuLoad", saved.getAttrMonitors().get(0).getReportIncidentIdentifier());
            assertEquals("usb", saved.getHardwareConfig().getName());
            assertNull(saved.getSoftwareConfig());
            // Saving a local config turns the local flag on and stores a controll_local strategy.
            assertTrue(ApplicationContext.isLocalConfigEnable());
            assertNotNull(strategyService.getStrategyByMethod("controll_local"));
        } finally {
            // Resets the flag that configLocal set, so other tests start with local config off.
            ipcButlerConfigService.updateValByKey("localConfigEnabled", "0");
        }
    }
}
