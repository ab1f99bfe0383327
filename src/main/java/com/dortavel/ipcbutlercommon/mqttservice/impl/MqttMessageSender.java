/*
 * Polls MqttServiceContext on a fixed interval and publishes every buffered message, and the
 * returned future goes with it into incomingQueue for MqttMessageSendMonitor. When the client is
 * down, each round first calls reconnect, which waits for the broker and then subscribes every
 * entry of mqttReceiveHandlers again, because each connect starts a fresh session. A failed
 * reconnect just ends the round, so retries are spaced by the polling interval. The loop runs
 * until its thread is interrupted.
 */
package com.dortavel.ipcbutlercommon.mqttservice.impl;

import com.dortavel.ipcbutlercommon.mqtt.MqttClient;
import com.dortavel.ipcbutlercommon.mqtt.MqttConnectResult;
import com.dortavel.ipcbutlercommon.mqtt.MqttHandler;
import com.dortavel.ipcbutlercommon.mqttservice.context.MqttServiceContext;
import com.dortavel.ipcbutlercommon.mqttservice.entity.MessageFuturePair;
import com.dortavel.ipcbutlercommon.mqttservice.entity.MqttPersistentMessage;
import com.dortavel.ipcbutlercommon.mqttservice.entity.PcConnectionConfiguration;
import com.dortavel.ipcbutlercommon.mqttservice.entity.PcPersistenceConfiguration;

import io.netty.buffer.Unpooled;
import io.netty.util.concurrent.Future;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Publishes what MqttServiceContext buffers (resend buffer first) at QoS 1 and hands each publish
 * with its message to the send monitor. While the client is not connected nothing is taken from
 * the buffers; the sender reconnects and subscribes the handler map again.
 */
public class MqttMessageSender implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(MqttMessageSender.class);

    /**
     * Every publish asks for a PUBACK, so the future completes only once the broker has the
     * message.
     */
    private static final int QOS_AT_LEAST_ONCE = 1;

    private final PcPersistenceConfiguration persistence;

    private final PcConnectionConfiguration connection;

    private final Map<String, MqttHandler> mqttReceiveHandlers;

    private final MqttServiceContext mqttServiceContext;

    private final BlockingQueue<MessageFuturePair> incomingQueue;

    public MqttMessageSender(PcPersistenceConfiguration persistence, PcConnectionConfiguration connection,
                             Map<String, MqttHandler> mqttReceiveHandlers, MqttServiceContext mqttServiceContext,
                             BlockingQueue<MessageFuturePair> incomingQueue) {
        this.persistence = persistence;
        this.connection = connection;
        this.mqttReceiveHandlers = mqttReceiveHandlers;
        this.mqttServiceContext = mqttServiceContext;
        this.incomingQueue = incomingQueue;
    }

    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                MqttClient client = mqttServiceContext.getMqttClient();
                // With no client the round only sleeps; isConnected comes first, so reconnect is
                // tried only when the connection is down.
                if (client != null && (client.isConnected() || reconnect(client))) {
                    // Resend messages go into the list first, so earlier failures are published
                    // before new messages in the same round.
                    List<MqttPersistentMessage> messages = new ArrayList<>(mqttServiceContext.getResendMessages());
                    messages.addAll(mqttServiceContext.getPersistentMessages());
                    for (MqttPersistentMessage message : messages) {
                        Future<Void> future = client.publish(message.getTopic(), Unpooled.wrappedBuffer(message.getPayload()), QOS_AT_LEAST_ONCE);
                        // put waits for room if the queue has a capacity bound, so a slow monitor
                        // also slows publishing.
                        incomingQueue.put(new MessageFuturePair(future, message));
                    }
                }
                // Sleeps after every round, including one whose reconnect failed: with a 5000 ms
                // timeout and a 1000 ms interval, a broker that never answers is retried about
                // every 6000 ms.
                TimeUnit.MILLISECONDS.sleep(persistence.getPollingInterval());
            } catch (InterruptedException e) {
                // Restores the interrupt flag, so the while condition ends the loop.
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                log.error("mqtt message sender error.", e);
            }
        }
    }

    private boolean reconnect(MqttClient client) throws InterruptedException {
        Future<MqttConnectResult> result = client.reconnect();
        // Gives up on a timeout, on a failed future (for example when cleanCacheParam forgot the
        // address) or when the broker rejected the session.
        if (!result.await(connection.getConnectionTimeout(), TimeUnit.MILLISECONDS)
                || !result.isSuccess() || !result.getNow().isSuccess()) {
            return false;
        }
        log.info("mqtt reconnected, subscribe {} topics again.", mqttReceiveHandlers.size());
        for (Map.Entry<String, MqttHandler> handlerEntry : mqttReceiveHandlers.entrySet()) {
            // Each subscribe waits up to the connection timeout, and a failed or timed-out
            // subscribe does not stop the others. With 3 topics and 5000 ms this can take up to 15
            // s.
            client.on(handlerEntry.getKey(), handlerEntry.getValue()).await(connection.getConnectionTimeout(), TimeUnit.MILLISECONDS);
        }
        // A connection that dropped during resubscription skips this round's publishing.
        return client.isConnected();
    }
}
