/*
 * Runs the device side of an MQTT link. It publishes attribute, event, registration, remote-ops
 * and RPC-response messages through MqttServiceContext.persistMessage, and it routes downlink
 * messages to handlers by topic. onDefaultMessage hands each arrived message to callbackExecutor.
 * RPC requests are first written as software, hardware or port control rows by terminalControl,
 * then passed to a RpcCommandHandler chosen from the map built in init. Registration, cancellation
 * and remote-ops downlinks are checked against a salted SHA-256 sign built from the device's
 * stored secret, and they drive the stored registration state or start and stop a tunnel command.
 * Every publish takes its id from the shared msgIdSeq counter.
 */
package com.dortavel.ipcbutlercommon.mqttservice.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.lang.UUID;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.dortavel.ipcbutlercommon.common.CommandExecutionUtil;
import com.dortavel.ipcbutlercommon.common.SaltedSHA256Util;
import com.dortavel.ipcbutlercommon.common.result.MqttTransportVerifyResult;
import com.dortavel.ipcbutlercommon.context.ApplicationContext;
import com.dortavel.ipcbutlercommon.entity.FacilityRemoteParams;
import com.dortavel.ipcbutlercommon.entity.HardwareStrategy;
import com.dortavel.ipcbutlercommon.entity.PortControl;
import com.dortavel.ipcbutlercommon.entity.SoftwareTemplate;
import com.dortavel.ipcbutlercommon.entity.enums.FacilityRegisterStatus;
import com.dortavel.ipcbutlercommon.entity.enums.FacilityRemoteStatus;
import com.dortavel.ipcbutlercommon.incident.entity.NetPortControllerDto;
import com.dortavel.ipcbutlercommon.incident.entity.enums.RemoteRpcTask;
import com.dortavel.ipcbutlercommon.incident.handle.RpcCommandHandler;
import com.dortavel.ipcbutlercommon.mqttservice.MqttService;
import com.dortavel.ipcbutlercommon.mqttservice.context.MqttServiceContext;
import com.dortavel.ipcbutlercommon.mqttservice.entity.MqttDeliveryFuture;
import com.dortavel.ipcbutlercommon.mqttservice.entity.MqttStandardMessage;
import com.dortavel.ipcbutlercommon.mqttservice.entity.MqttTransportParams;
import com.dortavel.ipcbutlercommon.mqttservice.entity.RpcCommandResponse;
import com.dortavel.ipcbutlercommon.mqttservice.entity.data.AttributesUpdateListener;
import com.dortavel.ipcbutlercommon.mqttservice.entity.data.AttributesUpdateSubscription;
import com.dortavel.ipcbutlercommon.mqttservice.entity.data.KvEntry;
import com.dortavel.ipcbutlercommon.mqttservice.entity.data.MqttRpcDataMessage;
import com.dortavel.ipcbutlercommon.mqttservice.entity.heartbeat.FacilityHeartbeatStatus;
import com.dortavel.ipcbutlercommon.mqttservice.utils.JsonTools;
import com.dortavel.ipcbutlercommon.service.IFacilityRegisterInfoService;
import com.dortavel.ipcbutlercommon.service.IHardwareStrategyService;
import com.dortavel.ipcbutlercommon.service.IImportService;
import com.dortavel.ipcbutlercommon.service.IPortControlService;
import com.dortavel.ipcbutlercommon.service.ISoftwareTemplateService;
import com.dortavel.ipcbutlercommon.vo.register.FacilityRegisterInfo;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * MQTT 消息发送、接收、反馈、回复等能力实现
 */
@Component
public class MqttServiceImpl implements MqttService {

    private static final Logger log = LoggerFactory.getLogger(MqttServiceImpl.class);

    // 上行-属性上报
    private static final String DEVICE_TELEMETRY_TOPIC = "devices/telemetry";
    private static final String DEVICE_ATTRIBUTES_TOPIC = "devices/attrs";
    private static final String DEVICE_RPC_REQ_TOPIC = "devices/rpc/req";
    private static final String DEVICE_RPC_RES_TOPIC = "devices/rpc/res";
    /**
     * The trailing "+" is the MQTT single-level wildcard, so a subscription on this topic covers
     * every request id, such as "devices/rpc/req/42".
     */
    private static final String DEVICE_RPC_TOPIC = "devices/rpc/req/+";
    private static final String DEVICE_EVENT_TOPIC = "devices/event";
    private static final String DEVICE_GET_ATTRIBUTES_REQUEST_TOPIC = "devices/attrs/req/1";
    private static final String DEVICE_GET_ATTRIBUTES_RESPONSE_PLUS_TOPIC = "devices/attrs/res/+";
    private static final String DEVICE_GET_ATTRIBUTES_RESPONSE_TOPIC = "devices/attrs/res/1";

    /**
     * onDefaultMessage tests these two with endsWith, so a topic with any tenant, customer,
     * product and device prefix, such as "/7/default/3/F01/system/down", is routed by its suffix
     * alone.
     */
    public static final String DEVICE_SYSTEM_DOWN_TOPIC = "/system/down";
    public static final String DEVICE_SERVICE_DOWN_TOPIC = "/service/down";

    /**
     * Running total of KvEntry items in uploads whose delivery succeeded, raised from the success
     * callbacks passed to persistMessage. AtomicLong lets concurrent callbacks add to it without a
     * lock.
     */
    private final AtomicLong attributesCount = new AtomicLong();

    /**
     * Concurrent set read by onAttributesUpdate, which keeps only the subscriptions whose
     * matches(deviceName) is true and calls their listeners.
     */
    private final Set<AttributesUpdateSubscription> attributeUpdateSubs = ConcurrentHashMap.newKeySet();

    private final String REQUEST_ID_PATTERN = "(?<requestId>\\d+)";

    /**
     * The named group captures the trailing digits of an RPC request topic, so
     * "devices/rpc/req/17" yields requestId 17; onRpcCommand reads the group by name.
     */
    private final String DEVICE_RPC_REQUEST_TOPIC_PATTERN = "devices/rpc/req/(?<requestId>\\d+)";
    private final Pattern DEVICE_RPC_REQUEST_PATTERN = Pattern.compile(DEVICE_RPC_REQUEST_TOPIC_PATTERN);

    /**
     * Matches any whitespace or any one of ; & | < > ` $ " ' ^ % ( ) !. containsShellMetaChars
     * applies it to every remote parameter before those values are spliced into the tunnel command
     * line.
     */
    private static final Pattern SHELL_META_CHARS_PATTERN = Pattern.compile("[\\s;&|<>`$\"'^%()!]");

    // 上行-设备激活
    private static final String DEVICE_REGISTER_TOPIC = "system/up";

    // 上行-服务消息上行
    public static final String DEVICE_SERVICE_UP_TOPIC = "service/up";

    // 上行-设备属性
    private static final String DEVICE_ATTRIBUTES_UPLOAD_TOPIC = "attributes/up";

    //MQTT上行公共前缀
    private static final String COMMON_SEPARATOR = "/";

    /**
     * Source of the shared message id sequence and of the persistMessage call that publishes every
     * outgoing message in this class.
     */
    @Autowired
    private MqttServiceContext mqttServiceContext;

    /**
     * Used only by terminalControl to insert, update or close software template rows keyed by the
     * business request id.
     */
    @Resource
    private ISoftwareTemplateService softwareTemplateService;
    @Resource
    private IHardwareStrategyService hardwareStrategyService;
    @Resource
    private IPortControlService portControlService;


    // CachedThreadPool的底层代码如下 return new ThreadPoolExecutor(0,Integer.MAX_VALUE,60L,TimeUnit.SECONDS,new SynchronousQueue<Runnable>());
    // 初始是零个线程，可以创建最大线程数是int的最大值，空闲的线程在60s后会自动销毁,使用该对象就是来一个任务就创建一个线程去执行，
    // 如果这时有很多任务，那就会开起很多线程，会大大增加线程上下文切换的处理器资源开销，因此该对象不适合大量的请求任务
    private ExecutorService callbackExecutor = Executors.newCachedThreadPool();

    /**
     * 以下这些都是map中的value
     */
    private Map<RemoteRpcTask, RpcCommandHandler> rpcCommandHandlers;
    /**
     * * RpcTask=blackStart 操作事件
     */
    @Resource
    @Qualifier("blackWhiteListStartHandler")
    private RpcCommandHandler blackWhiteListStartHandler;
    @Resource
    @Qualifier("endpointMonitorStartHandler")
    private RpcCommandHandler endpointMonitorStartHandler;
    @Resource
    @Qualifier("hardwareControlStartHandler")
    private RpcCommandHandler hardwareControlStartHandler;
    @Resource
    @Qualifier("blackWhiteListStopHandler")
    private RpcCommandHandler blackWhiteListStopHandler;
    @Resource
    @Qualifier("hardwareControlStopHandler")
    private RpcCommandHandler hardwareControlStopHandler;
    @Resource
    @Qualifier("portControlStopHandler")
    private RpcCommandHandler portControlStopHandler;
    /**
     * * RpcTask=commonRemoteTask 操作事件
     */
    @Resource
    @Qualifier("rpcCommandDefaultHandler")
    private RpcCommandHandler rpcCommandDefaultHandler;

