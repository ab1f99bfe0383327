/*
 * Wraps a synchronous Paho MQTT v5 client built from a PahoMqttClientConfig and a caller's
 * callback, which receives connection events and incoming messages. The constructor only creates
 * the client, and connect must be called before subscribe or publish. Both of those quietly do
 * nothing while the client is disconnected. Session state is held in memory only, so it does not
 * survive a restart. close disconnects, releases the client and clears the reference; after that,
 * isConnected reports false and disconnect does nothing.
 */
package com.dortavel.ipcbutlercommon.pahomqtt;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.paho.mqttv5.client.IMqttMessageListener;
import org.eclipse.paho.mqttv5.client.MqttCallback;
import org.eclipse.paho.mqttv5.client.MqttClient;
import org.eclipse.paho.mqttv5.client.MqttConnectionOptions;
import org.eclipse.paho.mqttv5.client.persist.MemoryPersistence;
import org.eclipse.paho.mqttv5.common.MqttException;
import org.eclipse.paho.mqttv5.common.MqttMessage;
import org.eclipse.paho.mqttv5.common.MqttSubscription;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PahoMqttClient {

    private static final Logger log = LoggerFactory.getLogger(PahoMqttClient.class);

    private PahoMqttClientConfig clientConfig;

    private MqttCallback callback;

    private MqttClient client;

    public PahoMqttClient(PahoMqttClientConfig clientConfig, MqttCallback callback) {
        this.clientConfig = clientConfig;
        this.callback = callback;
        this.client = buildClient();
    }

    private MqttClient buildClient() {
        try {
            // Returns null if Paho rejects the URL or client id; disconnect, isConnected and close
            // check for that null.
            MqttClient client = new MqttClient(buildBrokerUrl(), this.clientConfig.getClientId(), new MemoryPersistence());
            client.setCallback(callback);
            return client;
        } catch (MqttException e) {
            log.error("build paho mqtt client error.", e);
            return null;
        }
    }

    private String buildBrokerUrl() {
        return "tcp://" + this.clientConfig.getBroker() + ":" + this.clientConfig.getPort();
    }

    public void connect() throws MqttException {
        client.connect(buildConnectionOptions());
    }

    private MqttConnectionOptions buildConnectionOptions() {
        MqttConnectionOptions options = new MqttConnectionOptions();
        options.setUserName(clientConfig.getUsername());
        // A blank or null password leaves the option unset rather than sending empty bytes.
        if (StringUtils.isNotBlank(clientConfig.getPassword())) {
            options.setPassword(clientConfig.getPassword().getBytes(StandardCharsets.UTF_8));
        }
        options.setConnectionTimeout(clientConfig.getConnectTimeout());
        options.setKeepAliveInterval(clientConfig.getKeepAliveInterval());
        // MQTT 5 has no clean-session flag, so cleanSession drives clean start instead. A value of
        // false asks the broker to resume an earlier session for this client id.
        options.setCleanStart(clientConfig.isCleanSession());
        options.setAutomaticReconnect(clientConfig.isReconnect());
        // The broker publishes this will if the client drops without a proper disconnect, and it
        // is sent at the publish QoS.
        options.setWill(clientConfig.getWillTopic(), buildWillMqttMessage());

        return options;
    }

    private MqttMessage buildWillMqttMessage() {
        MqttMessage message = new MqttMessage(clientConfig.getWillMessage().getBytes());
        message.setQos(clientConfig.getPubQos());
        return message;
    }

    public void subscribe(String topic) throws MqttException {
        if (!client.isConnected()) {
            return;
        }
        client.subscribe(topic, clientConfig.getSubQos());
    }

    public void subscribe(String topic, IMqttMessageListener listener) throws MqttException {
        if (!client.isConnected()) {
            return;
        }

        // Builds parallel one-element arrays so that Paho pairs subscription i with listener i.
        // For a topic t this gives one subscription of t at subQos, with listener as its handler.
        String[] topicFilters = new String[]{topic};
        int[] qos = {clientConfig.getSubQos()};
        IMqttMessageListener[] messageListeners = {listener};
        MqttSubscription[] subscriptions = new MqttSubscription[topicFilters.length];
        for (int i = 0; i < topicFilters.length; i++) {
            subscriptions[i] = new MqttSubscription(topicFilters[i], qos[i]);
        }
        client.subscribe(subscriptions, messageListeners);
    }

    public void publish(String msg, String topic, boolean retained) throws MqttException {
        if (!client.isConnected()) {
            return;
        }
        // The payload is the UTF-8 bytes of msg, and retained asks the broker to keep it as the
        // topic's last message for later subscribers.
        MqttMessage message = new MqttMessage(msg.getBytes(StandardCharsets.UTF_8));
        message.setQos(clientConfig.getPubQos());
        message.setMutable(true);
        message.setRetained(retained);
        client.publish(topic, message);
    }

    public void disconnect() throws MqttException {
        if (Objects.isNull(client)) {
            return;
        }
        if (client.isConnected()) {
            log.info("disconnect mqtt client.");
            client.disconnect();
        }
    }

    public boolean isConnected() {
        if (Objects.isNull(client)) {
            return false;
        }
        return client.isConnected();
    }

    public void close() throws MqttException {
        try {
            // The finally block closes and drops the client even when disconnect throws, so its
            // resources are released either way.
            disconnect();
        } finally {
            if (Objects.nonNull(client)) {
                log.info("close mqtt client.");
                client.close();
            }
            client = null;
        }
    }

    public PahoMqttClientConfig getClientConfig() {
        return clientConfig;
    }

}
