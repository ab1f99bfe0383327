/*
 * Every 60 seconds after the previous run ends, reads the hardware-port control strategy (remote
 * configuration takes precedence over local), asks the native port library for the current
 * permission of each configured device, and collects the devices whose permission differs from the
 * expected one. Each collected device is stored as an incident and, under remote configuration,
 * also published over MQTT; per-device periodic report tasks on a three-thread pool are then
 * started, replaced or cancelled. abnormalHardware, repeatSendEventSchedulerPools and
 * oldReportConfigs carry state between runs, and the periodic tasks read the latest
 * abnormalHardware. The bean only exists when apq.job.type is "all" or "control"; init must run
 * before the scheduled task and destroy stops the executors before releasing the library.
 */
package com.dortavel.ipcbutlercommon.incident.job;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.thread.ThreadFactoryBuilder;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.dortavel.ipcbutlercommon.context.ApplicationContext;
import com.dortavel.ipcbutlercommon.entity.IncidentReportConfig;
import com.dortavel.ipcbutlercommon.entity.Strategy;
import com.dortavel.ipcbutlercommon.incident.entity.HwPortControllerDto;
import com.dortavel.ipcbutlercommon.incident.entity.vo.EventMessage;
import com.dortavel.ipcbutlercommon.incident.service.DeviceChangeCallbackImpl;
import com.dortavel.ipcbutlercommon.incident.utils.HwPortControllerUtil;
import com.dortavel.ipcbutlercommon.incident.utils.IHwPortController;
import com.dortavel.ipcbutlercommon.incident.utils.IHwPortController.HwportNetPermEnum;
import com.dortavel.ipcbutlercommon.incident.utils.IHwPortController.HwportStoragePermEnum;
import com.dortavel.ipcbutlercommon.incident.utils.USBCheck;
import com.dortavel.ipcbutlercommon.mqttservice.MqttService;
import com.dortavel.ipcbutlercommon.mqttservice.entity.data.MqttRpcDataMessage;
import com.dortavel.ipcbutlercommon.mqttservice.utils.JsonTools;
import com.dortavel.ipcbutlercommon.service.IIncidentRecallService;
import com.dortavel.ipcbutlercommon.service.IStrategyService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

import static com.dortavel.ipcbutlercommon.incident.utils.IHwPortController.HwportNetPermEnum.APQ_HWPORT_NET_PERM_ALLOW;
import static com.dortavel.ipcbutlercommon.incident.utils.IHwPortController.HwportNetPermEnum.APQ_HWPORT_NET_PERM_DENY;
import static com.dortavel.ipcbutlercommon.incident.utils.IHwPortController.HwportNetPermEnum.APQ_HWPORT_NET_PERM_LIMIT;
import static com.dortavel.ipcbutlercommon.incident.utils.IHwPortController.HwportNetPermEnum.APQ_HWPORT_NET_PERM_NO_LIMIT;
import static com.dortavel.ipcbutlercommon.incident.utils.IHwPortController.HwportNormalPermEnum.APQ_HWPORT_NORMAL_PERM_ALLOW;
import static com.dortavel.ipcbutlercommon.incident.utils.IHwPortController.HwportStoragePermEnum.APQ_HWPORT_STORAGE_PERM_READ_ONLY;
import static com.dortavel.ipcbutlercommon.incident.utils.IHwPortController.HwportStoragePermEnum.APQ_HWPORT_STORAGE_PERM_READ_WRITE;
import static com.dortavel.ipcbutlercommon.incident.utils.IHwPortController.HwportStoragePermEnum.APQ_HWPORT_STORAGE_PERM_WRITE_IN_ONLY;
import static com.dortavel.ipcbutlercommon.incident.utils.IHwPortController.HwportStoragePermEnum.APQ_HWPORT_STORAGE_PERM_WRITE_OUT_ONLY;

/**
 * 接口管控-硬件管控任务
 */
@Component
@ConditionalOnExpression("'${apq.job.type:null}'=='all' || '${apq.job.type:null}'=='control'")
public class ApqControlJob {
    private static final Logger log = LoggerFactory.getLogger(ApqControlJob.class);

    @Resource
    private IIncidentRecallService incidentRecallService;

    @Resource
    private IStrategyService strategyService;

    @Resource
    private MqttService mqttService;