    @Resource
    @Qualifier("omTaskHandler")
    private RpcCommandHandler omTaskHandler;

    @Resource
    @Qualifier("remoteControlStartHandler")
    private RpcCommandHandler remoteControlStartHandler;

    @Resource
    @Qualifier("remoteControlStopHandler")
    private RpcCommandHandler remoteControlStopHandler;

    @Resource
    @Qualifier("antivirusStartHandler")
    private RpcCommandHandler antivirusStartHandler;

    /**
     * Holds the device's single registration record. Its secret key signs and verifies downlinks,
     * and its tenant, customer, product and facility code build the uplink topic prefixes.
     */
    @Resource
    private IFacilityRegisterInfoService facilityRegisterInfoService;

    /**
     * Provides initData("cancelRegister") for tearing registration down, plus sendRegister and
     * sendAttributesSpecifications for re-registering and reporting after success.
     */
    @Resource
    private IImportService importService;

    /**
     * cleanTbClient is called on each path that drops registration: a failed register result, a
     * cancel, an overdue authorization, or more than 15 days without a normal heartbeat.
     */
    @Resource
    private MqttServiceLauncher mqttServiceLauncher;

    /**
     * Read from the property apq.clientVersion and sent back as clientVersion in the remote-start
     * reply built by generateMessage.
     */
    @Value("${apq.clientVersion}")
    private String clientVersion;

    @PostConstruct
    public void init() {
        //注册
        registerRpcCommandHandlers();
    }

