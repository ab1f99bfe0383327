/*
 * Connects the service to an MQTT broker at startup and keeps the connected client in the shared
 * MqttServiceContext. init runs the connect on a pool thread and waits at most the connection
 * timeout. On success it subscribes the context's receive handlers and queues a shared-attributes
 * request. After that it starts a sender and a send monitor on the same pool, and both share one
 * queue. destroy shuts the pool down and then disconnects the stored client, while cleanTbClient
 * and reInitMqttClient let callers drop the connection or rebuild it.
 */
package com.dortavel.ipcbutlercommon.mqttservice.impl;

import cn.hutool.core.util.StrUtil;

import com.dortavel.ipcbutlercommon.common.exception.InitException;
import com.dortavel.ipcbutlercommon.mqtt.MqttClient;
import com.dortavel.ipcbutlercommon.mqtt.MqttClientConfig;
import com.dortavel.ipcbutlercommon.mqtt.MqttConnectResult;
import com.dortavel.ipcbutlercommon.mqtt.MqttHandler;
import com.dortavel.ipcbutlercommon.mqttservice.config.PcCoreConfiguration;
import com.dortavel.ipcbutlercommon.mqttservice.context.MqttServiceContext;
import com.dortavel.ipcbutlercommon.mqttservice.entity.MessageFuturePair;
import com.dortavel.ipcbutlercommon.mqttservice.entity.MqttClientSecurityConfiguration;
import com.dortavel.ipcbutlercommon.mqttservice.entity.PcConnectionConfiguration;
import com.dortavel.ipcbutlercommon.mqttservice.entity.PcPersistenceConfiguration;
import com.dortavel.ipcbutlercommon.service.IFacilityRegisterInfoService;
import com.dortavel.ipcbutlercommon.vo.register.FacilityRegisterInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.io.Resources;

import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.util.concurrent.Future;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Component;

@Component
public class MqttServiceLauncher {

    private static final Logger log = LoggerFactory.getLogger(MqttServiceLauncher.class);
    /**
     * device rpc request topic
     */
    private static final String DEVICE_RPC_REQ_TOPIC     = "devices/rpc/req";
    /**
     * The trailing '+' is an MQTT single-level wildcard, so this matches exactly one further level
     * under the request topic, such as devices/rpc/req/7.
     */
    private static final String DEVICE_RPC_TOPIC         = DEVICE_RPC_REQ_TOPIC + "/+";
    /**
     * 订阅属性信息/获取属性信息
     */
    private static final String DEVICE_GET_ATTRIBUTES_REQUEST_TOPIC  = "devices/attrs/req/1";
    private static final String DEVICE_GET_ATTRIBUTES_RESPONSE_PLUS_TOPIC     = "devices/attrs/res/+";
    private static final String DEVICE_GET_ATTRIBUTES_RESPONSE_TOPIC = "devices/attrs/res/1";
    private static final String JKS = "JKS";
    /**
     * Both defaults are in milliseconds and are applied by initTimeouts only when the configured
     * value is 0.
     */
    private static final long DEFAULT_CONNECTION_TIMEOUT = 10000L;
    private static final long DEFAULT_POLLING_INTERVAL = 1000L;

    @Resource
    private ThreadPoolTaskExecutor initMqttServiceExecutor;

    @Autowired
    private PcCoreConfiguration configuration;

    private PcConnectionConfiguration connection;
    private PcPersistenceConfiguration persistence;
    @Autowired
    MqttServiceContext mqttServiceContext;
    @Autowired
    private NioEventLoopGroup nioEventLoopGroup;

    /**
     * Upper bound in bytes for one MQTT message, passed to setMaxBytesInMessage; it is 65536 when
     * the property is absent.
     */
    @Value("${core.mqtt.netty.max_payload_size:65536}")
    private Integer maxPayloadSize;

    @Resource
    private IFacilityRegisterInfoService facilityRegisterInfoService;