    @Autowired
    private DeviceChangeCallbackImpl deviceChangeCallback;
    /**
     * Single-thread executor used only once, for the startup library initialisation and
     * device-notification registration.
     */
    private ScheduledExecutorService scheduler;

    /**
     * Shared by the periodic report pool so its threads are named report_control_task_ followed by
     * a sequence.
     */
    private static ThreadFactory factory = new ThreadFactoryBuilder().setNamePrefix("report_control_task_").build();
    /**
     * Written on the scheduled-task thread and read by the report pool threads; volatile so each
     * periodic send sees the latest snapshot. Each run assigns a freshly built map rather than
     * mutating the old one.
     */
    private volatile Map<String, Object> abnormalHardware;
    /**
     * Periodic report task per abnormal device, keyed by the device enum name, kept in step with
     * oldReportConfigs.
     */
    private Map<String, ScheduledFuture<?>> repeatSendEventSchedulerPools = new ConcurrentHashMap<>();
    /**
     * Runs the periodic report tasks; created in init, so nothing may be scheduled before init
     * completes.
     */
    private ScheduledThreadPoolExecutor schedulerExecutor;
    private ScheduledFuture<?> scheduledFuture;
    /**
     * Last report config applied per device key; adjustRepeatSendEventSchedule compares it with
     * the new one to decide whether a periodic task must be restarted.
     */
    private Map<String, IncidentReportConfig> oldReportConfigs = new HashMap<>();

    @PostConstruct
    public void init() {

        // 扫描系统时提取USB设备
        USBCheck.getAddUSB();

        scheduler = Executors.newSingleThreadScheduledExecutor();
        // submit returns immediately, so bean startup does not wait for the native initialisation;
        // the return codes are only logged.
        scheduler.submit(() -> {
            // 初始化dll
            int ret = IHwPortController.instanceDll.APQ_HWPORT_Initialize();
            log.info("APQ_HWPORT_Initialize ret:{}", ret);
            //注册USB监听回调函数
            ret = IHwPortController.instanceDll.APQ_HWPORT_Register_Device_Notification(deviceChangeCallback);
            log.info("APQ_HWPORT_Register_Device_Notification ret:{}", ret);
        });

        // Three core threads; several device keys can report in parallel, further tasks wait for a
        // free thread.
        schedulerExecutor = new ScheduledThreadPoolExecutor(3, factory);

    }

    @PreDestroy
    public void destroy() {
        // shutdownNow interrupts running tasks and drops queued ones, so no periodic send is
        // started after the library is unregistered below.
        scheduler.shutdownNow();
        schedulerExecutor.shutdownNow();
        //取消注册USB监听回调函数
        int ret = IHwPortController.instanceDll.APQ_HWPORT_Unregister_Device_Notification();
        log.info("APQ_HWPORT_Unregister_Device_Notification ret:{}", ret);

        // 反初始化dll
        ret = IHwPortController.instanceDll.APQ_HWPORT_Uninitialize();
        log.info("APQ_HWPORT_Uninitialize ret:{}", ret);
    }

    /**
     * A given future is cancelled without interrupting a send already in progress, and the caller
     * must remove it from the maps itself; null means a full reset of all periodic reports.
     */
    public void stopScheduledFuture(ScheduledFuture<?> scheduledFuture) {
        if (Objects.nonNull(scheduledFuture)) {
            scheduledFuture.cancel(false);
        } else if (!this.repeatSendEventSchedulerPools.isEmpty()) {
            // With no future given, every periodic report task is cancelled with interruption and
            // forgotten with its config, so a later abnormal key starts a new one.
            this.repeatSendEventSchedulerPools.values().stream().forEach(sf -> sf.cancel(true));
            this.repeatSendEventSchedulerPools.clear();
            this.oldReportConfigs.clear();
        }

    }

