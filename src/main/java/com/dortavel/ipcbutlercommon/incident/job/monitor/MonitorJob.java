/*
 * Keeps periodic monitor tasks, one map entry per Incident, in step with configurations pushed in
 * an MQTT RPC message, and reports what the tasks detect. handleTask stores the caller's executor
 * and task map in fields, parses the params as a JSON array of EndpointMonitorConfig, and passes
 * the first entry matching the subclass's identifier to doTask. doTask then starts, stops,
 * restarts or leaves that task. Subclasses implement startTask, usually by handing a Runnable to
 * executeMonitorAttrTask, and report through sendEventMessage, which records the event locally
 * and, when remote configuration is enabled, also publishes it over MQTT.
 */
package com.dortavel.ipcbutlercommon.incident.job.monitor;

import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONUtil;

import com.dortavel.ipcbutlercommon.context.ApplicationContext;
import com.dortavel.ipcbutlercommon.incident.entity.EndpointMonitorConfig;
import com.dortavel.ipcbutlercommon.incident.entity.enums.Incident;
import com.dortavel.ipcbutlercommon.incident.entity.vo.EventMessage;
import com.dortavel.ipcbutlercommon.incident.service.impl.EventProcessor;
import com.dortavel.ipcbutlercommon.mqttservice.MqttService;
import com.dortavel.ipcbutlercommon.mqttservice.context.MqttServiceContext;
import com.dortavel.ipcbutlercommon.mqttservice.entity.data.MqttRpcDataMessage;
import com.dortavel.ipcbutlercommon.mqttservice.utils.JsonTools;
import com.dortavel.ipcbutlercommon.service.IIncidentRecallService;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public abstract class MonitorJob {
    @Resource
    private IIncidentRecallService incidentRecallService;
    @Resource
    private MqttService mqttService;
    @Resource
    protected MqttServiceContext mqttServiceContext;
    /**
     * Null until the first handleTask call sets it, and overwritten by each later call; doTask,
     * stopTask and executeMonitorAttrTask all depend on it.
     */
    protected ScheduledThreadPoolExecutor schedulerExecutor;
    /**
     * Keyed by Incident, so a config's reportIncidentIdentifier decides which entry is started,
     * replaced or removed.
     */
    protected Map<Incident, ApqEndpointMonitorJob.MonitorTask> monitorTasks;

    @Resource
    protected EventProcessor eventProcessor;


    public void handleTask(MqttRpcDataMessage taskMsg, ScheduledThreadPoolExecutor schedulerExecutor,
                           Map<Incident, ApqEndpointMonitorJob.MonitorTask> monitorTasks, String identifierFilter) {
        try {
            String params = taskMsg.getParams();
            // A message without a business request id or params is ignored before the shared
            // fields are overwritten.
            if (StrUtil.isEmpty(taskMsg.getBizRequestId()) || StrUtil.isEmpty(params)) {
                return;
            }
            this.schedulerExecutor = schedulerExecutor;
            this.monitorTasks = monitorTasks;
            // A params string that is not a JSON array, or any exception from doTask, is caught
            // and logged below.
            JSONArray configArray = JSONUtil.parseArray(params);
            List<EndpointMonitorConfig> configs = JSONUtil.toList(configArray, EndpointMonitorConfig.class);
            // Only the first config whose identifier equals identifierFilter is applied, and
            // nothing happens when none match.
            configs.stream()
                    .filter(config -> StrUtil.equals(identifierFilter, config.getReportIncidentIdentifier()))
                    .findFirst()
                    .ifPresent(this::doTask);
        } catch (Exception e) {
            log.error("handle MonitorJob error", e);
        }
    }


    /**
     * With no running task, an enabled config starts one and a disabled one (0) is ignored. An
     * equal config is ignored too, a disabled one stops the task, and a changed one restarts it.
     */
    protected void doTask(EndpointMonitorConfig config) {
        Incident incident = Incident.getIncidentByIdentifier(config.getReportIncidentIdentifier());
        // check monitorTasks pool
        ApqEndpointMonitorJob.MonitorTask monitorTask = monitorTasks.get(incident);
        if (Objects.isNull(monitorTask)) {
            log.debug("MonitorJob - monitorTask pool no incident{},use config {}  start task",
                    config.getReportIncidentIdentifier(), config);
            if (config.getEnabled() == 0) {
                return;
            }
            // startTask
            startTask(config);
            return;
        }
        // not change
        if (monitorTask.getConfig().equals(config)) {
            // Equality uses EndpointMonitorConfig.equals, so resending an identical config keeps
            // the running schedule and its timing.
            return;
        }
        // disabled
        if (config.getEnabled() == 0) {
            // stopTask
            stopTask(config);
            return;
        }
        //update
        stopTask(config);
        // The stop above is needed because executeMonitorAttrTask would otherwise replace the map
        // entry and leave the old future running.
        startTask(config);
    }

    protected void stopTask(EndpointMonitorConfig config) {
        Incident incident = Incident.getIncidentByIdentifier(config.getReportIncidentIdentifier());
        ApqEndpointMonitorJob.MonitorTask monitorTask = monitorTasks.get(incident);
        if (Objects.isNull(monitorTask)) {
            return;
        }
        // cancel(false) lets a run already in progress finish and only prevents later runs.
        monitorTask.getScheduledFuture().cancel(false);
        monitorTasks.remove(incident);
    }

    protected abstract void startTask(EndpointMonitorConfig config);

    protected void executeMonitorAttrTask(EndpointMonitorConfig config, Runnable task) {
        Incident incident = Incident.getIncidentByIdentifier(config.getReportIncidentIdentifier());
        // The first run is immediate, and later runs come every reportInterval units of the
        // config's TimeUnit. For example, "30" with SECONDS runs every 30 seconds. A non-numeric
        // interval throws NumberFormatException, which reaches handleTask's catch.
        ScheduledFuture<?> scheduledFuture = schedulerExecutor.scheduleAtFixedRate(task, 0,
                Long.parseLong(config.getReportInterval()), config.getTimeUnit());
        monitorTasks.put(
                incident,
                ApqEndpointMonitorJob.MonitorTask.builder().config(config).scheduledFuture(scheduledFuture).build());
    }

    /**
     * 发送事件
     */
    protected void sendEventMessage(EndpointMonitorConfig config, String outlierDesc) {
        // The detail always carries action type "记录" and result "success"; outlierDesc is its only
        // per-call text.
        EventMessage eventMessage = EventMessage.builder()
                .requestId(config.getId())
                .methodName(config.getReportIncidentIdentifier())
                .params(
                        EventMessage.EventMessageDetail.builder()
                                .reportIncidentName(config.getReportIncidentName())
                                .reportIncidentLevel(config.getReportIncidentLevel())
                                .reportIncidentClass(config.getReportIncidentClass())
                                .reportIncidentType(config.getReportIncidentType())
                                .reportIncidentSubType(config.getReportIncidentSubType())
                                .outlierDesc(outlierDesc)
                                .actionType("记录")
                                .result("success")
                                .build().init())
                .build();
        sendEventMessage(eventMessage);
    }

    /**
     * 发送事件
     *
     * @param eventMessage got eventMessage
     */
    protected void sendEventMessage(EventMessage eventMessage) {
        log.debug("MonitorJob - sendEventMessage:{}", eventMessage.getParams());
        // The event is recorded through the recall service whether or not it is published.
        incidentRecallService.addIncidentRecall(eventMessage);
        if (ApplicationContext.isRemoteConfigEnable()) {
            mqttService.onDeviceEventUpdate(JsonTools.getKvEntries(JsonTools.fromString(JSONUtil.toJsonStr(eventMessage))));
        }
    }
}