    @PostConstruct
    public void init() {
        // One unbounded queue is built per init call and passed to both the sender and the
        // monitor, so the monitor watches exactly the queue the sender uses.
        final BlockingQueue<MessageFuturePair> incomingQueue = new LinkedBlockingQueue<>();
        this.connection = this.configuration.getConnection();
        this.persistence = this.configuration.getPersistence();

        // This must finish before the task is submitted, because connectTbClient and the
        // subscription loop read the connection timeout it may fill in.
        this.initTimeouts();

        // The connect wait happens off the startup thread, so init returns at once. The sender and
        // monitor are submitted after initMqttClient returns or fails (logged), even when the
        // client did not connect, so a client set up later by reInitMqttClient is served.
        initMqttServiceExecutor.submit(() -> {
            try {
                initMqttClient();
            } catch (RuntimeException e) {
                log.error("init mqtt client failed.", e);
            }
            // 发送mqtt service
            initMqttSender(incomingQueue);
            // 发送消息监听器
            initMqttMessageSendMonitor(incomingQueue);
        });
    }

    private void initTimeouts() {
        // Zero counts as unset: a configured timeout of 0 becomes 10000 ms. Any non-zero value,
        // negative ones included, is kept unchanged, and the shared configuration object is
        // changed in place.
        if (this.connection.getConnectionTimeout() == 0) {
            this.connection.setConnectionTimeout(DEFAULT_CONNECTION_TIMEOUT);
        }
        if (this.persistence.getPollingInterval() == 0) {
            this.persistence.setPollingInterval(DEFAULT_POLLING_INTERVAL);
        }
    }

    /**
     * Creates the mqtt client, connects it and subscribes the receive handlers.
     */
    private void initMqttClient(){
        try {
            MqttClientConfig mqttClientConfig = getMqttClientConfig();
            // The default handler is given at creation, apart from the per-topic handlers
            // subscribed below.
            MqttClient tbClient = MqttClient.create(mqttClientConfig, mqttServiceContext.getMqttReceiveDefaultHandler());
            tbClient.setCallback(mqttServiceContext.getMqttClientStatusCallback());
            tbClient.setEventLoop(nioEventLoopGroup);
            // set up a client
            this.connectTbClient(tbClient);
            // connectTbClient can return without a live connection: when the key is empty, when
            // the wait times out, or when the broker rejects the connect. In those cases both
            // subscriptions and the shared-key request are skipped.
            if (tbClient.isConnected()) {
                long connTimeout = this.connection.getConnectionTimeout();
                final Map<String, MqttHandler> mqttReceiveHandlers = mqttServiceContext.getMqttReceiveHandlers();
                //先订阅mqtt回调topic，在发送sharedKeys
                for (Map.Entry<String, MqttHandler> handlerEntry : mqttReceiveHandlers.entrySet()) {
                    // Each subscription waits up to the connection timeout. The loop goes on
                    // whether or not that wait finished in time, so with n handlers the worst case
                    // is about n times the timeout.
                    tbClient.on(handlerEntry.getKey(), handlerEntry.getValue()).await(connTimeout, TimeUnit.MILLISECONDS);
                }
                sendSharedKeys();
            }
            // The client is stored even when it did not connect, so that a client always replaces
            // the previous one in the context unless an exception was thrown first.
            mqttServiceContext.setMqttClient(tbClient);
        } catch (InterruptedException e) {
            log.error("InterruptedException", e);
            // This restores the interrupt flag for the pool thread. The client is not stored on
            // this path.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            log.error("ExecutionException.", e);
            // The failure is wrapped as a RuntimeException. init's task logs it, while a
            // reInitMqttClient caller receives it.
            throw new InitException(e.getMessage());
        }
    }

    private void sendSharedKeys(){
        // If JSON building fails, this empty array is what gets persisted as the request body.
        byte[] msgData = new byte[0];
        try {
            // This produces the body {"sharedKeys":"configuration"}.
            msgData = new ObjectMapper().writeValueAsString(new ObjectMapper().createObjectNode().put("sharedKeys", "configuration")).getBytes(StandardCharsets.UTF_8);
        } catch (JsonProcessingException e) {
            log.error("build json error.", e);
        }
        try {
            // The message is handed to the context's persistence with the next value of the shared
            // id sequence, rather than published straight through the client. Send errors only
            // reach the logging callback.
            mqttServiceContext.persistMessage(DEVICE_GET_ATTRIBUTES_REQUEST_TOPIC, mqttServiceContext.getMsgIdSeq().incrementAndGet(), msgData, null, error -> {
                log.warn("Error getiing attributes",error);
            });
        } catch (IOException e) {
            log.error("send init message error.", e);
        }
    }