    /**
     * fixedDelay measures from the end of the previous run, so slow native calls never make two
     * runs overlap.
     */
    @Scheduled(fixedDelay = 60000)
    protected void controlProgramTask() {
        //远程优先级高于本地
        Strategy strategy = null;
        // When both sources are enabled the remote strategy wins; when neither is, strategy stays
        // null and every periodic report is stopped.
        if (ApplicationContext.isRemoteConfigEnable()) {
            strategy = strategyService.getStrategyByMethod("controll_4_merge");
            log.info("硬件管控-使用远程策略：{}", strategy);
        } else if (ApplicationContext.isLocalConfigEnable()) {
            strategy = strategyService.getStrategyByMethod("controll_local");
            log.info("硬件管控-使用本地策略：{}", strategy);
        }

        if (Objects.isNull(strategy)) {
            log.info("未获取到获取硬件监控配置");
            this.stopScheduledFuture(null);
            return;
        }

        // The strategy stores a serialized RPC message whose params field is itself a JSON string
        // holding the task configuration.
        MqttRpcDataMessage body = JSONUtil.toBean(strategy.getMqttRpcDataMessage(), MqttRpcDataMessage.class);
        String params = body.getParams();
        if (StrUtil.isEmpty(params)) {
            log.info("未获取到获取硬件监控配置");
            this.stopScheduledFuture(null);
            return;
        }

        // sendTime is only logged.
        Long sendTime = body.getSendTime();

        log.info("执行硬件监控, sendTime:{}, params:{}", sendTime, params);
        JSONObject taskParams = JSONUtil.parseObj(params);
        // An empty params object means the configuration was cleared, which stops all periodic
        // reports just like a missing strategy.
        if (Objects.isNull(taskParams) || taskParams.isEmpty()) {
            log.info("硬件监控配置已被清空");
            this.stopScheduledFuture(null);
            return;
        }

        // Each condition element describes one device check; an empty or absent array also resets
        // all periodic reports.
        JSONArray condition = taskParams.getJSONArray("condition");

        // 硬件监控配置已被清空时直接终止定时器
        if (CollectionUtil.isEmpty(condition)) {
            log.info("硬件监控配置已被清空");
            this.stopScheduledFuture(null);
            return;
        }
        // 将各上报配置转为IncidentReportConfig
        JSONObject mergeReportIncident = taskParams.getJSONObject("reportIncident");
        mergeReportIncident.entrySet().stream().forEach(e -> {
            IncidentReportConfig reportConfig = JSONUtil.toBean(JSONUtil.parseObj(e.getValue()), IncidentReportConfig.class);
            reportConfig.setReportIncidentIdentifier(e.getKey()); //提前赋值
            mergeReportIncident.set(e.getKey(), reportConfig);
        });

        List<HwPortControllerDto> hwPortControllerDtos = new ArrayList<>();
        // 远程配置将conditions的json数据转为HwPortControllerDto对象
        if (ApplicationContext.isRemoteConfigEnable()) {
            // Remote conditions bind field by field to HwPortControllerDto.
            hwPortControllerDtos = JSONUtil.toList(condition, HwPortControllerDto.class);

            // 本地配置单独处理
        } else if (ApplicationContext.isLocalConfigEnable()) {
            // Local conditions need conversion first, and their comma-separated keys need report
            // configs registered per device.
            hwPortControllerDtos = HwPortControllerUtil.adapterLocalConfigConditionToHwDtos(condition);

            if (ApplicationContext.isLocalConfigEnable()) {
                this.adapterLocalConfigConditionToMergeReportIncident(condition, mergeReportIncident);
            }
        }

        try {
            // Filled by doHwPortController with device enum name to the permission code read; a
            // key appears at most once even if several devices under it mismatch.
            Map<String, Object> mapRequest = new HashMap<>();
            for (HwPortControllerDto hwPortControllerDto : hwPortControllerDtos) {
                doHwPortController(hwPortControllerDto, mapRequest);
            }
            if (!mapRequest.isEmpty()) {
                // Each abnormal device is reported once right away, independent of any periodic
                // task for it.
                mapRequest.entrySet().forEach((entry) -> {
                    String hwKey = entry.getKey();
                    log.info("硬件监控检测到异常：{}", hwKey);
                    IncidentReportConfig reportConfig = mergeReportIncident.get(hwKey, IncidentReportConfig.class);
                    sendHwPortControllerEvent(MapUtil.of(entry.getKey(), entry.getValue()), reportConfig);
                });
            }
            // 判断是否需要调整定时上报策略
            this.adjustRepeatSendEventSchedule(mapRequest, mergeReportIncident);
        } catch (Exception e) {
            // Any failure in the checks, the immediate sends or the schedule adjustment ends this
            // run after logging; the next run retries 60 seconds later.
            log.error("APQ_HWPORT ERROR: {}", e.getMessage());
        }
    }

