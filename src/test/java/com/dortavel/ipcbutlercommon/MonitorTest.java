/*
 * Runs the agent's attribute monitors end to end. Each test pushes monitor configurations to the
 * agent with an attrMonitor RPC, then waits for the matching devices/event message on the platform
 * side and checks its outlierDesc. The config and condition helpers build the JSON for a
 * configuration, monitor asserts that the RPC answered code "1", and awaitEvent picks events by
 * methodName. Tests that enable a monitor resend the same identifier with enabled 0 in finally, so
 * a later test does not see stray reports. Some tests seed shared state directly before the
 * monitor reads it: the ApplicationTaskContext caches, IntegratedOshiUtil.networkInfoCache and
 * UdevListener's cached USB set.
 */
package com.dortavel.ipcbutlercommon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.dortavel.ipcbutlercommon.attributes.entity.FacilityAttrContent;
import com.dortavel.ipcbutlercommon.attributes.utils.IntegratedOshiUtil;
import com.dortavel.ipcbutlercommon.context.ApplicationContext;
import com.dortavel.ipcbutlercommon.context.ApplicationTaskContext;
import com.dortavel.ipcbutlercommon.entity.IncidentReportConfig;
import com.dortavel.ipcbutlercommon.entity.LocalConfigVo;
import com.dortavel.ipcbutlercommon.entity.enums.TimeUnitEnum;
import com.dortavel.ipcbutlercommon.incident.entity.EndpointMonitorConfig;
import com.dortavel.ipcbutlercommon.incident.job.monitor.ApqEndpointMonitorJob;
import com.dortavel.ipcbutlercommon.incident.utils.UdevListener;
import com.dortavel.ipcbutlercommon.mqttservice.MqttService;
import com.dortavel.ipcbutlercommon.mqttservice.entity.data.MqttRpcDataMessage;
import com.dortavel.ipcbutlercommon.service.IIncidentRecallService;
import com.dortavel.ipcbutlercommon.service.IStrategyService;
import com.dortavel.ipcbutlercommon.service.IpcButlerConfigService;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

class MonitorTest extends AgentTestBase {

    @Resource
    private IIncidentRecallService incidentRecallService;
    @Resource
    private IStrategyService strategyService;
    @Resource
    private IpcButlerConfigService ipcButlerConfigService;
    @Resource
    private ApqEndpointMonitorJob apqEndpointMonitorJob;
    @Resource
    private MqttService mqttService;

    /**
     * Builds one monitor configuration with id 1, a name equal to the identifier and a one-second
     * report interval. Enabled 1 turns the monitor on and 0 turns it off, which is how every test
     * cleans up.
     */
    private static JSONObject config(String identifier, int enabled) {
        return new JSONObject().set("id", 1).set("reportIncidentIdentifier", identifier).set("reportIncidentName", identifier)
                .set("enabled", enabled).set("reportInterval", "1").set("reportIntervalUnit", "SECONDS");
    }

    /**
     * Builds one checkCondition entry: code names the item, op the comparison and threshold the
     * value. A threshold written as ${name} refers to another cached item, as
     * checkConditionsCompareAgainstOtherItems shows.
     */
    private static JSONObject condition(String code, String op, String threshold) {
        return new JSONObject().set("code", code).set("op", op).set("threshold", threshold);
    }

    private void monitor(JSONObject... configs) throws Exception {
        // The message id takes System.nanoTime() so repeated calls never share an id. All configs
        // go as one JSON array, and reply code "1" means they were accepted.
        assertEquals("1", platform.rpc(60, "m" + System.nanoTime(), "attrMonitor", new JSONArray(configs)).getStr("code"));
    }

    private JSONObject awaitEvent(String identifier) throws InterruptedException {
        // Waits, with 20 as the timeout argument, for a devices/event message whose methodName
        // equals the identifier, and returns its params object, which holds outlierDesc.
        return platform.await("devices/event", event -> identifier.equals(event.getStr("methodName")), 20).getJSONObject("params");
    }

    @Test
    void softwareMonitorReportsARunningForbiddenProgram() throws Exception {
        // Condition java = false means a program called java must not run. The test JVM is itself
        // a running java process, so the monitor is expected to fire.
        monitor(config("SoftwareRun", 1).set("checkCondition", new JSONArray().set(condition("java", "=", "false"))));
        try {
            assertEquals("java正在运行；", awaitEvent("SoftwareRun").getStr("outlierDesc"));
            // The event must also be stored as an incident recall; null, null asks for the list
            // without a time bound.
            assertTrue(incidentRecallService.getIncidentRecallList(null, null).stream().anyMatch(r -> "SoftwareRun".equals(r.getName())));
        } finally {
            monitor(config("SoftwareRun", 0));
        }
    }