    private void connectTbClient(MqttClient tbClient) throws InterruptedException, ExecutionException {
        String username = tbClient.getClientConfig().getUsername();
        // A blank username from getMqttClientConfig triggers one more lookup of the secret key. If
        // the key is still empty, the method returns before connecting.
        if (StrUtil.isBlank(username)) {
            final String clientSecurityKey = getClientSecurityKey();
            if (StrUtil.isEmpty(clientSecurityKey)) {
                log.warn("the accessToken is empty, abandon this connection.");
                return;
            }
            tbClient.getClientConfig().setUsername(clientSecurityKey);
        }
        // Host and port come from the registration record on every call. A non-numeric port makes
        // Integer.parseInt throw, and that propagates out of initMqttClient.
        FacilityRegisterInfo facilityRegisterInfo = facilityRegisterInfoService.getFacilityRegisterInfo();
        log.info("mqtt connect to [{}:{}]", facilityRegisterInfo.getMqttAddrHost(), facilityRegisterInfo.getMqttAddrPort());
        Future<MqttConnectResult> connectResult = tbClient.connect(facilityRegisterInfo.getMqttAddrHost(), Integer.parseInt(facilityRegisterInfo.getMqttAddrPort()));
        // The listener only logs, whenever the future completes. Whether the client is kept
        // connected is decided by the blocking get below.
        connectResult.addListener(future -> {
            if (future.isSuccess()) {
                MqttConnectResult result = (MqttConnectResult) future.getNow();
                log.info("mqtt connect result code: [{}]", result.getReturnCode());
            }else {
                log.warn("Unable to connect to mqtt server!");
                if (future.cause() != null) {
                    log.error("mqtt connect failed!", future.cause());
                }
            }
        });
        // Waiting for the MQTT client to connect
        try {
            // This blocks for at most the connection timeout. A connect that fails with a cause
            // throws ExecutionException, which propagates to initMqttClient.
            MqttConnectResult mqttConnectResult = connectResult.get(this.connection.getConnectionTimeout(), TimeUnit.MILLISECONDS);
            // abandon this connection if not successful.
            if (!mqttConnectResult.isSuccess()) {
                log.error("Unable to sucess connect to mqtt server!");
                // A completed connect whose result reports failure is disconnected straight away.
                tbClient.disconnect();
            }
        } catch (TimeoutException e) {
            // A timeout is only logged. The caller then relies on isConnected to skip the
            // subscription step.
            log.error("Connection timed out after [{}] milliseconds, Unable to connect to mqtt server!", this.connection.getConnectionTimeout(), e);
        }
    }


    /**
     * The username is the registration secret key, or an empty string when no registration record
     * exists. No SSL context is set here.
     */
    private MqttClientConfig getMqttClientConfig() {
        MqttClientConfig mqttClientConfig = new MqttClientConfig();
        mqttClientConfig.setUsername(getClientSecurityKey());
        mqttClientConfig.setMaxBytesInMessage(maxPayloadSize);
        return mqttClientConfig;
    }


    /**
     * The access token chooses the mode. With a token and no truststore, the client is plain and
     * uses the token as username. With a token and a truststore, it uses one-way TLS and sets no
     * username. With no token, it uses two-way TLS. Any TLS setup error is rethrown as
     * InitException.
     */
    private MqttClientConfig buildMqttClientConfigByConfig() {
        MqttClientConfig clientConfig;

        if (!StringUtils.isEmpty(connection.getSecurity().getAccessToken())) {
            if (StringUtils.isEmpty(connection.getSecurity().getTruststore())) {
                clientConfig = new MqttClientConfig();
                clientConfig.setUsername(connection.getSecurity().getAccessToken());
            } else {
                try {
                    SslContext sslCtx = initOneWaySslContext(connection.getSecurity());
                    clientConfig = new MqttClientConfig(sslCtx);
                } catch (Exception e) {
                    log.error("One-way authentication failed.", e);
                    throw new InitException(e.getMessage());
                }
            }
        } else {
            try {
                SslContext sslCtx = initTwoWaySslContext(connection.getSecurity());
                clientConfig = new MqttClientConfig(sslCtx);
            } catch (Exception e) {
                log.error("Two-way authentication failed.", e);
                throw new InitException(e.getMessage());
            }
        }
        return clientConfig;
    }