    /**
     * Delegates publishing to the context and returns its delivery future. Any Throwable, checked
     * or not, is logged and rethrown as a RuntimeException, so callers see a single unchecked
     * failure type. A null success consumer is passed through unchanged by the RPC reply methods.
     */
    private MqttDeliveryFuture persistMessage(String topic, int messageId,
            byte[] payload, Consumer<Void> success,
            Consumer<Throwable> fail) {
        try {
            return mqttServiceContext.persistMessage(topic, messageId, payload, success, fail);
        } catch (Throwable e) {
            log.error(e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    /*=========================属性相关===================================*/

    @Override
    public MqttDeliveryFuture onDeviceAttributesUpdate(List<KvEntry> attributes) {
        // Takes the next value of the counter shared by every publish in this class, so this
        // message's id cannot repeat one taken by another method between increments.
        int msgId = mqttServiceContext.getMsgIdSeq().incrementAndGet();
        log.trace("[{}] Updating device attributes: {}", msgId, attributes);
        ObjectNode node = JsonTools.newNode();
        // Each KvEntry is written as one field of a single flat JSON object, which becomes the
        // payload bytes.
        attributes.forEach(kv -> JsonTools.putToNode(node, kv));
        // The entry count is captured before sending, so the success callback adds exactly the
        // submitted count. For example, three entries raise attributesCount by 3 once delivery
        // succeeds, and a failure adds nothing.
        int packSize = attributes.size();
        return persistMessage(DEVICE_ATTRIBUTES_TOPIC, msgId, JsonTools.toNodeBytes(node),
                message -> {
                    log.debug("[{}] Device attributes were delivered!", msgId);
                    attributesCount.addAndGet(packSize);
                }, error -> log.warn("[{}] Failed to report device attributes!", msgId, error)
        );
    }

    @Override
    public MqttDeliveryFuture onDeviceEventUpdate(List<KvEntry> attributes) {
        int msgId = mqttServiceContext.getMsgIdSeq().incrementAndGet();
        log.trace("[{}] Updating device event: {}", msgId, attributes);
        ObjectNode node = JsonTools.newNode();
        attributes.forEach(kv -> JsonTools.putToNode(node, kv));
        int packSize = attributes.size();
        // Event uploads go to devices/event, but their delivered entries are counted into the same
        // attributesCount as attribute uploads.
        return persistMessage(DEVICE_EVENT_TOPIC, msgId, JsonTools.toNodeBytes(node),
                message -> {
                    log.debug("[{}] Device event were delivered!", msgId);
                    attributesCount.addAndGet(packSize);
                }, error -> log.warn("[{}] Failed to report device event!", msgId, error)
        );
    }


    /*=========================注册相关===================================*/

    @Override
    public MqttDeliveryFuture onDeviceRegisterUpdate(List<KvEntry> attributes, FacilityRegisterInfo facilityRegisterInfo) {
        int msgId = mqttServiceContext.getMsgIdSeq().incrementAndGet();
        log.trace("[{}] Updating device event: {}", msgId, attributes);
        ObjectNode node = JsonTools.newNode();
        attributes.forEach(kv -> JsonTools.putToNode(node, kv));
        int packSize = attributes.size();

        // A null or empty tenant or customer id becomes the literal segment "default". For
        // example, tenant 7, no customer, product 3 and facility code "F01" give the topic
        // "/7/default/3/F01/system/up".
        String tenentId = ObjectUtil.isEmpty(facilityRegisterInfo.getTenantId()) ? "default": Long.toString(facilityRegisterInfo.getTenantId());
        String customerId = ObjectUtil.isEmpty(facilityRegisterInfo.getCustomerId()) ? "default": Long.toString(facilityRegisterInfo.getCustomerId());
        String productId =  Long.toString(facilityRegisterInfo.getProductId());
        String facilityId =  facilityRegisterInfo.getFacilityCode();
        String topic = new StringBuilder()
                .append(COMMON_SEPARATOR)
                .append(tenentId).append(COMMON_SEPARATOR)
                .append(customerId).append(COMMON_SEPARATOR)
                .append(productId).append(COMMON_SEPARATOR)
                .append(facilityId).append(COMMON_SEPARATOR)
                .append(DEVICE_REGISTER_TOPIC)
                .toString();

        // Registration uplink: the KvEntry fields form the body and the per-device topic built
        // above routes it.
        return persistMessage(topic, msgId, JsonTools.toNodeBytes(node),
                message -> {
                    log.debug("[{}] Device event were delivered!", msgId);
                    attributesCount.addAndGet(packSize);
                }, error -> log.warn("[{}] Failed to report device event!", msgId, error)
        );
    }

    /*=========================rpc相关===================================*/

    @Override
    public void onDeviceRpcResponse(RpcCommandResponse response) {
        // requestId is the numeric id taken from the request topic and picks the reply topic.
        // bizRequestId is the business id from the request payload and is echoed inside the body.
        int requestId = response.getRequestId();
        String bizRequestId = response.getBizRequestId();
        String data = response.getData();
        String method = response.getMethod();
        // The handler's data string is stored as a JSON string value under "response", not as a
        // nested object, so the receiver must parse it again.
        byte[] msgData = JsonTools.toBytes(JsonTools.newNode()
                .put("requestId", bizRequestId)
                .put("method", method)
                .put("resTime", System.currentTimeMillis())
                .put("response", data));

        // For requestId 42 this publishes to "devices/rpc/res/42". No success callback is given,
        // so delivered replies do not touch attributesCount, and failures are only logged.
        persistMessage(DEVICE_RPC_RES_TOPIC + "/" + requestId, mqttServiceContext.getMsgIdSeq().incrementAndGet(), msgData, null,
                error -> log.warn("Could not publish RPC res", error));
    }

    @Override
    public void onDeviceRpcCommonResponse(boolean isSuccess, int requestId, String bizRequestId, String method) {
        // Builds a generic result in which "code" is the string "1" on success and "0" on failure,
        // and "msg" and "status" are "success" or "fail". The node is serialized to text and
        // nested under "response" below.
        ObjectNode paramsNode = JsonTools.newNode()
                .put("code", isSuccess ? "1" : "0")
                .put("msg", isSuccess ? "success" : "fail")
                .put("status", isSuccess ? "success" : "fail")
                .put("resTime", System.currentTimeMillis());
        // Two currentTimeMillis calls are made, so the inner and outer resTime may differ by a few
        // milliseconds.
        byte[] msgData = JsonTools.toBytes(JsonTools.newNode()
                .put("requestId", bizRequestId)
                .put("method", method)
                .put("resTime", System.currentTimeMillis())
                .put("response", paramsNode.toString()));
        persistMessage(DEVICE_RPC_RES_TOPIC + "/" + requestId, mqttServiceContext.getMsgIdSeq().incrementAndGet(), msgData, null,
                error -> log.warn("Could not publish {} res", method, error));
    }

    @Override
    public void onDefaultMessage(String topic, String message) {
        // Work runs on the cached pool so the MQTT callback returns at once. Two messages may
        // therefore be processed concurrently and finish out of arrival order.
        callbackExecutor.submit(() -> {
            try {
                // Branches are tested in order and the first match wins. "devices/attrs" exactly
                // goes to onAttributesUpdate, "devices/rpc/req/42" goes to onRpcCommand, and
                // "/1/2/3/F01/service/down" falls through to the suffix checks. A topic that
                // matches none is dropped without a log.
                if (topic.equals(DEVICE_ATTRIBUTES_TOPIC)) {
                    onAttributesUpdate(message);
                } else if (topic.equals(DEVICE_GET_ATTRIBUTES_RESPONSE_PLUS_TOPIC)) {
                    // 不处理
                } else if (topic.startsWith(DEVICE_RPC_REQ_TOPIC)) {
                    onRpcCommand(topic, message);
                } else if (topic.startsWith(DEVICE_ATTRIBUTES_TOPIC)) {
                    onGatewayAttributesUpdate(message);
                } else if (topic.equals(DEVICE_GET_ATTRIBUTES_RESPONSE_TOPIC)) {
                    onGatewayAttributesGet(message);
                } else if (topic.endsWith(DEVICE_SYSTEM_DOWN_TOPIC)) {//系统消息
                    onFacilityRegisterDown(message);
                } else if (topic.endsWith(DEVICE_SERVICE_DOWN_TOPIC)) {//业务消息
                    onServiceDown(message);
                }
            } catch (Exception e) {
                // Any exception, such as a missing JSON field or an unknown switch value, is
                // logged with the raw message and swallowed, so one bad payload loses only itself.
                log.warn("Failed to process arrived message：{}!", message, e);
            }
        });
    }

    /**
     * Unlike onDefaultMessage, this runs on the caller's thread with no catch, so parse or handler
     * exceptions reach the caller. The topic argument is ignored.
     */
    @Override
    public void onSystemMessage(String topic, String message) {
        onFacilityRegisterDown(message);
    }

    /**
     * Same as onSystemMessage, but for service downlinks: synchronous, topic ignored, exceptions
     * propagate.
     */
    @Override
    public void onServiceMessage(String topic, String message) {
        onServiceDown(message);
    }

    /**
     * Expects a payload with "device" and "data" fields. Matching listeners are gathered into a
     * Set, so duplicates by equals are called once. If none match, the data is not even parsed.
     */
    private void onAttributesUpdate(String message) {
        JsonNode payload = JsonTools.fromString(message);
        String deviceName = payload.get("device").asText();
        Set<AttributesUpdateListener> listeners = attributeUpdateSubs.stream()
                .filter(s -> s.matches(deviceName))
                .map(s -> s.getListener())
                .collect(Collectors.toSet());
        if (!listeners.isEmpty()) {
            JsonNode data = payload.get("data");
            // The KvEntry list is parsed once and the same list is shared by every listener.
            List<KvEntry> attributes = JsonTools.getKvEntries(data);
            // Each listener gets its own pool task, so a slow or failing listener does not delay
            // the others, and its exceptions are logged with the device name.
            listeners.forEach(listener -> callbackExecutor.submit(() -> {
                try {
                    listener.onAttributesUpdated(deviceName, attributes);
                } catch (Exception e) {
                    log.error("[{}] Failed to process attributes update", deviceName, e);
                }
            }));
        }
    }

    /**
     * 本地该方法接收到的是服务端 下行RPC消息
     */
    private void onRpcCommand(String topic, String message) {
        // bizRequestId comes from the payload's "requestId" field, while the numeric requestId
        // comes from the topic digits. It stays 0 when the topic has no digits after
        // "devices/rpc/req/".
        JsonNode payload = JsonTools.fromString(message);
        String bizRequestId = payload.get("requestId").asText();
        int requestId = 0;
        Matcher matcher = DEVICE_RPC_REQUEST_PATTERN.matcher(topic);
        if (matcher.find()) {
            requestId = Integer.parseInt(matcher.group("requestId"));
        }
        // params keep the raw JSON text of the payload's "params", or null when absent. The
        // message is then passed first to terminalControl to store control rules, and afterwards
        // to the handler looked up by method, falling back to rpcCommandDefaultHandler for unknown
        // methods.
        MqttRpcDataMessage mqttRpcDataMessage = MqttRpcDataMessage.builder()
                .requestId(requestId)
                .bizRequestId(bizRequestId)
                .method(payload.get("method").asText())
                .sendTime(System.currentTimeMillis())
                .params(Optional.ofNullable(payload.get("params")).map(JsonNode::toString).orElse(null))
                .build();
        //一、terminalControl 中主要是对动作进行集体处置下发并落库  二、本地完成任务
        terminalControl(bizRequestId, mqttRpcDataMessage);
        //让分发器调用抽象类的抽象方法，映射到每个实现的功能模块
        rpcCommandHandlers.getOrDefault(RemoteRpcTask.getRemoteRpcTaskByMethod(mqttRpcDataMessage.getMethod()), rpcCommandDefaultHandler)
                .handle(requestId, bizRequestId, mqttRpcDataMessage, this);
    }

    /**
     * Keeps the local rule tables in step with control downlinks, all keyed by bizRequestId. A
     * start method inserts a row with status 1 when none exists for that id, or else updates the
     * existing row to status 1. A method containing "allow" closes the matching row by setting
     * status 0.
     */
    private void terminalControl(String bizRequestId, MqttRpcDataMessage mqttRpcDataMessage) {
        String method = mqttRpcDataMessage.getMethod();
        // StrUtil.containsAny tests substrings, so this gate passes when the method text contains
        // any one of these five method names, not only when it equals one of them.
        if (StrUtil.containsAny(method, RemoteRpcTask.WHITE_LIST_START.getMethod(),
                RemoteRpcTask.BLACK_LIST_START.getMethod(), RemoteRpcTask.HARDWARE_CONTROL_START.getMethod(),
                RemoteRpcTask.HARDWARE_CONTROL_STOP.getMethod(), RemoteRpcTask.PORT_CONTROL_START.getMethod())
        ) {
            //本次新增、修改存在的参数
            JSONArray paramsJsonArray = null;
            JSONObject paramsJsonObject = null;

            String controlWay = null;
            String name = null;
            String description = null;

            //控制方式不包含allow，那就是下行控制的，所以落库
            if (!StrUtil.contains(method, "allow")) {
                // Port-control params are a JSON array with one object per rule. The other methods
                // carry one object whose action, name and description fields are read below.
                if (StrUtil.containsAny(method, RemoteRpcTask.PORT_CONTROL_START.getMethod())) {
                    paramsJsonArray = JSONUtil.parseArray(mqttRpcDataMessage.getParams());
                } else {
                    paramsJsonObject = JSONUtil.parseObj(mqttRpcDataMessage.getParams());
                    // These casts assume string values, so a numeric action or name would throw
                    // ClassCastException, which onDefaultMessage logs.
                    controlWay = (String) paramsJsonObject.get("action");
                    name = (String) paramsJsonObject.get("name");
                    description = (String) paramsJsonObject.get("description");
                }

                /* ****************************软件控制**************************** */
                if (StrUtil.containsAny(method, RemoteRpcTask.BLACK_LIST_START.getMethod(), RemoteRpcTask.WHITE_LIST_START.getMethod())) {
                    // Looking the row up by bizRequestId first lets a repeated downlink with the
                    // same id update that row instead of adding a second one.
                    SoftwareTemplate softwareTemplateByRequestId = softwareTemplateService.getSoftwareTemplateByRequestId(bizRequestId);
                    //如果数据库没有数据，insert
                    if (ObjectUtil.isEmpty(softwareTemplateByRequestId)) {
                        // type is BLACK_LIST_START's method only when the method equals it
                        // exactly. Any other method reaching this branch is stored as
                        // WHITE_LIST_START's. createTime is set only on insert.
                        SoftwareTemplate softwareTemplate = SoftwareTemplate.builder()
                                .requestId(bizRequestId)
                                .status(1)
                                .name(name)
                                .description(description)
                                .type(StrUtil.equals(method, RemoteRpcTask.BLACK_LIST_START.getMethod()) ? RemoteRpcTask.BLACK_LIST_START.getMethod() : RemoteRpcTask.WHITE_LIST_START.getMethod())
                                .controlWay(controlWay)
                                .createTime(DateUtil.date())
                                .build();
                        softwareTemplateService.addSoftwareTemplate(softwareTemplate);
                    } else {
                        //如果数据库有数据，update
                        SoftwareTemplate softwareTemplate = SoftwareTemplate.builder()
                                .id(softwareTemplateByRequestId.getId())
                                .status(1)
                                .name(name)
                                .description(description)
                                .type(StrUtil.equals(method, RemoteRpcTask.BLACK_LIST_START.getMethod()) ? RemoteRpcTask.BLACK_LIST_START.getMethod() : RemoteRpcTask.WHITE_LIST_START.getMethod())
                                .controlWay(controlWay)
                                .build();
                        softwareTemplateService.updateSoftwareTemplate(softwareTemplate);
                    }
                    /* ****************************硬件控制**************************** */
                } else if (StrUtil.containsAny(method, RemoteRpcTask.HARDWARE_CONTROL_START.getMethod())) {
                    // The hardware interface comes from
                    // params.reportIncident.reportIncidentIdentifier. That object has to be
                    // present, since getStr is called on it in both the insert and the update
                    // path.
                    HardwareStrategy hardwareStrategyByRequestId = hardwareStrategyService.getHardwareStrategyByRequestId(bizRequestId);
                    JSONObject reportIncident = paramsJsonObject.getJSONObject("reportIncident");
                    //如果数据库没有数据，insert
                    if (ObjectUtil.isEmpty(hardwareStrategyByRequestId)) {
                        HardwareStrategy hardwareStrategy = HardwareStrategy.builder()
                                .requestId(bizRequestId)
                                .status(1)
                                .name(name)
                                .description(description)
                                .hardwareInterface(reportIncident.getStr("reportIncidentIdentifier"))
                                .controlWay(controlWay)
                                .createTime(DateUtil.date())
                                .build();
                        hardwareStrategyService.addHardwareStrategy(hardwareStrategy);
                    } else {
                        //如果数据库有数据，update
                        HardwareStrategy hardwareStrategy = HardwareStrategy.builder()
                                .id(hardwareStrategyByRequestId.getId())
                                .status(1)
                                .name(name)
                                .description(description)
                                .hardwareInterface(reportIncident.getStr("reportIncidentIdentifier"))
                                .controlWay(controlWay)
                                .build();
                        hardwareStrategyService.updateHardwareStrategy(hardwareStrategy);
                    }
                    /* ****************************端口控制**************************** */
                } else if (StrUtil.containsAny(method, RemoteRpcTask.PORT_CONTROL_START.getMethod())) {
                    // Whether any row exists for this bizRequestId decides the path for the whole
                    // array: every rule is inserted as a new row, or every rule is written onto
                    // the one row that was found.
                    PortControl portControlByRequestId = portControlService.getPortControlByRequestId(bizRequestId);
                    //如果数据库没有数据，insert
                    if (ObjectUtil.isEmpty(portControlByRequestId)) {
                        if (CollUtil.isNotEmpty(paramsJsonArray)) {
                            for (Object o : paramsJsonArray) {
                                JSONObject jsonObject = (JSONObject) o;
                                // doType maps "1" to "in", "0" to "out" and any other value to
                                // "all". For example, a rule with doType 2 is stored with
                                // controlType "all".
                                String doType = jsonObject.get("doType").toString();
                                switch (doType) {
                                    case "1" -> doType = "in";
                                    case "0" -> doType = "out";
                                    default -> doType = "all";
                                }
                                // Only a key equal to the DISABLE_PORT enum name stores "disable";
                                // every other key stores "allow". The rule's "value" is kept
                                // verbatim as controlPorts.
                                String key = StrUtil.equals(NetPortControllerDto.DeviceNetHardwareEnum.DISABLE_PORT.name(), jsonObject.get("key").toString())
                                        ? "disable" : "allow";
                                PortControl portControl = PortControl.builder()
                                        .requestId(bizRequestId)
                                        .status(1)
                                        .name(jsonObject.get("name").toString())
                                        .description(jsonObject.get("description").toString())
                                        .controlType(doType)
                                        .controlWay(key)
                                        .controlPorts(jsonObject.get("value").toString())
                                        .createTime(DateUtil.date())
                                        .build();
                                portControlService.addPortControl(portControl);
                            }
                        }
                    } else {
                        if (CollUtil.isNotEmpty(paramsJsonArray)) {
                            for (Object o : paramsJsonArray) {
                                JSONObject jsonObject = (JSONObject) o;
                                String doType = jsonObject.get("doType").toString();
                                switch (doType) {
                                    case "1" -> doType = "in";
                                    case "0" -> doType = "out";
                                    default -> doType = "all";
                                }
                                String key = StrUtil.equals(NetPortControllerDto.DeviceNetHardwareEnum.DISABLE_PORT.name(), jsonObject.get("key").toString())
                                        ? "disable" : "allow";
                                // Update path for an existing port row: each rule's fields and
                                // status 1 are written to the id that was found by request id.
                                PortControl portControl = PortControl.builder()
                                        .id(portControlByRequestId.getId())
                                        .name(jsonObject.get("name").toString())
                                        .description(jsonObject.get("description").toString())
                                        .controlType(doType)
                                        .controlWay(key)
                                        .controlPorts(jsonObject.get("value").toString())
                                        .status(1)
                                        .build();
                                portControlService.updatePortControl(portControl);
                            }
                        }
                    }
                }
            } else {
                //修改状态为关闭
                /* ****************************软件控制**************************** */
                if (StrUtil.containsAny(method, RemoteRpcTask.BLACK_LIST_STOP.getMethod(), RemoteRpcTask.WHITE_LIST_STOP.getMethod())) {
                    // Close path: subBefore keeps the text before the first "_ALLOW", so
                    // "req9_ALLOW" looks up "req9". An id without that marker is used whole. A row
                    // is closed only if one is found.
                    SoftwareTemplate softwareTemplateByRequestId = softwareTemplateService.getSoftwareTemplateByRequestId(StrUtil.subBefore(bizRequestId, "_ALLOW", false));
                    if (ObjectUtil.isNotEmpty(softwareTemplateByRequestId)) {
                        SoftwareTemplate softwareTemplate = SoftwareTemplate.builder()
                                .id(softwareTemplateByRequestId.getId())
                                .status(0).build();
                        softwareTemplateService.updateSoftwareTemplate(softwareTemplate);
                    }
                } else if (StrUtil.containsAny(method, RemoteRpcTask.HARDWARE_CONTROL_STOP.getMethod())) {
                    // Same close rule for hardware strategies: strip the "_ALLOW" suffix, look the
                    // row up, and set status 0 if it exists.
                    HardwareStrategy hardwareStrategyByRequestId = hardwareStrategyService.getHardwareStrategyByRequestId(StrUtil.subBefore(bizRequestId, "_ALLOW", false));
                    if (ObjectUtil.isNotEmpty(hardwareStrategyByRequestId)) {
                        HardwareStrategy hardwareStrategy = HardwareStrategy.builder()
                                .id(hardwareStrategyByRequestId.getId())
                                .status(0)
                                .build();
                        hardwareStrategyService.updateHardwareStrategy(hardwareStrategy);
                    }
                } else if (StrUtil.containsAny(method, RemoteRpcTask.PORT_CONTROL_STOP.getMethod())) {
                    // Same close rule for port control. The lookup returns a single row, and only
                    // that row is set to status 0.
                    PortControl portControlByRequestId = portControlService.getPortControlByRequestId(StrUtil.subBefore(bizRequestId, "_ALLOW", false));
                    if (ObjectUtil.isNotEmpty(portControlByRequestId)) {
                        PortControl portControl = PortControl.builder()
                                .id(portControlByRequestId.getId())
                                .status(0)
                                .build();
                        portControlService.updatePortControl(portControl);
                    }
                }
            }
        }
    }


    /**
     * Reads configuration from the "shared" object of a get-attributes response. A non-empty value
     * is echoed back through updateConfiguration.
     */
    private void onGatewayAttributesGet(String message) {
        log.info("Configuration arrived! {}", message);
        JsonNode payload = JsonTools.fromString(message);
        if (payload.get("shared").get("configuration") != null) {
            String configuration = payload.get("shared").get("configuration").asText();
            if (!StringUtils.isEmpty(configuration)) {
                updateConfiguration(configuration);
            }
        }
    }

    /**
     * Unlike the get path, this reads "configuration" at the top level of the payload and checks
     * it with has() before reading.
     */
    private void onGatewayAttributesUpdate(String message) {
        log.info("Configuration updates arrived! {}", message);
        JsonNode payload = JsonTools.fromString(message);
        if (payload.has("configuration")) {
            String configuration = payload.get("configuration").asText();
            if (!StringUtils.isEmpty(configuration)) {
                updateConfiguration(configuration);
            }
        }
    }

    /**
     * Acknowledgement failures are logged here and not thrown, so a failed echo does not abort
     * message handling.
     */
    private void updateConfiguration(String configuration) {
        try {
            onAppliedConfiguration(configuration);
        } catch (Exception e) {
            log.warn("Failed to update extension configurations [[]]", e.getMessage(), e);
        }
    }

    /**
     * Acknowledges a configuration by publishing {"appliedConfiguration": <text>} to devices/attrs
     * with a new message id and no success callback.
     */
    private void onAppliedConfiguration(String configuration) {
        byte[] msgData = JsonTools.toBytes(JsonTools.newNode().put("appliedConfiguration", configuration));
        persistMessage(DEVICE_ATTRIBUTES_TOPIC, mqttServiceContext.getMsgIdSeq().incrementAndGet(), msgData, null,
                error -> log.warn("Could not publish applied configuration", error)
        );
    }

    /**
     * Several tasks share a handler: both black and white list start, and both stop tasks.
     * PORT_CONTROL_START goes to the default handler, after terminalControl has stored the rules.
     * A method whose task has no entry goes to the default handler.
     */
    private void registerRpcCommandHandlers() {
        // Filled once from init and only read afterwards, by getOrDefault in onRpcCommand on pool
        // threads.
        rpcCommandHandlers = new HashMap<>();
        //*****软件-----
        rpcCommandHandlers.put(RemoteRpcTask.BLACK_LIST_START, blackWhiteListStartHandler);
        rpcCommandHandlers.put(RemoteRpcTask.WHITE_LIST_START, blackWhiteListStartHandler);
        //*****终端-----
        rpcCommandHandlers.put(RemoteRpcTask.ATTR_MONITOR_START, endpointMonitorStartHandler);
        //*****硬件-----
        rpcCommandHandlers.put(RemoteRpcTask.HARDWARE_CONTROL_START, hardwareControlStartHandler);
        //*****现场-----
        rpcCommandHandlers.put(RemoteRpcTask.REMOTE_CONTROL_START, remoteControlStartHandler);

        //*****防病毒----
        rpcCommandHandlers.put(RemoteRpcTask.ANTIVIRUS_START, antivirusStartHandler);

        //取消相关控制
        rpcCommandHandlers.put(RemoteRpcTask.BLACK_LIST_STOP, blackWhiteListStopHandler);
        rpcCommandHandlers.put(RemoteRpcTask.WHITE_LIST_STOP, blackWhiteListStopHandler);
        rpcCommandHandlers.put(RemoteRpcTask.HARDWARE_CONTROL_STOP, hardwareControlStopHandler);
        rpcCommandHandlers.put(RemoteRpcTask.PORT_CONTROL_STOP, portControlStopHandler);
        rpcCommandHandlers.put(RemoteRpcTask.REMOTE_CONTROL_STOP, remoteControlStopHandler);

        //*****公共平台-----
        rpcCommandHandlers.put(RemoteRpcTask.COMMON_REMOTE_RPC_TASK, rpcCommandDefaultHandler);
        // OM_TASK_START has its own handler, while COMMON_REMOTE_RPC_TASK maps explicitly to the
        // same default handler used for unmapped methods.
        rpcCommandHandlers.put(RemoteRpcTask.OM_TASK_START, omTaskHandler);
        //以太网端口设置
        rpcCommandHandlers.put(RemoteRpcTask.PORT_CONTROL_START, rpcCommandDefaultHandler);
    }

    /**
     * 处理站点接入系统消息下行
     */
    private void onFacilityRegisterDown(String message) {
        // Defaults recorded when the message or its data is empty; dealRegisterMessage also falls
        // back to this msg when the code is not 200.
        Integer code = FacilityRegisterStatus.DEFAULT.getCode();
        String msg = FacilityRegisterStatus.DEFAULT.getMessage();
        // Hutool parsing; an empty object leads to the DEFAULT status being written to the stored
        // registration record.
        JSONObject parseObj = JSONUtil.parseObj(message);
        FacilityRegisterInfo facilityRegisterInfoUpdate = new FacilityRegisterInfo();
        //消息失败
        if (ObjectUtil.isEmpty(parseObj)) {
            log.info("message为空！！！");
            facilityRegisterUpdate(code, msg, facilityRegisterInfoUpdate);
            return;
        }
        // The standard envelope carries functionItem, subFunctionItem, sign, createTime and a data
        // map. The data map is converted to a JSONObject for typed getters.
        MqttStandardMessage params = JSONUtil.toBean(parseObj, MqttStandardMessage.class);
        JSONObject data = JSONUtil.parseObj(params.getData());

        //消息失败
        if (ObjectUtil.isEmpty(data)) {
            log.info("data为空！！！");
            facilityRegisterUpdate(code, msg, facilityRegisterInfoUpdate);
            return;
        }
        // Sign inputs are built before dispatch, so even a heartbeat reads the registration record
        // here although it does not verify a sign.
        MqttTransportParams mqttTransportParams = getMqttTransportParams(data, params);
        String functionItem = params.getFunctionItem();
        // The switch selects register, cancelRegister or heartbeat. A null functionItem makes the
        // String switch throw NullPointerException, and other values are only logged.
        switch (functionItem) {
            case "register" -> dealRegisterMessage(msg, facilityRegisterInfoUpdate, params, mqttTransportParams);
            case "cancelRegister" -> dealCancelRegisterMessage(params, mqttTransportParams);
            case "heartbeat" -> onFacilityHeartbeatDown(params);
            default -> log.warn("Unrecognized down message.");
        }
    }

    /**
     * 处理服务消息下行
     */
    private void onServiceDown(String message) {
        //1. 反序列化为对象
        JSONObject parseObj = JSONUtil.parseObj(message);
        //消息失败
        if (ObjectUtil.isEmpty(parseObj)) {
            log.info("message为空！！！");
            return;
        }
        // Same envelope parsing as onFacilityRegisterDown, but empty input is only logged and no
        // status is written.
        MqttStandardMessage params = JSONUtil.toBean(parseObj, MqttStandardMessage.class);
        JSONObject data = JSONUtil.parseObj(params.getData());
        //消息失败
        if (ObjectUtil.isEmpty(data)) {
            log.info("data为空！！！");
            return;
        }
        MqttTransportParams mqttTransportParams = getMqttTransportParams(data, params);
        // "remote" is further split by subFunctionItem, and "attrMonitor" goes to the endpoint
        // monitor. A null functionItem throws NullPointerException here too.
        String functionItem = params.getFunctionItem();
        switch (functionItem) {
            case "remote" -> onFacilityRemoteDown(params, data, mqttTransportParams);
            case "attrMonitor" -> onAttrMonitorDown(params);
            default -> log.warn("Unrecognized down message.");
        }
    }

    /**
     * 处理远程运维下行消息
     */
    private void onFacilityRemoteDown(MqttStandardMessage params, JSONObject data, MqttTransportParams mqttTransportParams) {
        String subFunctionItem = params.getSubFunctionItem();
        // "start" launches the tunnel command and replies; "exit" kills it. Any other value is
        // only logged.
        switch (subFunctionItem) {
            case "start" -> onFacilityStartRemoteDown(params, data, mqttTransportParams);
            case "exit" -> onFacilityExitRemoteDown(params, data, mqttTransportParams);
            default -> log.warn("Unrecognized down message.");
        }
    }

    /**
     * 处理端点检测下行信息
     */
    private void onAttrMonitorDown(MqttStandardMessage params) {
        // Builds a synthetic RPC message with requestId 0 and bizRequestId "attrMonitor_", its
        // params being the JSON text of data.configs. It goes straight to the monitor handler,
        // without terminalControl.
        Map<String, Object> data = params.getData();
        MqttRpcDataMessage mqttRpcDataMessage = MqttRpcDataMessage.builder()
                .requestId(0)
                .bizRequestId("attrMonitor_")
                .method(params.getFunctionItem())
                .sendTime(System.currentTimeMillis())
                .params(JSONUtil.toJsonStr(data.get("configs")))
                .build();
        endpointMonitorStartHandler.handle(0, "attrMonitor_", mqttRpcDataMessage, this);
    }

    /**
     * 获取mqtt下行验签参数
     */
    private MqttTransportParams getMqttTransportParams(JSONObject data, MqttStandardMessage params) {
        //类型转换后的token
        String token = data.getStr("token");
        // Sign inputs are productId, deviceId and token from the message data, the fixed salt, and
        // the envelope createTime. The same object serves verifySign and the reply sign.
        return MqttTransportParams.builder()
                .productId(data.getStr("productId"))
                .deviceId(data.getStr("deviceId"))
                // The sign is checked with this device's own secret, never one the message carries.
                .secret(facilityRegisterInfoService.getFacilityRegisterInfo().getSecretKey())
                .salt("salt")
                .token(token)
                .timestamp(params.getCreateTime())
                .build();
    }

    /**
     * 处理注册结果消息
     */
    private void dealRegisterMessage(String msg, FacilityRegisterInfo facilityRegisterInfoUpdate, MqttStandardMessage params, MqttTransportParams mqttTransportParams) {
        log.info("---------------设备注册结果消息下行---------------");
        // The downlink sign is compared with one computed locally from the same inputs before any
        // result is accepted.
        String downSign = params.getSign();
        JSONObject data = JSONUtil.parseObj(params.getData());
        String token = data.getStr("token");
        Integer code = data.getInt("code");
        String sign = null;
        // Registration counts as accepted only when the data code is 200 and the sign check below
        // passes.
        boolean registered = code == 200;
        try {
            sign = SaltedSHA256Util.generateSign(mqttTransportParams);
        } catch (NoSuchAlgorithmException e) {
            log.error("盐加密失败!!!", e);
            registered = false;
        }
        // On a sign mismatch the code and msg are replaced with SALT_ENCRYPTION_FAILED, so the
        // stored record shows a signature failure and not the code that was sent.
        if (!StrUtil.equals(downSign, sign)) {
            log.info("签名不一致，消息被篡改!!!");
            registered = false;
            code = FacilityRegisterStatus.SALT_ENCRYPTION_FAILED.getCode();
            msg = FacilityRegisterStatus.SALT_ENCRYPTION_FAILED.getMessage();
        }
        // Success updates the existing record with the server msg, expiration time, token and
        // token time, then reports the attribute specifications.
        if (registered) {
            msg = data.getStr("msg");
            facilityRegisterInfoUpdate.setRegisterExpirationTime(data.getDate("expirationTime"));
            facilityRegisterInfoUpdate.setTokenUpdateTime(new Date());
            facilityRegisterInfoUpdate.setToken(token);
            facilityRegisterUpdate(code, msg, facilityRegisterInfoUpdate);
            //发送平台属性
            importService.sendAttributesSpecifications();
        } else {
            // Failure path: registration data is reset and the client is removed, then a new
            // record is added. For example, code 401 with a valid sign stores 401 with the DEFAULT
            // message passed in.
            importService.initData("cancelRegister");
            //一旦更新成失败或注册异常，就直接将动态创建的客户端清理掉
            mqttServiceLauncher.cleanTbClient();
            FacilityRegisterInfo abnormalInfo = new FacilityRegisterInfo();
            abnormalInfo.setRegisterCode(code);
            abnormalInfo.setRegisterMsg(msg);
            facilityRegisterInfoService.addFacilityRegisterInfo(abnormalInfo);
        }
    }

    /**
     * 处理取消激活/注册结果消息
     */
    private void dealCancelRegisterMessage(MqttStandardMessage params, MqttTransportParams mqttTransportParams) {
        log.info("---------------设备取消激活/注册结果消息下行---------------");
        // verifySign returns true to mean reject, so an unverifiable cancellation changes nothing.
        if (verifySign(params, mqttTransportParams)) return;
        importService.initData("cancelRegister");
        //一旦更新成失败或注册异常，就直接将动态创建的客户端清理掉
        mqttServiceLauncher.cleanTbClient();
        // After teardown a fresh record with IPC_FAILURE_IN_LINK is added, which marks the device
        // as unlinked.
        FacilityRegisterInfo abnormalInfo = new FacilityRegisterInfo();
        abnormalInfo.setRegisterCode(FacilityRegisterStatus.IPC_FAILURE_IN_LINK.getCode());
        abnormalInfo.setRegisterMsg(FacilityRegisterStatus.IPC_FAILURE_IN_LINK.getMessage());
        facilityRegisterInfoService.addFacilityRegisterInfo(abnormalInfo);
    }

    /**
     * 更新站点注册信息
     */
    private void facilityRegisterUpdate(Integer code, String msg, FacilityRegisterInfo facilityRegisterInfoUpdate) {
        // The id of the current record is copied in, so the update targets that record with the
        // new code and msg plus any fields the caller set.
        facilityRegisterInfoUpdate.setRegisterCode(code);
        facilityRegisterInfoUpdate.setRegisterMsg(msg);
        FacilityRegisterInfo facilityRegisterInfo = facilityRegisterInfoService.getFacilityRegisterInfo();
        facilityRegisterInfoUpdate.setId(facilityRegisterInfo.getId());
        facilityRegisterInfoService.updateFacilityRegisterInfo(facilityRegisterInfoUpdate);
    }

    /**
     * 处理设备心跳下行
     *
     * @param params 消息内容
     */
    private void onFacilityHeartbeatDown(MqttStandardMessage params) {
        // The numeric code is mapped to a heartbeat status before the switch.
        JSONObject data = JSONUtil.parseObj(params.getData());
        int resultCode = data.getInt("code");
        FacilityHeartbeatStatus status = FacilityHeartbeatStatus.getHeartbeatStatusByCode(resultCode);
        FacilityRegisterInfo facilityRegisterInfo = facilityRegisterInfoService.getFacilityRegisterInfo();
        // 更新过期时间
        updateExpirationTime(facilityRegisterInfo, data);
        switch (status) {
            case NORMAL -> {
                log.info("the heartbeat is normal.");
                // A normal heartbeat stores the token it carries and stamps the token time.
                // handleAuthAbnormal measures the 15-day silence from that time.
                updateCacheToken(facilityRegisterInfo, data);
            }
            case AUTH_ABNORMAL -> handleAuthAbnormal(facilityRegisterInfo);
            // Both a signing failure and an invalid token resend the registration with the current
            // record.
            case SALT_ENCRYPT_FAIL -> reSendRegister(facilityRegisterInfo);
            case INVALID_TOKEN -> {
                reSendRegister(facilityRegisterInfo);
            }
            // These statuses are only logged, with the whole envelope for diagnosis.
            case CLOCK_ABNORMAL, IDENTIFIER_ABNORMAL, UNDEFINED -> log.warn("the heartbeat status is undefined, the response: {}", params);
            default -> log.warn("Unrecognized heartbeat status.");
        }
    }

    /**
     * 处理设备开启远程运维下行
     */
    private void onFacilityStartRemoteDown(MqttStandardMessage params,
                                           JSONObject data, MqttTransportParams mqttTransportParams) {
        log.info("---------------设备远程运行frpc消息下行---------------");
        // The sign must match before any command is run.
        if (verifySign(params, mqttTransportParams)) return;

        FacilityRemoteParams facilityRemoteParams = FacilityRemoteParams.builder().build();
        // Hutool copies data into the bean, with keys converted to camelCase and conversion errors
        // ignored. Unknown keys are dropped, so only the bean's properties reach the command.
        BeanUtil.fillBeanWithMap(data, facilityRemoteParams, true, true);
        // The property names of this map are the placeholder texts replaced in the frpc template.
        Map<String, Object> remoteParamMap = BeanUtil.beanToMap(facilityRemoteParams);
        // If any value contains whitespace or a listed metacharacter, the start is abandoned after
        // a warning, and no reply is published.
        if (containsShellMetaChars(remoteParamMap)) {
            log.warn("Remote parameters contain unsupported characters.");
            return;
        }
        //拿到文件命令
        String sshCommand = replacePlaceholders(ApplicationContext.getFrpc(), remoteParamMap);
        // An empty output list is read as success by generateMqttTransportVerifyResult: a tunnel
        // still up after the wait (5) leaves it empty, a failed one prints why. On Linux stderr
        // joins stdout, and the command runs under nohup so the tunnel outlives this call.
        List<String> list = ApplicationContext.isWindows() ?
                CommandExecutionUtil.executeWinCommandWaitTimeout("%SystemRoot%\\SysNative\\cmd.exe /c" + sshCommand, 5L)
                : CommandExecutionUtil.executeLinuxCommandWaitTimeout("nohup " + sshCommand + " 2>&1", 5L);
        // The record is read after the command ran; its ids and token are used in the reply body
        // and topic.
        FacilityRegisterInfo facilityRegisterInfo = facilityRegisterInfoService.getFacilityRegisterInfo();

        MqttTransportVerifyResult mqttTransportVerifyResult = MqttTransportVerifyResult.builder().build();
        String signUp;
        try {
            // The reply sign is computed from the same inputs as the verified downlink, so it
            // equals the sign the server sent.
            signUp = SaltedSHA256Util.generateSign(mqttTransportParams);
        } catch (NoSuchAlgorithmException e) {
            log.error("生成盐加密校验值失败：", e);
            return;
        }
        // The command output decides the result code, the reply map is built, and the map is
        // converted to KvEntry fields and published to the device's service/up topic.
        generateMqttTransportVerifyResult(list, mqttTransportVerifyResult);
        Map<String, Object> message = generateMessage(facilityRegisterInfo, signUp, facilityRemoteParams, mqttTransportVerifyResult, mqttTransportParams);
        onDeviceRemoteUpdate(JsonTools.getKvEntries(JsonTools.fromString(JSONUtil.toJsonStr(message))), facilityRegisterInfo);
    }

    /**
     * 处理设备关闭远程运维下行
     */
    private void onFacilityExitRemoteDown(MqttStandardMessage params,
                                          JSONObject data, MqttTransportParams mqttTransportParams) {
        log.info("---------------设备远程断开消息下行---------------");
        if (verifySign(params, mqttTransportParams)) return;
        // Windows lists ssh.exe processes and force-kills each PID. Linux kill -9s every process
        // whose command line contains the ssh reverse-tunnel text.
        String sshCommand = ApplicationContext.isWindows() ? "for /F \"tokens=2\" %i in ('tasklist /FI \"IMAGENAME eq ssh.exe\" ^| findstr /r \"[0-9]*\"') do (taskkill /PID %i /F )"
                : "kill -9 $(pgrep -f \"ssh -o StrictHostKeyChecking=accept-new -R\")";
        // The same 5-unit wait as the start path is used. The output is only logged, and no reply
        // is published for an exit.
        List<String> list = ApplicationContext.isWindows() ? CommandExecutionUtil.executeWinCommandWaitTimeout(sshCommand, 5L)
                : CommandExecutionUtil.executeLinuxCommandWaitTimeout(sshCommand, 5L);
        log.info("远程断开结果，{}", list);
    }

    /**
     * An empty or null output means SUCCESS. Otherwise only the first line is examined, against
     * the patterns in order, and the first hit wins. For example, "proxy [web] already exists"
     * gives PROXY_NAME_ALREADY_EXISTS, and unmatched text gives DEFAULT.
     */
    private static void generateMqttTransportVerifyResult(List<String> list, MqttTransportVerifyResult mqttTransportVerifyResult) {
        if (CollUtil.isEmpty(list)) {
            mqttTransportVerifyResult.setMqttTransportCode(FacilityRemoteStatus.SUCCESS.getCode());
            mqttTransportVerifyResult.setMqttTransportMsg(FacilityRemoteStatus.SUCCESS.getMessage());
        } else {
            String result = list.get(0);
            // 定义正则表达式
            Pattern pattern = Pattern.compile("proxy \\[(.*?)\\] already exists");
            // 创建 Matcher 对象
            Matcher matcher = pattern.matcher(result);
            // 查找匹配
            if (matcher.find()) {
                mqttTransportVerifyResult.setMqttTransportCode(FacilityRemoteStatus.PROXY_NAME_ALREADY_EXISTS.getCode());
                mqttTransportVerifyResult.setMqttTransportMsg(FacilityRemoteStatus.PROXY_NAME_ALREADY_EXISTS.getMessage());
            } else if (StrUtil.contains(result, "port already used")) {
                mqttTransportVerifyResult.setMqttTransportCode(FacilityRemoteStatus.REMOTE_PORT_ALREADY_USED.getCode());
                mqttTransportVerifyResult.setMqttTransportMsg(FacilityRemoteStatus.REMOTE_PORT_ALREADY_USED.getMessage());
            } else if (StrUtil.contains(result, "invalid proxy type")) {
                mqttTransportVerifyResult.setMqttTransportCode(FacilityRemoteStatus.INVALID_PROXY_TYPE.getCode());
                mqttTransportVerifyResult.setMqttTransportMsg(FacilityRemoteStatus.INVALID_PROXY_TYPE.getMessage());
            } else if (StrUtil.contains(result, "doesn't match token")) {
                mqttTransportVerifyResult.setMqttTransportCode(FacilityRemoteStatus.TOKEN_NOT_MATCH.getCode());
                mqttTransportVerifyResult.setMqttTransportMsg(FacilityRemoteStatus.TOKEN_NOT_MATCH.getMessage());
            } else {
                mqttTransportVerifyResult.setMqttTransportCode(FacilityRemoteStatus.DEFAULT.getCode());
                mqttTransportVerifyResult.setMqttTransportMsg(FacilityRemoteStatus.DEFAULT.getMessage());
            }
        }
    }

    private Map<String, Object> generateMessage(FacilityRegisterInfo facilityRegisterInfo, String signUp, FacilityRemoteParams facilityRemoteParams, MqttTransportVerifyResult mqttTransportVerifyResult, MqttTransportParams mqttTransportParams) {
        // The reply data holds the registration identity, the token, the client version and the
        // result code and msg. The remote parameters are added last, so a parameter with the same
        // key replaces the earlier value.
        Map<String, Object> data = MapUtil.builder(new HashMap<String, Object>())
                .put("tenantId", facilityRegisterInfo.getTenantId())
                .put("productId", facilityRegisterInfo.getProductId())
                .put("deviceId", facilityRegisterInfo.getFacilityCode())
                .put("secret", facilityRegisterInfo.getSecretKey())
                .put("token", facilityRegisterInfo.getToken())
                .put("clientVersion", clientVersion)
                .put("code", mqttTransportVerifyResult.getMqttTransportCode())
                .put("msg", mqttTransportVerifyResult.getMqttTransportMsg())
                .putAll(BeanUtil.beanToMap(facilityRemoteParams))
                .build();
        // The envelope reuses the downlink createTime, which was also a sign input, and gets a
        // random UUID as its ID.
        MqttStandardMessage mqttStandardMessage = MqttStandardMessage.builder()
                .functionItem("remote")
                .subFunctionItem("start")
                .createTime(mqttTransportParams.getTimestamp())
                .sign(signUp)
                .ID(UUID.randomUUID().toString())
                .data(data)
                .build();
        // parseObj is called with ignoreNullValue false, so null fields stay in the JSON as keys
        // with null values.
        return JSONUtil.parseObj(mqttStandardMessage, false, true);
    }

    /**
     * Returns true to mean reject, either when the hash algorithm is unavailable or when the
     * message sign differs from the locally computed one. A null message sign differs from any
     * computed sign.
     */
    private static boolean verifySign(MqttStandardMessage params, MqttTransportParams mqttTransportParams) {
        String downSign = params.getSign();
        String generateSign;
        try {
            generateSign = SaltedSHA256Util.generateSign(mqttTransportParams);
        } catch (NoSuchAlgorithmException e) {
            log.error("盐加密失败!!!", e);
            return true;
        }
        if (!StrUtil.equals(downSign, generateSign)) {
            log.info("签名不一致，消息被篡改!!!");
            return true;
        }
        return false;
    }

    /**
     * Null values are skipped. Each other value is tested through toString, and the first match
     * returns true.
     */
    private static boolean containsShellMetaChars(Map<String, Object> values) {
        for (Object value : values.values()) {
            if (value != null && SHELL_META_CHARS_PATTERN.matcher(value.toString()).find()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each map key is replaced as literal text wherever it appears in the template. For example,
     * the key remotePort with value "6000" changes every "remotePort" to "6000". A non-String
     * value throws ClassCastException at the cast.
     */
    private String replacePlaceholders(String template, Map<String, Object> replacements) {
        for (Map.Entry<String, Object> entry : replacements.entrySet()) {
            String placeholder = entry.getKey();
            String replacement = (String) entry.getValue();
            template = template.replace(placeholder, replacement);
        }
        return template;
    }

    /**
     * ==========================注册工具类============================
     */

    // 更新注册信息中的过期字段
    private void updateExpirationTime(FacilityRegisterInfo facilityRegisterInfo, JSONObject data) {
        // With no registration record nothing is updated. An absent or zero expirationTime, in
        // epoch milliseconds, is also ignored, and any parsing or saving error is only logged.
        if (Objects.isNull(facilityRegisterInfo)) {
            log.warn("the RegisterInfo is empty.");
            return;
        }
        try {
            Long expirationTime = data.getLong("expirationTime");
            if (Objects.nonNull(expirationTime) && expirationTime != 0) {
                facilityRegisterInfo.setRegisterExpirationTime(new Date(expirationTime));
                facilityRegisterInfoService.updateFacilityRegisterInfo(facilityRegisterInfo);
            }
        } catch (Exception e) {
            log.error("update expirationTime error.", e);
        }
    }

    // 更新注册信息中的token与token更新时间
    private void updateCacheToken(FacilityRegisterInfo facilityRegisterInfo, JSONObject data) {
        // The token from the heartbeat and the current time are saved together.
        String token = data.getStr("token");
        facilityRegisterInfo.setToken(token);
        facilityRegisterInfo.setTokenUpdateTime(new Date());
        facilityRegisterInfoService.updateFacilityRegisterInfo(facilityRegisterInfo);
    }

    // 重新发送注册
    private void reSendRegister(FacilityRegisterInfo facilityRegisterInfo) {
        // Registration is resent with the current stored record.
        importService.sendRegister(facilityRegisterInfo);
    }

    // 处理心跳失败
    private void handleAuthAbnormal(FacilityRegisterInfo facilityRegisterInfo) {
        // With no record at all, a new failure record is added and nothing else happens.
        if (Objects.isNull(facilityRegisterInfo)) {
            FacilityRegisterInfo abnormalInfo = new FacilityRegisterInfo();
            abnormalInfo.setRegisterCode(FacilityRegisterStatus.IPC_FAILURE_IN_LINK.getCode());
            abnormalInfo.setRegisterMsg(FacilityRegisterStatus.IPC_FAILURE_IN_LINK.getMessage());
            facilityRegisterInfoService.addFacilityRegisterInfo(abnormalInfo);
            return;
        }
        // An expired authorization is handled fully inside isAuthExpired. Otherwise the link is
        // marked failed, and if the token was last refreshed more than 15 days ago the
        // registration is dropped.
        if (isAuthExpired(facilityRegisterInfo)) return;
        facilityRegisterInfo.setRegisterCode(FacilityRegisterStatus.IPC_FAILURE_IN_LINK.getCode());
        facilityRegisterInfo.setRegisterMsg(FacilityRegisterStatus.IPC_FAILURE_IN_LINK.getMessage());
        facilityRegisterInfoService.updateFacilityRegisterInfo(facilityRegisterInfo);
        // For example, a token updated 20 days ago gives update time plus 15 days, which is 5 days
        // ago and before now, so the teardown runs.
        if (DateUtil.offsetDay(facilityRegisterInfo.getTokenUpdateTime(), 15).before(new Date())) {
            log.warn("No normal heartbeat for more than 15 days.");
            importService.initData("cancelRegister");
            //一旦更新成失败或注册异常，就直接将动态创建的客户端清理掉
            mqttServiceLauncher.cleanTbClient();
            FacilityRegisterInfo abnormalInfo = new FacilityRegisterInfo();
            abnormalInfo.setRegisterCode(FacilityRegisterStatus.IPC_FAILURE_IN_LINK.getCode());
            abnormalInfo.setRegisterMsg(FacilityRegisterStatus.IPC_FAILURE_IN_LINK.getMessage());
            facilityRegisterInfoService.addFacilityRegisterInfo(abnormalInfo);
        }
    }

    // 处理心跳失败的情况：判断是否授权到期
    private boolean isAuthExpired(FacilityRegisterInfo facilityRegisterInfo) {
        // A missing expiration returns false, so handleAuthAbnormal goes on with its link-failure
        // path.
        Date expirationTime = facilityRegisterInfo.getRegisterExpirationTime();
        if (Objects.isNull(expirationTime)) {
            log.warn("the register info is abnormal.");
            return false;
        }
        Date today = new Date();
        if (expirationTime.before(today)) {
            log.warn("Authorization expired.");
            // There is a 15-day grace after expiry. Expired 10 days ago, the grace ends in 5 days,
            // so the record becomes IPC_AUTHORIZATION_EXPIRED with that end date formatted into
            // its message. Expired 20 days ago, registration is dropped and
            // IPC_AUTHORIZATION_OVER_DUE is added.
            if (DateUtil.offsetDay(expirationTime, 15).after(today)) {
                facilityRegisterInfo.setRegisterCode(FacilityRegisterStatus.IPC_AUTHORIZATION_EXPIRED.getCode());
                facilityRegisterInfo.setRegisterMsg(String.format(FacilityRegisterStatus.IPC_AUTHORIZATION_EXPIRED.getMessage(), DateUtil.offsetDay(expirationTime, 15)));
                facilityRegisterInfoService.updateFacilityRegisterInfo(facilityRegisterInfo);
            } else {
                importService.initData("cancelRegister");
                //一旦更新成过期失败，就直接将动态创建的客户端清理掉
                mqttServiceLauncher.cleanTbClient();
                FacilityRegisterInfo abnormalInfo = new FacilityRegisterInfo();
                abnormalInfo.setRegisterCode(FacilityRegisterStatus.IPC_AUTHORIZATION_OVER_DUE.getCode());
                abnormalInfo.setRegisterMsg(FacilityRegisterStatus.IPC_AUTHORIZATION_OVER_DUE.getMessage());
                facilityRegisterInfoService.addFacilityRegisterInfo(abnormalInfo);
            }
            // Both expired branches return true, so the caller skips its own failure marking.
            return true;
        }
        return false;
    }

    @Override
    public void uploadDeviceAttributes(List<KvEntry> attributes, FacilityRegisterInfo facilityRegisterInfo) {
        // Publishes to the device's attributes/up topic, built the same way as the register topic
        // with "default" for a missing tenant or customer. The delivery future is discarded.
        int msgId = mqttServiceContext.getMsgIdSeq().incrementAndGet();
        ObjectNode node = JsonTools.newNode();
        attributes.forEach(kv -> JsonTools.putToNode(node, kv));
        int packSize = attributes.size();

        String topic = new StringBuilder()
                .append(COMMON_SEPARATOR)
                .append(ObjectUtil.isEmpty(facilityRegisterInfo.getTenantId()) ? "default" : Long.toString(facilityRegisterInfo.getTenantId())).append(COMMON_SEPARATOR)
                .append(ObjectUtil.isEmpty(facilityRegisterInfo.getCustomerId()) ? "default" : Long.toString(facilityRegisterInfo.getCustomerId())).append(COMMON_SEPARATOR)
                .append(Long.toString(facilityRegisterInfo.getProductId())).append(COMMON_SEPARATOR)
                .append(facilityRegisterInfo.getFacilityCode()).append(COMMON_SEPARATOR)
                .append(DEVICE_ATTRIBUTES_UPLOAD_TOPIC)
                .toString();

        persistMessage(topic, msgId, JsonTools.toNodeBytes(node),
                message -> {
                    log.debug("[{}] Device attr were delivered!", msgId);
                    attributesCount.addAndGet(packSize);
                }, error -> log.warn("[{}] Failed to report device event!", msgId, error)
        );
    }

    @Override
    public MqttDeliveryFuture onDeviceRemoteUpdate(List<KvEntry> attributes, FacilityRegisterInfo facilityRegisterInfo) {
        // Publishes the fields to the device's service/up topic. onFacilityStartRemoteDown sends
        // its remote-start reply through here.
        int msgId = mqttServiceContext.getMsgIdSeq().incrementAndGet();
        log.trace("[{}] Updating device event: {}", msgId, attributes);
        ObjectNode node = JsonTools.newNode();
        attributes.forEach(kv -> JsonTools.putToNode(node, kv));
        int packSize = attributes.size();

        String tenentId = ObjectUtil.isEmpty(facilityRegisterInfo.getTenantId()) ? "default": Long.toString(facilityRegisterInfo.getTenantId());
        String customerId = ObjectUtil.isEmpty(facilityRegisterInfo.getCustomerId()) ? "default": Long.toString(facilityRegisterInfo.getCustomerId());
        String productId =  Long.toString(facilityRegisterInfo.getProductId());
        String facilityId =  facilityRegisterInfo.getFacilityCode();
        String topic = new StringBuilder()
                .append(COMMON_SEPARATOR)
                .append(tenentId).append(COMMON_SEPARATOR)
                .append(customerId).append(COMMON_SEPARATOR)
                .append(productId).append(COMMON_SEPARATOR)
                .append(facilityId).append(COMMON_SEPARATOR)
                .append(DEVICE_SERVICE_UP_TOPIC)
                .toString();

        return persistMessage(topic, msgId, JsonTools.toNodeBytes(node),
                message -> {
                    log.debug("[{}] Device event were delivered!", msgId);
                    attributesCount.addAndGet(packSize);
                }, error -> log.warn("[{}] Failed to report device event!", msgId, error)
        );
    }

    /**
     * Exposes the shared context, and with it the message id sequence and the publish path used
     * here.
     */
    public MqttServiceContext getMqttServiceContext() {
        return mqttServiceContext;
    }
}