    // 根据计划调整上报任务
    private void adjustRepeatSendEventSchedule(Map<String, Object> mapRequest, JSONObject mergeReportIncident) {
        // The periodic tasks read this field on every execution, so they always report the most
        // recent detection rather than the one from when they were scheduled.
        abnormalHardware = mapRequest; // 保存定时任务需要上报的内容
        // Live view of the keys; the periodic-task keys below are likewise a live view of the
        // concurrent map.
        Set<String> currentHardwareAbnormalKeys = mapRequest.keySet(); // 当前异常的上报硬件
        Set<String> sendingEventHardwareKeys = this.repeatSendEventSchedulerPools.keySet(); // 正在上报的硬件

        // 取消不再异常的上报
        List<String> noLongerAbnormal = sendingEventHardwareKeys.stream().filter(e -> !currentHardwareAbnormalKeys.contains(e)).collect(Collectors.toList());
        if (!noLongerAbnormal.isEmpty()) {
            noLongerAbnormal.stream().forEach(e -> {
                // The future, the saved config and the map entry are all dropped, so the device
                // starting fresh if it becomes abnormal again.
                ScheduledFuture<?> reportFuture = this.repeatSendEventSchedulerPools.get(e);
                this.stopScheduledFuture(reportFuture);
                this.repeatSendEventSchedulerPools.remove(e);
                this.oldReportConfigs.remove(e);
            });
        }

        // 调整或者添加上报
        if (!mapRequest.isEmpty()) {
            mapRequest.entrySet().forEach((entry) -> {
                String key = entry.getKey();
                log.info("硬件监控检测到异常：{}", key);
                IncidentReportConfig reportConfig = mergeReportIncident.get(key, IncidentReportConfig.class);
                // Null when no periodic task runs for this device yet.
                ScheduledFuture<?> reportFuture = this.repeatSendEventSchedulerPools.get(key);

                // 需要取消序列的情况
                IncidentReportConfig oldReportConfig = this.oldReportConfigs.get(key);
                // An existing task is cancelled when the report way switches to trigger, or stays
                // Interval but its frequency changed; in the second case the block below starts a
                // replacement. Otherwise the running task continues untouched.
                if (Objects.nonNull(reportFuture)) {
                    // trigger上报时取消对应的序列
                    if (StrUtil.equals(reportConfig.getReportWay(), "trigger")
                            // 序列时且序列调整
                            || ((StrUtil.equals(reportConfig.getReportWay(), "Interval")) && reportConfig.isChangeReportFrequency(oldReportConfig))) {
                        this.stopScheduledFuture(reportFuture);
                        repeatSendEventSchedulerPools.remove(key);
                    }
                }

                // 需要开启序列的情况
                if ((StrUtil.equals(reportConfig.getReportWay(), "Interval")) && reportConfig.isChangeReportFrequency(oldReportConfig)) {
                    ScheduledFuture<?> scheduledFutureNew = schedulerExecutor.scheduleAtFixedRate(new SendHwPortControlEvent(reportConfig), 0, Long.parseLong(reportConfig.getReportInterval()),
                            reportConfig.getTimeUnit());

                    // A replacement future overwrites any previous entry for the key.
                    this.repeatSendEventSchedulerPools.put(key, scheduledFutureNew);
                }

                // 保存现在的配置
                this.oldReportConfigs.put(key, reportConfig);
            });


        }

    }

    /**
     * Holds the report config fixed at scheduling time but reads abnormalHardware on every
     * execution; when the device is missing from the latest snapshot, sendHwPortControllerEvent
     * only logs a warning.
     */
    private class SendHwPortControlEvent implements Runnable {

        private IncidentReportConfig reportConfig;

        public SendHwPortControlEvent(IncidentReportConfig reportConfig) {
            this.reportConfig = reportConfig;
        }


        @Override
        public void run() {
            sendHwPortControllerEvent(abnormalHardware, this.reportConfig);
        }
    }

