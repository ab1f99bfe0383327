/*
 * Keeps one Paho MqttAsyncClient at a time in client, replacing it on every connect, and turns
 * Paho's listener callbacks into Netty promises made on executor(). Incoming messages pass through
 * PahoCallback, which drops oversized payloads and routes the rest by matching the topic against
 * the kept subscription filters, falling back to the default handler. connect must come before on
 * and publish, which fail at once without a connected client. reconnect reuses the address that
 * connect stored, and setCallback and setEventLoop affect only calls made after them.
 */
package com.dortavel.ipcbutlercommon.mqtt;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.EventLoopGroup;
import io.netty.handler.ssl.JdkSslContext;
import io.netty.util.concurrent.EventExecutor;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GlobalEventExecutor;
import io.netty.util.concurrent.Promise;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.paho.mqttv5.client.IMqttToken;
import org.eclipse.paho.mqttv5.client.MqttActionListener;
import org.eclipse.paho.mqttv5.client.MqttAsyncClient;
import org.eclipse.paho.mqttv5.client.MqttCallback;
import org.eclipse.paho.mqttv5.client.MqttConnectionOptions;
import org.eclipse.paho.mqttv5.client.MqttDisconnectResponse;
import org.eclipse.paho.mqttv5.client.persist.MemoryPersistence;
import org.eclipse.paho.mqttv5.common.MqttException;
import org.eclipse.paho.mqttv5.common.MqttMessage;
import org.eclipse.paho.mqttv5.common.packet.MqttProperties;
import org.eclipse.paho.mqttv5.common.util.MqttTopicValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MQTT client with a Netty-style surface (promises on the given event loop, payloads as ByteBuf)
 * that hands the protocol work to the Eclipse Paho MQTT v5 client. It keeps the broker address
 * and the subscribed handlers so that reconnect() can restore the session; cleanCacheParam()
 * forgets them.
 */
public final class MqttClient {

    private static final Logger log = LoggerFactory.getLogger(MqttClient.class);

    /**
     * Read on every connect for the client id, user name and TLS context, and on every message for
     * the size limit.
     */
    private final MqttClientConfig clientConfig;

    /**
     * Used when no kept filter matches an incoming topic; if it is null, such messages are skipped
     * by messageArrived.
     */
    private final MqttHandler defaultHandler;

    /**
     * topic filter -> handler
     */
    private final Map<String, MqttHandler> subscriptions = new ConcurrentHashMap<>();

    /**
     * Read from Paho and promise threads; while it is null, lost connections and reconnects are
     * reported to no one.
     */
    private MqttClientCallback callback;

    /**
     * Null until setEventLoop is called; promises are then made on GlobalEventExecutor.
     */
    private EventLoopGroup eventLoop;

    /**
     * Replaced by connect; each method reads it once into a local, so a concurrent connect cannot
     * swap it in the middle of a call.
     */
    private volatile MqttAsyncClient client;

    /**
     * Null before the first connect and after cleanCacheParam, which makes reconnect fail.
     */
    private volatile String host;

    private volatile int port;

    private MqttClient(MqttClientConfig clientConfig, MqttHandler defaultHandler) {
        this.clientConfig = clientConfig;
        this.defaultHandler = defaultHandler;
    }

    /**
     * Messages on a topic with no handler of their own go to the default handler.
     */
    public static MqttClient create(MqttClientConfig config, MqttHandler defaultHandler) {
        return new MqttClient(config, defaultHandler);
    }