    @Test
    void restrictedPortsMonitorReportsAnAccess() throws Exception {
        // Port 0 lets the OS pick a free port. The connected client and the accepted socket give
        // the monitor a live access to that port for as long as the resources stay open.
        try (ServerSocket server = new ServerSocket(0); Socket client = new Socket("127.0.0.1", server.getLocalPort());
             Socket accepted = server.accept()) {
            monitor(config("PortAccess", 1).set("checkCondition", new JSONArray().set(condition(String.valueOf(server.getLocalPort()), "=", ""))));
            try {
                // Only the prefix is compared because the text goes on with the client's ephemeral
                // port, which differs on each run.
                assertTrue(awaitEvent("PortAccess").getStr("outlierDesc").startsWith("端口" + server.getLocalPort() + "被127.0.0.1:"));
            } finally {
                monitor(config("PortAccess", 0));
            }
        }
    }

    @Test
    void cpuLoadAboveThresholdIsReportedUntilDisabled() throws Exception {
        // Polls up to 600 times at 100 ms, about 60 s, until the first cpuLoad sample is cached,
        // because the monitor has nothing to compare before then.
        for (int i = 0; i < 600 && !ApplicationTaskContext.getInstance().getCacheData().containsKey("cpuLoad"); i++) {
            TimeUnit.MILLISECONDS.sleep(100);
        }
        // A threshold of -1 lies below any load, so the first check reports.
        monitor(config("CpuLoadHigh", 1).set("thresholdValue", -1));
        assertTrue(awaitEvent("CpuLoadHigh").getStr("outlierDesc").endsWith("%"));

        monitor(config("CpuLoadHigh", 0));
        // The 1500 ms pause lets a report already in flight arrive before received is cleared. The
        // following 2000 ms, two report intervals, must bring no message whose element 1 names
        // CpuLoadHigh.
        TimeUnit.MILLISECONDS.sleep(1500);
        platform.received.clear();
        TimeUnit.MILLISECONDS.sleep(2000);
        assertTrue(platform.received.stream().noneMatch(message -> message[1].contains("CpuLoadHigh")));
    }

    @Test
    void checkConditionsCompareAgainstOtherItems() throws Exception {
        Map<String, FacilityAttrContent> running = new HashMap<>();
        running.put("cpuFrequency", FacilityAttrContent.builder().attrData(1.2).build());
        running.put("cpuBaseSpeed", FacilityAttrContent.builder().attrData(2.4).build());
        running.put("fanStop", FacilityAttrContent.builder().attrData(false).build());
        // Seeds frequency 1.2 below base speed 2.4 with the fan not stopped, and cpuLoad 1.0 in
        // the other cache, so cpuFrequency < ${cpuBaseSpeed}, cpuLoad >= 1 and fanStop = false all
        // hold.
        ApplicationTaskContext.getInstance().setCacheNewData(running);
        ApplicationTaskContext.getInstance().setCacheData(new HashMap<>(Collections.singletonMap("cpuLoad", 1.0)));
        monitor(config("CpuTempFreq", 1).set("checkCondition", new JSONArray()
                .set(condition("cpuFrequency", "<", "${cpuBaseSpeed}")).set(condition("cpuLoad", ">=", "1"))
                .set(condition("fanStop", "=", "false"))));
        try {
            // Only the frequency condition shows up in the description, with both values filled
            // in: 1.2 against the base of 2.4.
            assertEquals("CPU频率=1.2GHz；低于其基准频率2.4GHz", awaitEvent("CpuTempFreq").getStr("outlierDesc"));
        } finally {
            monitor(config("CpuTempFreq", 0));
        }
    }

    @Test
    void netDisconnectIsReportedOnceTheNetworkAndMqttAreBack() throws Exception {
        // The flag file marks a disconnection that has not been reported yet.
        File flag = new File(ApplicationContext.getAppPath(), "disconnectionFlag");
        assertTrue(flag.createNewFile() || flag.exists());
        // a flag left from before a restart, with nothing known about it, is dropped
        IntegratedOshiUtil.networkInfoCache.remove("disconnectedCache");
        // With no disconnect record cached, the monitor is expected to delete the flag without
        // reporting. The loop waits up to 100 × 100 ms for that to happen.
        monitor(config("NetDisconnect", 1));
        for (int i = 0; i < 100 && flag.exists(); i++) {
            TimeUnit.MILLISECONDS.sleep(100);
        }
        assertFalse(flag.exists());
        monitor(config("NetDisconnect", 0));
        // A disconnect record for one network card is now cached, so the recreated flag must
        // produce a NetDisconnect event that names the card and its time.
        IntegratedOshiUtil.networkInfoCache.put("disconnectedCache", new HashMap<>(Collections.singletonMap("02:fc:00:00:00:09", "2026-12-16 08:00:00")));
        assertTrue(flag.createNewFile());
        monitor(config("NetDisconnect", 1));
        try {
            assertTrue(awaitEvent("NetDisconnect").getStr("outlierDesc").contains("网卡：02:fc:00:00:00:09 断网时间：2026-12-16 08:00:00;"));
            // The 500 ms pause gives the monitor time to remove the flag after it sends the event.
            TimeUnit.MILLISECONDS.sleep(500);
            assertFalse(flag.exists());
        } finally {
            monitor(config("NetDisconnect", 0));
            flag.delete();
        }
    }