    /**
     * Initialises the native library for this one check and always uninitialises it in finally,
     * even when a query throws. Devices whose permission does not meet the configuration are added
     * to mapRequest under the device enum name.
     */
    private void doHwPortController(HwPortControllerDto hwPortControllerDto, Map<String, Object> mapRequest) {

        // 初始化dll
        int ret = IHwPortController.instanceDll.APQ_HWPORT_Initialize();
        log.info("APQ_HWPORT_Initialize ret:{}", ret);

        try {
            HwPortControllerDto.DeviceHardwareEnum deviceHardwareEnum = hwPortControllerDto.getKey();
            int doType = hwPortControllerDto.getDoType();
            int limitType = hwPortControllerDto.getLimitType();
            // value is only logged.
            int value = hwPortControllerDto.getValue();

            List<Integer> hwDeviceIds = deviceHardwareEnum.getHwDeviceIds();
            String hwDeviceName = deviceHardwareEnum.getName();
            // Only the Normal, Storage and NET groups are checked; any other group adds nothing.
            if (Objects.equals(deviceHardwareEnum.getHwGroup(), "Normal")) {
                for (Integer hwDeviceId : hwDeviceIds) {

                    // For Normal devices only doType 1 queries the permission, and a device that
                    // is currently allowed counts as abnormal.
                    if (doType == 1) {
                        ret = IHwPortController.instanceDll.APQ_HWPORT_get_normal_device_permit(hwDeviceId);
                        log.info("APQ_HWPORT_get_normal_device_permit doType:{}, limitType;{}，value:{}, hwDeviceId:{}, name;{}, ret:{}",
                                doType, limitType, value, hwDeviceId, hwDeviceName, ret);

                        // 被允许时即刻上报
                        if (ret == APQ_HWPORT_NORMAL_PERM_ALLOW.getCode()) {
                            mapRequest.put(deviceHardwareEnum.name(), ret);
                        }
                    }
                }
            } else if (Objects.equals(deviceHardwareEnum.getHwGroup(), "Storage")) {
                for (Integer hwDeviceId : hwDeviceIds) {
                    // Expected permission is read-write unless doType is 1, where limitType 1 to 4
                    // selects it; e.g. doType 1 and limitType 2 expect read-only, so a device
                    // reporting the read-write code is recorded. Unknown limitType values fall
                    // back to read-write.
                    HwportStoragePermEnum permissionValue = APQ_HWPORT_STORAGE_PERM_READ_WRITE; // 期望值
                    if (doType == 1) {
                        permissionValue = limitType == 1 ?
                                APQ_HWPORT_STORAGE_PERM_READ_WRITE
                                : limitType == 2 ?
                                APQ_HWPORT_STORAGE_PERM_READ_ONLY
                                : limitType == 3 ?
                                APQ_HWPORT_STORAGE_PERM_WRITE_IN_ONLY
                                : limitType == 4 ?
                                APQ_HWPORT_STORAGE_PERM_WRITE_OUT_ONLY
                                : APQ_HWPORT_STORAGE_PERM_READ_WRITE;// 默认
                    }
                    // The permission is queried whatever doType is, so doType only changes the
                    // expected value.
                    ret = IHwPortController.instanceDll.APQ_HWPORT_get_storage_device_permit(hwDeviceId);
                    log.info("APQ_HWPORT_get_storage_device_permit doType:{}, limitType;{}，value:{}, hwDeviceId:{}, name;{}, perm:{}, ret:{}",
                            doType, limitType, value, hwDeviceId, hwDeviceName, permissionValue.getCode(), ret);

                    // 未满足配置时即刻上报
                    if (ret != permissionValue.getCode()) {
                        // Several hardware ids share one key, so the code from the last
                        // mismatching id is the one kept.
                        mapRequest.put(deviceHardwareEnum.name(), ret);
                    }
                }
            } else if (Objects.equals(deviceHardwareEnum.getHwGroup(), "NET")) {
                for (Integer hwDeviceId : hwDeviceIds) {
                    // Expected permission is deny unless doType is 1; then limitType 5 expects no
                    // limit, 6 expects limited, and any other value expects allow.
                    HwportNetPermEnum permissionValue = APQ_HWPORT_NET_PERM_DENY; // 期望值
                    if (doType == 1) {
                        permissionValue = limitType == 5 ?
                                APQ_HWPORT_NET_PERM_NO_LIMIT
                                : limitType == 6 ?
                                APQ_HWPORT_NET_PERM_LIMIT
                                : APQ_HWPORT_NET_PERM_ALLOW;// 默认
                    }
                    ret = IHwPortController.instanceDll.APQ_HWPORT_get_net_device_permit(hwDeviceId, 0);
                    log.info("APQ_HWPORT_get_net_device_permit doType:{}, limitType;{}，value:{}, hwDeviceId:{}, name;{}, perm:{}, ret:{}",
                            doType, limitType, value, hwDeviceId, hwDeviceName, permissionValue.getCode(), ret);

                    // 未满足配置时即刻上报
                    if (ret != permissionValue.getCode()) {
                        mapRequest.put(deviceHardwareEnum.name(), ret);
                    }
                }
            }

        } catch (Exception e) {
            // Entries added before the failure stay in mapRequest and are still reported by the
            // caller.
            log.error("APQ_HWPORT ERROR: {}", e.getMessage());
        } finally {
            // 反初始化dll
            ret = IHwPortController.instanceDll.APQ_HWPORT_Uninitialize();
            log.info("APQ_HWPORT_Uninitialize ret:{}", ret);
        }

    }