    /**
     * The promise always succeeds; its result tells whether the broker accepted the session.
     */
    public Future<MqttConnectResult> connect(String host, int port) {
        // Stored before anything can fail, so reconnect can retry the same address even when this
        // attempt fails.
        this.host = host;
        this.port = port;
        Promise<MqttConnectResult> promise = executor().newPromise();
        try {
            // Drops the previous client first; its PahoCallback then no longer matches client, so
            // its disconnect events are ignored.
            closeClient();
            MqttAsyncClient newClient = new MqttAsyncClient(
                    (clientConfig.getSslContext() == null ? "tcp://" : "ssl://") + host + ":" + port,
                    clientConfig.getClientId(), new MemoryPersistence());
            newClient.setCallback(new PahoCallback(newClient));
            // Set before the connect starts, so isConnected and disconnect see the new client
            // while the attempt runs.
            this.client = newClient;
            newClient.connect(connectionOptions(), null, new MqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    // Reason code 0 stands for an accepted session.
                    promise.trySuccess(new MqttConnectResult(true, 0));
                }

                @Override
                public void onFailure(IMqttToken token, Throwable cause) {
                    log.warn("mqtt connect to [{}:{}] failed: {}", host, port, cause.getMessage());
                    // A failure still completes the promise successfully; callers must check
                    // MqttConnectResult.isSuccess. The code is -1 when the cause is not an
                    // MqttException.
                    promise.trySuccess(new MqttConnectResult(false, reasonCode(cause)));
                }
            });
        } catch (MqttException e) {
            // Errors that Paho throws at once as MqttException end up in the same result form as
            // asynchronous failures.
            promise.trySuccess(new MqttConnectResult(false, e.getReasonCode()));
        }
        return promise;
    }

    /**
     * Connects again to the kept broker address; fails when cleanCacheParam forgot it.
     */
    public Future<MqttConnectResult> reconnect() {
        if (host == null) {
            return executor().newFailedFuture(new IllegalStateException("no broker address to reconnect to"));
        }
        Future<MqttConnectResult> future = connect(host, port);
        // onSuccessfulReconnect fires only when the broker accepted the session. It runs on the
        // promise's executor, and this listener subscribes nothing by itself.
        future.addListener(f -> {
            if (f.isSuccess() && ((MqttConnectResult) f.getNow()).isSuccess() && callback != null) {
                callback.onSuccessfulReconnect();
            }
        });
        return future;
    }

    public boolean isConnected() {
        MqttAsyncClient current = client;
        return current != null && current.isConnected();
    }

    /**
     * Subscribes the topic filter (QoS 1) and routes its messages to the handler. The handler is
     * kept, so subscribing it again after a reconnect needs only this call.
     */
    public Future<Void> on(String topic, MqttHandler handler) {
        // Stored before the connection check, so even a call that fails here routes later messages
        // on matching topics to this handler.
        subscriptions.put(topic, handler);
        Promise<Void> promise = executor().newPromise();
        MqttAsyncClient current = client;
        if (current == null || !current.isConnected()) {
            return promise.setFailure(new IllegalStateException("mqtt client is not connected"));
        }
        try {
            // The listener completes the promise once Paho reports the broker's answer to the
            // subscribe.
            current.subscribe(topic, 1, null, listener(promise));
        } catch (MqttException e) {
            promise.tryFailure(e);
        }
        return promise;
    }

    /**
     * The future completes when the broker has the message (PUBACK for QoS 1).
     */
    public Future<Void> publish(String topic, ByteBuf payload, int qos) {
        Promise<Void> promise = executor().newPromise();
        MqttAsyncClient current = client;
        if (current == null || !current.isConnected()) {
            return promise.setFailure(new IllegalStateException("mqtt client is not connected"));
        }
        try {
            // getBytes copies the readable bytes into an array; retained is false, so the broker
            // does not store the message for later subscribers.
            current.publish(topic, ByteBufUtil.getBytes(payload), qos, false, null, listener(promise));
        } catch (MqttException | RuntimeException e) {
            promise.tryFailure(e);
        }
        return promise;
    }

    /**
     * Runs on the event loop, so it may be called from a message handler.
     */
    public void disconnect() {
        MqttAsyncClient current = client;
        if (current == null) {
            return;
        }
        // The client is captured before scheduling, so a connect issued before this task runs
        // cannot make it disconnect the newer client.
        executor().execute(() -> {
            try {
                if (current.isConnected()) {
                    current.disconnect();
                }
            } catch (MqttException e) {
                log.warn("mqtt disconnect error: {}", e.getMessage());
            }
        });
    }

    /**
     * Forgets the broker address and the subscriptions kept for reconnecting.
     */
    public void cleanCacheParam() {
        // Neither disconnects nor closes the current client. Afterward reconnect fails, and
        // messages that no filter matches any more go to the default handler.
        this.host = null;
        this.subscriptions.clear();
    }

    public MqttClientConfig getClientConfig() {
        return clientConfig;
    }

    public void setCallback(MqttClientCallback callback) {
        this.callback = callback;
    }

    public void setEventLoop(EventLoopGroup eventLoop) {
        this.eventLoop = eventLoop;
    }

    private EventExecutor executor() {
        // next() may pick a different executor on each call, so the promises of one client need
        // not share a thread.
        return eventLoop == null ? GlobalEventExecutor.INSTANCE : eventLoop.next();
    }

    private MqttConnectionOptions connectionOptions() {
        MqttConnectionOptions options = new MqttConnectionOptions();
        options.setUserName(clientConfig.getUsername());
        // Each connect starts a fresh broker session, which is why the kept handlers must be
        // subscribed again after reconnect.
        options.setCleanStart(true);
        // Paho never reconnects by itself; recovery goes through connect or reconnect, for example
        // from MqttMessageSender.
        options.setAutomaticReconnect(false);
        // Only a JdkSslContext supplies a socket factory here; other SslContext kinds set none.
        if (clientConfig.getSslContext() instanceof JdkSslContext) {
            options.setSocketFactory(((JdkSslContext) clientConfig.getSslContext()).context().getSocketFactory());
        }
        return options;
    }

    private void closeClient() {
        MqttAsyncClient old = client;
        client = null;
        // close(true) forces the close, and it runs only for a client that is no longer connected.
        if (old != null && !old.isConnected()) {
            try {
                old.close(true);
            } catch (MqttException e) {
                log.debug("close old mqtt client: {}", e.getMessage());
            }
        }
    }

    private static int reasonCode(Throwable cause) {
        // -1 marks a failure that carries no MQTT reason code.
        return cause instanceof MqttException ? ((MqttException) cause).getReasonCode() : -1;
    }

    /**
     * Shared by subscribe and publish: the promise takes the outcome of the Paho token, with no
     * result value.
     */
    private static MqttActionListener listener(Promise<Void> promise) {
        return new MqttActionListener() {
            @Override
            public void onSuccess(IMqttToken token) {
                promise.trySuccess(null);
            }

            @Override
            public void onFailure(IMqttToken token, Throwable cause) {
                promise.tryFailure(cause);
            }
        };
    }

    private MqttHandler handlerFor(String topic) {
        // Takes the first matching filter in ConcurrentHashMap iteration order, which is not
        // insertion order. With filters a/# and a/b both kept, a message on a/b may go to either
        // handler.
        return subscriptions.entrySet().stream()
                .filter(entry -> MqttTopicValidator.isMatched(entry.getKey(), topic))
                .map(Map.Entry::getValue)
                .findFirst().orElse(defaultHandler);
    }

    private class PahoCallback implements MqttCallback {

        /**
         * The client this callback was made for; it is compared with the current client so that
         * events from replaced clients are ignored.
         */
        private final MqttAsyncClient owner;

        PahoCallback(MqttAsyncClient owner) {
            this.owner = owner;
        }

        @Override
        public void disconnected(MqttDisconnectResponse response) {
            // Without the owner check, a client dropped by connect would report a lost connection
            // that belongs to the new one.
            if (owner == client && callback != null) {
                callback.connectionLost(response.getException());
            }
        }

        @Override
        public void mqttErrorOccurred(MqttException exception) {
            log.warn("mqtt error: {}", exception.getMessage());
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) {
            byte[] payload = message.getPayload();
            // The limit is inclusive: with the default 65536, a 65536-byte payload passes and a
            // 65537-byte payload is logged and dropped.
            if (payload.length > clientConfig.getMaxBytesInMessage()) {
                log.warn("drop message of {} bytes on [{}], max is {}", payload.length, topic, clientConfig.getMaxBytesInMessage());
                return;
            }
            MqttHandler handler = handlerFor(topic);
            try {
                if (handler != null) {
                    // wrappedBuffer shares the payload array instead of copying it.
                    handler.onMessage(topic, Unpooled.wrappedBuffer(payload));
                }
            } catch (Exception e) {
                // thrown on, the exception would end the Paho session
                log.error("handle message on [{}] error.", topic, e);
            }
        }

        /**
         * Publish completion is reported through the action listener passed in publish, so this
         * method stays empty.
         */
        @Override
        public void deliveryComplete(IMqttToken token) {
        }

        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
        }

        @Override
        public void authPacketArrived(int reasonCode, MqttProperties properties) {
        }
    }
}
