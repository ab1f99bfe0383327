/*
 * Integration tests for the RPC commands (black and white lists, hardware control, port control,
 * remote control and antivirus), sent mainly through Platform.rpc. Each test checks the reply
 * code, "1" or "0", and what the strategy, software-template, hardware and port services stored. A
 * start command is kept as a strategy under the key "<method>_<bizId>" holding the serialized
 * message. The matching allow command uses the business id "<bizId>_ALLOW"; afterwards the stored
 * params read null and the record's status is 0. Some tests call a handler or the net-control job
 * directly instead of going through MQTT.
 */
package com.dortavel.ipcbutlercommon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.dortavel.ipcbutlercommon.entity.Strategy;
import com.dortavel.ipcbutlercommon.incident.handle.start.HardwareControlStartHandler;
import com.dortavel.ipcbutlercommon.incident.handle.stop.BlackWhiteListStopHandler;
import com.dortavel.ipcbutlercommon.incident.job.ApqNetControlJob;
import com.dortavel.ipcbutlercommon.mqttservice.entity.data.MqttRpcDataMessage;
import com.dortavel.ipcbutlercommon.service.IHardwareStrategyService;
import com.dortavel.ipcbutlercommon.service.IPortControlService;
import com.dortavel.ipcbutlercommon.service.ISoftwareTemplateService;
import com.dortavel.ipcbutlercommon.service.IStrategyService;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

class RpcCommandTest extends AgentTestBase {

    @Resource
    private IStrategyService strategyService;
    @Resource
    private ISoftwareTemplateService softwareTemplateService;
    @Resource
    private IHardwareStrategyService hardwareStrategyService;
    @Resource
    private IPortControlService portControlService;
    @Resource
    private ApqNetControlJob apqNetControlJob;
    @Resource
    private HardwareControlStartHandler hardwareControlStartHandler;
    @Resource
    private BlackWhiteListStopHandler blackWhiteListStopHandler;

    /**
     * Parses the stored strategy's message JSON back into MqttRpcDataMessage and returns its
     * params. A null result is how these tests recognise a stopped strategy. A strategy must
     * already exist under the key.
     */
    private String storedParams(String key) {
        return JSONUtil.toBean(strategyService.getStrategyByMethod(key).getMqttRpcDataMessage(), MqttRpcDataMessage.class).getParams();
    }

    /**
     * Start parameters: action "1", one program condition named "evil", and trigger-style incident
     * reporting. The white-list test overrides action to "0".
     */
    private static JSONObject listParams() {
        return new JSONObject().set("action", "1").set("name", "list").set("description", "d")
                .set("condition", new JSONObject().set("programs", new JSONArray().set(new JSONObject().set("name", "evil"))))
                .set("reportIncident", new JSONObject().set("reportWay", "trigger").set("reportIncidentName", "名单"));
    }

    @Test
    void blackListStartThenAllowLeavesTheStrategyStopped() throws Exception {
        // Request 41 with business id "b41" is stored as strategy "BlackList_b41" and as a
        // software template with status 1.
        assertEquals("1", platform.rpc(41, "b41", "BlackList", listParams()).getStr("code"));
        assertNotNull(storedParams("BlackList_b41"));
        assertEquals(1, softwareTemplateService.getSoftwareTemplateByRequestId("b41").getStatus());

        // The allow command for "b41" keeps the strategy row but clears its params and sets the
        // template's status to 0.
        assertEquals("1", platform.rpc(42, "b41_ALLOW", "BlackList_allow", new JSONObject()).getStr("code"));
        assertNull(storedParams("BlackList_b41"));
        assertEquals(0, softwareTemplateService.getSoftwareTemplateByRequestId("b41").getStatus());
    }

    @Test
    void whiteListStartIsStored() throws Exception {
        // action 0: report only, do not try to start the missing program
        assertEquals("1", platform.rpc(43, "w43", "WhiteList", listParams().set("action", "0")).getStr("code"));
        assertEquals("WhiteList", softwareTemplateService.getSoftwareTemplateByRequestId("w43").getType());
        assertNotNull(storedParams("WhiteList_w43"));
    }

