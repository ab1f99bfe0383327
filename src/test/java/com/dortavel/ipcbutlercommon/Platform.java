/*
 * Test-side MQTT peer that connects once, subscribes to every topic and keeps an append-only log
 * of each message as a (topic, payload) pair. Tests publish commands through it and then poll that
 * log for the device's answers. await rescans the whole log on every pass, so a message that
 * arrived before the call still matches. rpc is publish followed by await on the paired response
 * topic. The log is never cleared, so an await can match any earlier message with the same topic
 * that passes the predicate.
 */
package com.dortavel.ipcbutlercommon;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.eclipse.paho.mqttv5.client.IMqttMessageListener;
import org.eclipse.paho.mqttv5.client.MqttClient;
import org.eclipse.paho.mqttv5.client.MqttConnectionOptions;
import org.eclipse.paho.mqttv5.client.persist.MemoryPersistence;
import org.eclipse.paho.mqttv5.common.MqttException;
import org.eclipse.paho.mqttv5.common.MqttSubscription;

/**
 * The cloud platform's side in tests: a Paho client on the local mosquitto that records every
 * message and publishes commands.
 */
public class Platform {

    /**
     * Fixed address, so every test needs a broker listening on local port 1883.
     */
    public static final String BROKER = "tcp://127.0.0.1:1883";

    /**
     * Each entry is a two-element array {topic, UTF-8 payload}. The copy-on-write list lets await
     * iterate a snapshot while the Paho callback thread appends.
     */
    public final CopyOnWriteArrayList<String[]> received = new CopyOnWriteArrayList<>();

    private final MqttClient client;

    public Platform() throws MqttException {
        // A random client id keeps instances from replacing each other on the broker, and memory
        // persistence writes no files.
        client = new MqttClient(BROKER, "platform-" + UUID.randomUUID(), new MemoryPersistence());
        MqttConnectionOptions options = new MqttConnectionOptions();
        options.setCleanStart(true);
        client.connect(options);
        // The listener only records messages; all matching happens later in await.
        IMqttMessageListener listener = (topic, message) -> received.add(new String[]{topic, new String(message.getPayload(), StandardCharsets.UTF_8)});
        // The "#" filter at QoS 1 also delivers this client's own publications, since no-local is
        // not set, so commands appear in the log too and await tells them apart by topic.
        client.subscribe(new MqttSubscription[]{new MqttSubscription("#", 1)}, new IMqttMessageListener[]{listener});
    }

    public void publish(String topic, String payload) throws MqttException {
        // QoS 1 and not retained, so a command reaches only clients subscribed at that moment.
        client.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 1, false);
    }

    /**
     * The first message on the topic whose payload matches, waiting up to the timeout.
     */
    public JSONObject await(String topic, Predicate<JSONObject> match, long seconds) throws InterruptedException {
        // nanoTime gives a monotonic deadline; with seconds = 0 the loop never runs and the method
        // fails at once.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        while (System.nanoTime() < deadline) {
            for (String[] message : received) {
                // Payloads that are not JSON objects are skipped, so the predicate only ever sees
                // parsed objects.
                if (message[0].equals(topic) && JSONUtil.isTypeJSONObject(message[1]) && match.test(JSONUtil.parseObj(message[1]))) {
                    return JSONUtil.parseObj(message[1]);
                }
            }
            TimeUnit.MILLISECONDS.sleep(100);
        }
        // AssertionError makes a timeout show up as a test failure.
        throw new AssertionError("no matching message on " + topic + " within " + seconds + " s");
    }

    /**
     * Sends an RPC command and returns the reply's response object.
     */
    public JSONObject rpc(int requestId, String bizId, String method, Object params) throws Exception {
        // The numeric id goes in the topic and the business id goes in the body. For example,
        // rpc(41, "b41", ...) publishes on devices/rpc/req/41, then waits up to 20 s for
        // devices/rpc/res/41 whose requestId is "b41".
        publish("devices/rpc/req/" + requestId, new JSONObject().set("requestId", bizId).set("method", method).set("params", params).toString());
        JSONObject reply = await("devices/rpc/res/" + requestId, res -> bizId.equals(res.getStr("requestId")), 20);
        // The reply's "response" field holds JSON as a string, so it is parsed a second time.
        return JSONUtil.parseObj(reply.getStr("response"));
    }

    public void close() throws MqttException {
        // The client disconnects before it is closed.
        client.disconnect();
        client.close();
    }
}