    /**
     * 上报与配置标识匹配的硬件接口管控异常事件
     */
    private void sendHwPortControllerEvent(Map<String, Object> mapRequest, IncidentReportConfig reportConfig) {
        // An empty or null snapshot sends nothing, e.g. a periodic task running before any device
        // was found abnormal.
        if (MapUtil.isEmpty(mapRequest)) {
            return;
        }

        log.debug("存在硬件接口扫描告警，上报硬件监控异常告警事件: mapData:{}, use config：{}", mapRequest, reportConfig);

        // Only the entry whose key equals the config's identifier is sent, so one config yields at
        // most one event even when several devices are abnormal.
        Optional<String> willSend = mapRequest.keySet().stream().filter(key -> StrUtil.equals(key, reportConfig.getReportIncidentIdentifier())).findFirst();

        if (willSend.isPresent()) {
            String key = willSend.get();
            // Single-entry map so the event carries only the matched device and its permission
            // code.
            Map<String, Object> willSendResult = new HashMap<String, Object>(1) {{
                put(key, mapRequest.get(key));
            }};

            // requestId and method name are fixed for every control warning; the incident fields
            // all come from the matched report config.
            EventMessage eventMessage = EventMessage.builder()
                    .requestId(3)
                    .methodName("control_warning")
                    .params(EventMessage.EventMessageDetail.builder()
                            .reportIncidentName(reportConfig.getReportIncidentName())
                            .reportIncidentLevel(reportConfig.getReportIncidentLevel())
                            .reportIncidentType(reportConfig.getReportIncidentType())
                            .reportIncidentSubType(reportConfig.getReportIncidentSubType())
                            .outlierDesc("接口管控")
                            .reportIncidentClass(reportConfig.getReportIncidentClass())
                            .actionType("执行")
                            .result("success")
                            .build().init().addMessageDetails(willSendResult))
                    .build();
            log.info("存储事件:{}", eventMessage);
            // The event is always stored locally; publishing over MQTT happens only under remote
            // configuration.
            incidentRecallService.addIncidentRecall(eventMessage);
            //远程配置才能上传接口
            if (ApplicationContext.isRemoteConfigEnable()) {
                mqttService.onDeviceEventUpdate(JsonTools.getKvEntries(JsonTools.fromString(JSONUtil.toJsonStr(eventMessage))));
                log.info("硬件接口扫描告警，上报硬件监控异常告警事件: mapData:{}", willSendResult);
            }
        } else {
            // Reached when a periodic task's device is no longer in the latest snapshot, or the
            // config identifier matches no detected device.
            log.warn("use config: {} sendEvent but not found data {}", reportConfig, mapRequest);
        }
    }

    /**
     * 本地配置单独处理：key含多个硬件（逗号分隔）时，按categorize取上报配置并为每个硬件登记
     */
    public static void adapterLocalConfigConditionToMergeReportIncident(JSONArray condition, JSONObject mergeReportIncident) {
        List<HwPortControllerDto> res = new ArrayList<>();

        // Only condition keys containing commas are handled; a single key relies on its own entry
        // already present in mergeReportIncident.
        condition.stream().forEach(cond -> {
            // Each condition element must be a JSONObject whose key field is a string.
            String key = (String) ((JSONObject) cond).get("key");
            if (key.contains(",")) {
                // The config is looked up by the condition's categorize value instead of its key.
                // The same object is stored under every split key and its identifier is
                // overwritten each time, so for key "A,B" both A and B map to one config whose
                // identifier ends as "B".
                IncidentReportConfig reportConfig = mergeReportIncident.get(((JSONObject) cond).get("categorize", String.class), IncidentReportConfig.class);
                Arrays.stream(key.split(",")).forEach(k -> {
                    reportConfig.setReportIncidentIdentifier(k);
                    mergeReportIncident.set(k, reportConfig);
                });
            }

        });
    }

}
