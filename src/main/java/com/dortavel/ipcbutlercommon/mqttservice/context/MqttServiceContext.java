/*
 * Holds the shared state of the MQTT client side. This covers outbound messages waiting to be
 * sent, messages set aside for resending, and the success/failure callbacks and delivery future of
 * each message, all keyed by a random UUID. persistMessage registers the callbacks and future
 * before it queues the message. getPersistentMessages and getResendMessages each drain one queue,
 * saveForResend fills the resend queue, and resolveFutureSuccess or resolveFutureFailed complete
 * the future for an id. The class also maps subscription topic filters to the injected handlers
 * and carries the client instance and a message-id counter.
 */
package com.dortavel.ipcbutlercommon.mqttservice.context;

import cn.hutool.core.map.MapUtil;

import com.dortavel.ipcbutlercommon.mqtt.MqttClient;
import com.dortavel.ipcbutlercommon.mqtt.MqttClientCallback;
import com.dortavel.ipcbutlercommon.mqtt.MqttHandler;
import com.dortavel.ipcbutlercommon.mqttservice.config.PcCoreConfiguration;
import com.dortavel.ipcbutlercommon.mqttservice.entity.MqttCallbackWrapper;
import com.dortavel.ipcbutlercommon.mqttservice.entity.MqttDeliveryFuture;
import com.dortavel.ipcbutlercommon.mqttservice.entity.MqttPersistentMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MqttServiceContext {
    private static final Logger log = LoggerFactory.getLogger(MqttServiceContext.class);

    /**
     * Starts null and is set only through setMqttClient; nothing in this class creates the client.
     */
    private MqttClient mqttClient;

    /**
     * The three handler fields share one type; when several MqttHandler beans exist, Spring
     * matches each field to the bean whose name equals the field name.
     */
    @Autowired
    private MqttHandler mqttReceiveDefaultHandler;

    @Autowired
    private MqttHandler mqttReceiveSystemHandler;
    @Autowired
    private MqttHandler mqttReceiveServiceHandler;

    /**
     * Filled lazily by getMqttReceiveHandlers; keys are MQTT topic filters and values are the
     * handlers for messages on them.
     */
    private Map<String, MqttHandler> mqttReceiveHandlers = new ConcurrentHashMap<>();

    @Autowired
    private MqttClientCallback mqttClientStatusCallback;

    @Autowired
    private PcCoreConfiguration configuration;

    /**
     * Messages created by persistMessage that are waiting for delivery; a ConcurrentLinkedDeque
     * has no capacity limit of its own.
     */
    private ConcurrentLinkedDeque<MqttPersistentMessage> sendBuffer;
    /**
     * Holds messages passed to saveForResend until getResendMessages drains them.
     */
    private ConcurrentLinkedDeque<MqttPersistentMessage> resendBuffer;

    /**
     * Both maps are keyed by the UUID from persistMessage; callbacks are removed only by
     * resolveFutureSuccess, futures by either resolve method or by deleteMqttDeliveryFuture.
     */
    private ConcurrentMap<UUID, MqttCallbackWrapper> callbacks;
    private Map<UUID, MqttDeliveryFuture> futures;
    /**
     * Starts at 0 and is never incremented in this class; callers reach it through getMsgIdSeq.
     */
    private final AtomicInteger msgIdSeq = new AtomicInteger();


    // 产测阶段设备端->邻端订阅的topic【邻端->以产测模式向设备端以service/system模式下发】
    public final static String DEVICES_ATTRS = "devices/attrs";
    /**
     * The + is the MQTT single-level wildcard, so this matches devices/rpc/req/ followed by
     * exactly one level, such as devices/rpc/req/42.
     */
    public final static String DEVICES_RPC_REQ = "devices/rpc/req/+";

    // 量产阶段设备端->邻端订阅的topic【邻端->以产测模式向设备端以service/system模式下发】
    public final static String SYSTEM_DOWN_TOPIC = "/+/+/+/+/system/down";
    /**
     * The leading slash makes an empty first level, so /a/b/c/d/service/down matches while
     * a/b/c/d/service/down does not.
     */
    public final static String SERVICE_DOWN_TOPIC = "/+/+/+/+/service/down";

    /**
     * Runs after injection; the buffers and maps are null until then, so no other method may be
     * called earlier.
     */
    @PostConstruct
    public void init() {
        this.callbacks = new ConcurrentHashMap<>();
        this.futures = new ConcurrentHashMap<>();
        this.sendBuffer = new ConcurrentLinkedDeque<>();
        this.resendBuffer = new ConcurrentLinkedDeque<>();
    }


    public MqttDeliveryFuture persistMessage(
            String topic,
            int msgId,
            byte[] payload,
            Consumer<Void> onSuccess,
            Consumer<Throwable> onFailure
    ) throws IOException {
        // The random UUID keys the callbacks and the future; msgId is only carried inside the
        // message.
        MqttPersistentMessage message = MqttPersistentMessage.builder()
                .id(UUID.randomUUID())
                .topic(topic)
                .messageId(msgId)
                .payload(payload)
                .build();

        MqttDeliveryFuture future = new MqttDeliveryFuture();

        callbacks.put(message.getId(), new MqttCallbackWrapper(onSuccess, onFailure));

        futures.put(message.getId(), future);

        // Buffered last, so a sender that delivers it at once finds its callbacks and future.
        addMessageToBuffer(message);

        return future;
    }

    private void addMessageToBuffer(MqttPersistentMessage message) throws IOException {
        // Reaching the configured size only logs; the message is added regardless, so the queue
        // can grow past bufferSize.
        if (sendBuffer.size() >= this.configuration.getPersistence().getBufferSize()) {
            log.info("Send message too long gt bufferSize [{}]", sendBuffer.size());
        }
        sendBuffer.add(message);
    }

    public List<MqttPersistentMessage> getPersistentMessages() throws IOException {
        return getMqttPersistentMessages(this.sendBuffer);
    }


    public List<MqttPersistentMessage> getResendMessages() throws IOException {
        return getMqttPersistentMessages(this.resendBuffer);
    }

    /**
     * Takes every buffered message out of the buffer; an empty buffer gives an empty list. A message
     * added meanwhile is either taken or stays for the next call.
     */
    private List<MqttPersistentMessage> getMqttPersistentMessages(ConcurrentLinkedDeque<MqttPersistentMessage> buffer) throws IOException {
        List<MqttPersistentMessage> messages = new ArrayList<>();
        for (MqttPersistentMessage message = buffer.poll(); message != null; message = buffer.poll()) {
            messages.add(message);
        }
        return messages;
    }

    /**
     * An unknown or already resolved id finds no future, so nothing is completed; any callback
     * pair is still removed.
     */
    public void resolveFutureSuccess(UUID id) {
        callbacks.remove(id);
        MqttDeliveryFuture future = futures.remove(id);
        if (future != null) {
            future.complete(Boolean.TRUE);
        }
    }

    /**
     * Only the future is removed here; the callback pair for the id stays registered, so
     * getFailureCallback can still return it.
     */
    public void resolveFutureFailed(UUID id, Throwable e) {
        MqttDeliveryFuture future = futures.remove(id);
        if (future != null) {
            future.completeExceptionally(e);
        }
    }

    public Optional<MqttDeliveryFuture> getMqttDeliveryFuture(UUID id) {
        return Optional.ofNullable(futures.get(id));
    }

    /**
     * True only when a pending future existed; that future is dropped without being completed.
     */
    public boolean deleteMqttDeliveryFuture(UUID id) {
        return futures.remove(id) != null;
    }

    /**
     * Empty both when no pair is registered for the id and when the pair holds a null success
     * callback.
     */
    public Optional<Consumer<Void>> getSuccessCallback(UUID id) {
        MqttCallbackWrapper mqttCallbackWrapper = callbacks.get(id);
        if (mqttCallbackWrapper == null) {
            return Optional.empty();
        } else {
            return Optional.ofNullable(mqttCallbackWrapper.getSuccessCallback());
        }
    }

    public Optional<Consumer<Throwable>> getFailureCallback(UUID id) {
        MqttCallbackWrapper mqttCallbackWrapper = callbacks.get(id);
        if (mqttCallbackWrapper == null) {
            return Optional.empty();
        } else {
            return Optional.ofNullable(mqttCallbackWrapper.getFailureCallback());
        }
    }

    /**
     * Adds the messages in list order, each going through the same size check.
     */
    public void saveForResend(List<MqttPersistentMessage> messages) throws IOException {
        for (MqttPersistentMessage message : messages) {
            saveForResend(message);
        }
    }

    public void saveForResend(MqttPersistentMessage message) throws IOException {
        // As in addMessageToBuffer, an oversized queue is only logged, here at warn level, and the
        // message is still kept.
        if (this.resendBuffer.size() >= this.configuration.getPersistence().getBufferSize()) {
            log.warn("Resend message too long gt bufferSize [{}]", resendBuffer.size());
        }
        this.resendBuffer.add(message);
    }

    public Map<String, MqttHandler> getMqttReceiveHandlers() {
        // On the first call the map is empty and four filters are registered, two of them to the
        // default handler; later calls return that same live map rather than a copy.
        if (MapUtil.isNotEmpty(this.mqttReceiveHandlers)) {
            return this.mqttReceiveHandlers;
        }
        else {
            //需要订阅的topic加入到map中
            // 底盘心跳,rpc
            mqttReceiveHandlers.put(DEVICES_ATTRS, mqttReceiveDefaultHandler);
            mqttReceiveHandlers.put(DEVICES_RPC_REQ,mqttReceiveDefaultHandler);
            // 产测system指令下发topic
            mqttReceiveHandlers.put(SYSTEM_DOWN_TOPIC,mqttReceiveSystemHandler);
            mqttReceiveHandlers.put(SERVICE_DOWN_TOPIC,mqttReceiveServiceHandler);
            return mqttReceiveHandlers;
        }
    }


    public MqttClient getMqttClient() {
        return this.mqttClient;
    }

    public void setMqttClient(final MqttClient mqttClient) {
        this.mqttClient = mqttClient;
    }

    public MqttHandler getMqttReceiveDefaultHandler() {
        return this.mqttReceiveDefaultHandler;
    }

    public void setMqttReceiveDefaultHandler(final MqttHandler mqttReceiveDefaultHandler) {
        this.mqttReceiveDefaultHandler = mqttReceiveDefaultHandler;
    }


    public MqttClientCallback getMqttClientStatusCallback() {
        return this.mqttClientStatusCallback;
    }

    public AtomicInteger getMsgIdSeq() {
        return this.msgIdSeq;
    }
}