    @Test
    void stopAllSkipsStrategiesAlreadyStopped() {
        // A strategy stored without params counts as already stopped. "s2" carries params, so it
        // counts as running.
        MqttRpcDataMessage stopped = MqttRpcDataMessage.builder().bizRequestId("s1").method("BlackList").sendTime(1L).build();
        strategyService.addOrUpdateStrategy(stopped, "BlackList_s1");
        strategyService.addOrUpdateStrategy(MqttRpcDataMessage.builder().bizRequestId("s2").method("BlackList").sendTime(2L)
                .params(listParams().toString()).build(), "BlackList_s2");
        // Snapshot of the stored JSON, to show that stopBlackList leaves a stopped strategy
        // exactly as it was.
        String stoppedBefore = strategyService.getStrategyByMethod("BlackList_s1").getMqttRpcDataMessage();

        blackWhiteListStopHandler.stopBlackList();

        assertEquals(stoppedBefore, strategyService.getStrategyByMethod("BlackList_s1").getMqttRpcDataMessage());
        // The running strategy must end with null params.
        assertNull(storedParams("BlackList_s2"));
    }

    @Test
    void hardwareControlIsStoredAndAnsweredFalseWithoutTheLibrary() throws Exception {
        // One USB condition (doType 1, limitType 2), reported by the same identifier.
        JSONObject params = new JSONObject().set("action", "1").set("name", "usb").set("description", "d")
                .set("condition", new JSONArray().set(new JSONObject().set("key", "UsbDrive").set("doType", 1).set("limitType", 2)))
                .set("reportIncident", new JSONObject().set("reportIncidentIdentifier", "UsbDrive").set("reportWay", "trigger"));
        // The method name is "controll" as spelled. The reply is "0", yet the record is still
        // stored with interface "UsbDrive".
        assertEquals("0", platform.rpc(44, "h44", "controll", params).getStr("code"));
        assertEquals("UsbDrive", hardwareStrategyService.getHardwareStrategyByRequestId("h44").getHardwareInterface());

        // The allow command takes the bare condition array as params. It also answers "0" but
        // still sets the record's status to 0.
        assertEquals("0", platform.rpc(45, "h44_ALLOW", "control_allow", params.getJSONArray("condition")).getStr("code"));
        assertEquals(0, hardwareStrategyService.getHardwareStrategyByRequestId("h44").getStatus());
    }

    @Test
    void hardwareConditionsAreNormalizedToHardwareNames() {
        JSONArray conditions = new JSONArray().set(new JSONObject().set("key", "UsbDrive")).set(new JSONObject().set("key", "WIFI"));
        // Rewrites the keys in place: "UsbDrive" becomes "USB_DRIVE" and "WIFI" stays the same.
        hardwareControlStartHandler.normalizedConditions(conditions);
        assertEquals("USB_DRIVE", conditions.getJSONObject(0).getStr("key"));
        assertEquals("WIFI", conditions.getJSONObject(1).getStr("key"));
    }

    @Test
    void portControlIsStoredAndAppliedByTheNetControlJob() throws Exception {
        JSONArray rules = new JSONArray().set(new JSONObject().set("key", "DISABLE_PORT").set("doType", 1)
                .set("value", "8080").set("name", "web").set("description", "d"));
        // Published directly instead of through rpc, because the reply only comes when the job
        // runs. The loop waits up to about 5 s for strategy "control_port_p46".
        platform.publish("devices/rpc/req/46", new JSONObject().set("requestId", "p46").set("method", "control_port").set("params", rules).toString());
        for (int i = 0; i < 50 && strategyService.getStrategyByMethod("control_port_p46") == null; i++) {
            Thread.sleep(100);
        }
        // A DISABLE_PORT rule is stored with control way "disable".
        assertEquals("disable", portControlService.getPortControlByRequestId("p46").getControlWay());

        // Runs one pass of the job's private task through reflection instead of waiting for its
        // schedule.
        ReflectionTestUtils.invokeMethod(apqNetControlJob, "controlProgramTask");
        // netsh is not on this host
        JSONObject reply = platform.await("devices/rpc/res/46", res -> "p46".equals(res.getStr("requestId")), 10);
        assertEquals("0", JSONUtil.parseObj(reply.getStr("response")).getStr("code"));

        // The allow command stops the port rule and sets its status to 0.
        assertEquals("0", platform.rpc(47, "p46_ALLOW", "control_port_allow", rules).getStr("code"));
        assertEquals(0, portControlService.getPortControlByRequestId("p46").getStatus());
    }

    @Test
    void remoteControlAndAntivirusAnswerFalseWithoutTheirPrograms() throws Exception {
        // remote_control answers "0" while remote_control_exit answers "1". antivirus takes the
        // plain string "/tmp" as params and answers "0".
        assertEquals("0", platform.rpc(48, "r48", "remote_control", new JSONObject()).getStr("code"));
        assertEquals("1", platform.rpc(49, "r49", "remote_control_exit", new JSONObject()).getStr("code"));
        assertEquals("0", platform.rpc(50, "a50", "antivirus", "/tmp").getStr("code"));
    }
}
