/*
 * Checks the MQTT session between the agent and the platform: connect credentials and registered
 * receive handlers, event delivery through MqttService, the shared-configuration request at
 * connect, delivery after a reconnect, and the failure path of the send monitor. eventJson
 * serializes an EventMessage to JSON, which is handed to onDeviceEventUpdate as key-value entries.
 * The returned MqttDeliveryFuture completes true once the message is published. The last test
 * builds its own MqttServiceContext and MqttMessageSendMonitor, so it can feed a failed publish
 * without touching the shared client.
 */
package com.dortavel.ipcbutlercommon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.dortavel.ipcbutlercommon.entity.enums.IncidentLevelEnum;
import com.dortavel.ipcbutlercommon.incident.entity.vo.EventMessage;
import com.dortavel.ipcbutlercommon.mqtt.MqttClient;
import com.dortavel.ipcbutlercommon.mqttservice.MqttService;
import com.dortavel.ipcbutlercommon.mqttservice.config.PcCoreConfiguration;
import com.dortavel.ipcbutlercommon.mqttservice.context.MqttServiceContext;
import com.dortavel.ipcbutlercommon.mqttservice.entity.MessageFuturePair;
import com.dortavel.ipcbutlercommon.mqttservice.entity.MqttDeliveryFuture;
import com.dortavel.ipcbutlercommon.mqttservice.entity.MqttPersistentMessage;
import com.dortavel.ipcbutlercommon.mqttservice.impl.MqttMessageSendMonitor;
import com.dortavel.ipcbutlercommon.mqttservice.utils.JsonTools;

import io.netty.util.concurrent.GlobalEventExecutor;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

class MqttSessionTest extends AgentTestBase {

    @Resource
    private MqttService mqttService;
    @Resource
    private PcCoreConfiguration coreConfiguration;

    /**
     * requestId 5 lets the first test pick its own event out of the platform's traffic. init() is
     * called on the detail before the detail is embedded in the message.
     */
    private static String eventJson(String desc) {
        return JSONUtil.toJsonStr(EventMessage.builder().requestId(5).methodName("Usb")
                .params(EventMessage.EventMessageDetail.builder().reportIncidentName("USB设备接入")
                        .reportIncidentLevel(IncidentLevelEnum.HIGH).outlierDesc(desc).build().init()).build());
    }

    @Test
    void sessionConnectsWithSecretKeyAndDeliversEvents() throws Exception {
        MqttClient client = mqttServiceContext.getMqttClient();
        assertTrue(client.isConnected());
        // The client is expected to log in with SECRET as its username and to have four receive
        // handlers registered.
        assertEquals(SECRET, client.getClientConfig().getUsername());
        assertEquals(4, mqttServiceContext.getMqttReceiveHandlers().size());

        // JsonTools turns the JSON text into key-value entries, the form onDeviceEventUpdate
        // takes. The future must complete true within 10 s.
        MqttDeliveryFuture future = mqttService.onDeviceEventUpdate(JsonTools.getKvEntries(JsonTools.fromString(eventJson("usb-1"))));
        assertTrue(future.get(10, TimeUnit.SECONDS));
        JSONObject event = platform.await("devices/event", e -> e.getInt("requestId") == 5, 10);
        // params arrive as an object, not as text
        assertEquals("usb-1", event.getJSONObject("params").getStr("outlierDesc"));
        assertEquals("HIGH", event.getJSONObject("params").getStr("reportIncidentLevel"));
    }

    @Test
    void sharedConfigurationIsRequestedAtConnect() throws Exception {
        // After importRegistration, the agent is expected to ask for the shared key configuration
        // on devices/attrs/req/1.
        importRegistration();
        platform.await("devices/attrs/req/1", request -> "configuration".equals(request.getStr("sharedKeys")), 10);
    }

    @Test
    void reportsMadeWhileDisconnectedArriveAfterReconnect() throws Exception {
        MqttClient client = mqttServiceContext.getMqttClient();
        // Disconnects first and waits 300 ms so the event is produced while the client is down.
        // Its future completes only after the reconnect and publish, which is why the wait is the
        // longer 15 s.
        client.disconnect();
        TimeUnit.MILLISECONDS.sleep(300);
        MqttDeliveryFuture future = mqttService.onDeviceEventUpdate(JsonTools.getKvEntries(JsonTools.fromString(eventJson("while-down"))));

        assertTrue(future.get(15, TimeUnit.SECONDS));
        platform.await("devices/event", e -> "while-down".equals(e.getJSONObject("params").getStr("outlierDesc")), 5);
        // the handlers are subscribed again: an RPC command is answered
        assertEquals("1", platform.rpc(31, "after-reconnect", "power", new JSONObject()).getStr("code"));
    }

    @Test
    void failedPublishFailsItsFutureAndIsKeptForResend() throws Exception {
        MqttServiceContext context = new MqttServiceContext();
        // The context is created outside Spring, so its private configuration field is set by
        // reflection before init().
        ReflectionTestUtils.setField(context, "configuration", coreConfiguration);
        context.init();
        // persistMessage stores the message and returns its future. The stored message is read
        // back so it can be paired with a failed publish.
        MqttDeliveryFuture future = context.persistMessage("devices/event", 1, "{}".getBytes(StandardCharsets.UTF_8), null, null);
        MqttPersistentMessage message = context.getPersistentMessages().get(0);
        LinkedBlockingQueue<MessageFuturePair> queue = new LinkedBlockingQueue<>();
        // GlobalEventExecutor supplies a Netty future that has already failed with cause "lost".
        queue.put(new MessageFuturePair(GlobalEventExecutor.INSTANCE.newFailedFuture(new IllegalStateException("lost")), message));
        // The monitor drains the queue on its own thread, with 100 as its last argument. It must
        // fail the caller's future with the same cause and put the message on the resend list.
        Thread monitor = new Thread(new MqttMessageSendMonitor(context, queue, 100));
        monitor.start();
        try {
            ExecutionException failure = assertThrows(ExecutionException.class, () -> future.get(5, TimeUnit.SECONDS));
            assertEquals("lost", failure.getCause().getMessage());
            assertEquals(message.getId(), context.getResendMessages().get(0).getId());
        } finally {
            // Interrupts the monitor thread so it does not outlive the test.
            monitor.interrupt();
        }
    }
}