    private SslContext initOneWaySslContext(MqttClientSecurityConfiguration security) throws Exception {
        // getResource throws if the truststore path is not on the classpath. Converting the URL to
        // a File requires the resource to be a file on disk, not an entry inside an archive.
        URL tsFileURL = Resources.getResource(security.getTruststore());
        File tsFile = new File(tsFileURL.toURI());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        KeyStore trustStore = KeyStore.getInstance(JKS);
        try (InputStream tsFileInputStream = new FileInputStream(tsFile)) {
            trustStore.load(tsFileInputStream, security.getTruststorePassword().toCharArray());
        }
        tmf.init(trustStore);
        return SslContextBuilder.forClient().trustManager(tmf).build();
    }


    /**
     * Both stores are read as JKS from classpath files. The keystore password is used twice: once
     * to open the store and once to unlock its private key.
     */
    private SslContext initTwoWaySslContext(MqttClientSecurityConfiguration security) throws Exception {
        URL ksFileURL = Resources.getResource(security.getKeystore());
        File ksFile = new File(ksFileURL.toURI());
        URL tsFileURL = Resources.getResource(security.getTruststore());
        File tsFile = new File(tsFileURL.toURI());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        KeyStore trustStore = KeyStore.getInstance(JKS);
        try (InputStream tsFileInputStream = new FileInputStream(tsFile)) {
            trustStore.load(tsFileInputStream, security.getTruststorePassword().toCharArray());
        }
        tmf.init(trustStore);
        KeyStore keyStore = KeyStore.getInstance(JKS);
        try (InputStream ksFileInputStream = new FileInputStream(ksFile)) {
            keyStore.load(ksFileInputStream, security.getKeystorePassword().toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, security.getKeystorePassword().toCharArray());
        return SslContextBuilder.forClient().keyManager(kmf).trustManager(tmf).build();
    }

    private String getClientSecurityKey() {
        FacilityRegisterInfo facilityRegisterInfo = facilityRegisterInfoService.getFacilityRegisterInfo();
        // This returns an empty string when no registration record exists, and whatever
        // getSecretKey holds otherwise, which may be null. Callers test it with StrUtil's blank
        // and empty checks, which treat null as empty.
        return Objects.nonNull(facilityRegisterInfo) ? facilityRegisterInfo.getSecretKey() : "";
    }

    private void initMqttSender(BlockingQueue<MessageFuturePair> incomingQueue) {
        // The sender gets both configuration objects, the receive handlers, the context and the
        // shared queue. This is called once per init, after the first connect attempt.
        initMqttServiceExecutor.submit(new MqttMessageSender(this.persistence, this.connection, mqttServiceContext.getMqttReceiveHandlers(), mqttServiceContext, incomingQueue));
    }

    private void initMqttMessageSendMonitor(BlockingQueue<MessageFuturePair> incomingQueue) {
        // The monitor gets the same queue and the configured warning threshold for the queue.
        initMqttServiceExecutor.submit(new MqttMessageSendMonitor(mqttServiceContext, incomingQueue, this.connection.getIncomingQueueWarningThreshold()));
    }

    /**
     * 销毁回收线程
     */
    @PreDestroy
    public void destroy() throws Exception {
        // The pool is destroyed first, so its tasks stop before the stored client is disconnected.
        initMqttServiceExecutor.destroy();
        MqttClient tbClient = mqttServiceContext.getMqttClient();
        if (Objects.nonNull(tbClient)) {
            tbClient.disconnect();
        }
    }
    public void cleanTbClient(){
        MqttClient tbClient = mqttServiceContext.getMqttClient();
        if (Objects.nonNull(tbClient)) {
            // Cached parameters are cleared before the disconnect. The client object stays in the
            // context until reInitMqttClient replaces it.
            tbClient.cleanCacheParam();
            tbClient.disconnect();
        }
    }

    public void reInitMqttClient(){
        // This runs on the caller's thread and blocks for up to the timeout per wait. It replaces
        // the context's client but does not start another sender or monitor. An InitException
        // reaches the caller instead of being logged.
        this.initMqttClient();
    }
}