    @Test
    void hardDiskChangesAreReportedAgainstTheStoredRecord() throws Exception {
        // Stores a hardware_warning strategy whose hard_disk record lists a single disk, old-disk.
        // The SmartException monitor compares this record with the disks it finds, and the
        // expected Reduce entry means the recorded disk was not found.
        strategyService.addOrUpdateStrategy(MqttRpcDataMessage.builder().method("hardware_warning")
                .params(new JSONObject().set("hard_disk", new JSONObject().set("old-disk", "OLD-ID")).toString()).build(), "hardware_warning");
        monitor(config("SmartException", 1));
        try {
            // Here outlierDesc holds JSON: one change entry per disk key, plus a type field that
            // names the hardware kind.
            JSONObject change = JSONUtil.parseObj(awaitEvent("SmartException").getStr("outlierDesc"));
            assertEquals("Reduce", change.getJSONObject("old-disk").getStr("type"));
            assertEquals("hard_disk", change.getStr("type"));
        } finally {
            monitor(config("SmartException", 0));
        }
    }

    @Test
    void usbChangesAreFoundByDiffingLsusbOutput() throws Exception {
        // The USB listener thread is expected to be running under this name already; the name is
        // the only handle the test has on it.
        assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> "udev-usb-listener".equals(thread.getName())));
        // The private static cacheUsbDevices set holds the last known lsusb lines. The test resets
        // it to a single root hub line.
        Set<String> cached = (Set<String>) ReflectionTestUtils.getField(UdevListener.class, "cacheUsbDevices");
        cached.clear();
        cached.add("Bus 001 Device 001: ID 1d6b:0002 Linux Foundation 2.0 root hub");
        // With action add, the new listing is diffed against the cache, which yields the one line
        // that was not cached before.
        String added = ReflectionTestUtils.invokeMethod(UdevListener.class, "getUsbDeviceChangeInfo", "add",
                Set.of("Bus 001 Device 001: ID 1d6b:0002 Linux Foundation 2.0 root hub", "Bus 001 Device 002: ID 0781:5567 SanDisk Cruzer"));
        assertEquals("Bus 001 Device 002: ID 0781:5567 SanDisk Cruzer", added);

        // sendUsbEvent is invoked directly with the added line, so the event reaches the platform
        // without a real device being plugged in.
        ReflectionTestUtils.invokeMethod(UdevListener.class, "sendUsbEvent", mqttService, incidentRecallService, "add", added);
        assertEquals(added, awaitEvent("Usb").getStr("outlierDesc"));
    }

    @Test
    void localConfigIsUsedOnlyWhenRemoteConfigIsOff() throws Exception {
        // Uses the same software rule as the remote test but a distinct name, so this recall can
        // be told apart from the others.
        EndpointMonitorConfig local = JSONUtil.toBean(config("SoftwareRun", 1)
                .set("checkCondition", new JSONArray().set(condition("java", "=", "false"))), EndpointMonitorConfig.class);
        local.setReportIncidentName("local-software");
        ipcButlerConfigService.configLocal(LocalConfigVo.builder().attrMonitors(Collections.singletonList(local)).build());
        // Setting remoteConfigEnabled to 0 makes the monitor job use the local configuration.
        ipcButlerConfigService.updateValByKey("remoteConfigEnabled", "0");
        try {
            // Runs the job by hand instead of waiting for its schedule. The two seconds let the
            // one-second report interval pass.
            apqEndpointMonitorJob.doEndpointMonitor();
            TimeUnit.SECONDS.sleep(2);
            assertTrue(incidentRecallService.getIncidentRecallList(null, null).stream().anyMatch(r -> "local-software".equals(r.getName())));
            // recorded, but not sent: only remote configuration reports to the platform
            assertTrue(platform.received.stream().noneMatch(message -> message[1].contains("local-software")));
        } finally {
            // Disables the local monitor and runs the job once so the monitor stops. It then
            // restores remote on and local off, the values PersistenceTest expects at start.
            local.setEnabled(0);
            ipcButlerConfigService.configLocal(LocalConfigVo.builder().attrMonitors(Collections.singletonList(local)).build());
            apqEndpointMonitorJob.doEndpointMonitor();
            ipcButlerConfigService.updateValByKey("remoteConfigEnabled", "1");
            ipcButlerConfigService.updateValByKey("localConfigEnabled", "0");
        }
    }

    @Test
    void reportConfigUnitsAndFrequencyChange() {
        IncidentReportConfig reportConfig = new IncidentReportConfig();
        // A fresh config defaults to days, and setting the SECONDS enum maps it to
        // TimeUnit.SECONDS.
        assertEquals(TimeUnit.DAYS, reportConfig.getTimeUnit());
        reportConfig.setReportIntervalUnit(TimeUnitEnum.SECONDS);
        assertEquals(TimeUnit.SECONDS, reportConfig.getTimeUnit());
        // a hardware key seen for the first time has no old config: its interval report starts
        assertTrue(reportConfig.isChangeReportFrequency(null));
    }
}
