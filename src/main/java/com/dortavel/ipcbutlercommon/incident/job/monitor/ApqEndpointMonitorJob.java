/*
 * Loads the monitoring strategy once the application is ready and hands its deserialized MQTT RPC
 * message to six monitoring sub-jobs. The strategy is the remote one when remote config is
 * enabled, otherwise the local one. All six sub-jobs share one 30-thread scheduled executor, and
 * five of them also share a map from incident to scheduled task. The executor is built at
 * PostConstruct and shut down at PreDestroy, so scheduling only works between those two callbacks.
 * A static helper re-reads the same strategy to pick the config for a single incident identifier.
 * stopAllScheduled cancels whatever futures that shared map holds.
 */
package com.dortavel.ipcbutlercommon.incident.job.monitor;

import cn.hutool.core.thread.ThreadFactoryBuilder;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONUtil;

import com.dortavel.ipcbutlercommon.context.ApplicationContext;
import com.dortavel.ipcbutlercommon.entity.Strategy;
import com.dortavel.ipcbutlercommon.incident.entity.EndpointMonitorConfig;
import com.dortavel.ipcbutlercommon.incident.entity.enums.Incident;
import com.dortavel.ipcbutlercommon.incident.entity.enums.RemoteRpcTask;
import com.dortavel.ipcbutlercommon.mqttservice.entity.data.MqttRpcDataMessage;
import com.dortavel.ipcbutlercommon.service.IStrategyService;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;

import lombok.Builder;
import lombok.Data;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Component;

/**
 * 监测类，开启该类相关配置，请修改apq.job.type = all或者monitor
 */
@Component
@ConditionalOnExpression("'${apq.job.type:null}'=='all' || '${apq.job.type:null}'=='monitor'")
public class ApqEndpointMonitorJob implements ApplicationListener<ApplicationReadyEvent> {
    private static final Logger log = LoggerFactory.getLogger(ApqEndpointMonitorJob.class);


    @Resource
    private IStrategyService strategyService;

    /**
     * Static, so every instance names its threads with the same prefix.
     */
    private static ThreadFactory factory = new ThreadFactoryBuilder().setNamePrefix("endpoint_monitor_task_").build();

    private ScheduledThreadPoolExecutor schedulerExecutor;

    /**
     * Filled by the sub-jobs that receive it; stopAllScheduled reads it, so it holds the only
     * handles for cancelling their tasks.
     */
    private Map<Incident, ApqEndpointMonitorJob.MonitorTask> monitorTasks = new ConcurrentHashMap<>();

    @Autowired
    private MonitorAttrJob monitorAttrJob;

    @Autowired
    private MonitorHardDiskChangesJob monitorHardDiskChangesJob;

    @Autowired
    private MonitorRestrictedPortsJob monitorRestrictedPortsJob;

    @Autowired
    private MonitorSoftwareJob monitorSoftwareJob;

    @Autowired
    private MonitorBlueScreenJob blueScreenJob;

    @Autowired
    private MonitorNetDisconnectJob netDisconnectJob;

    @Data
    @Builder
    public static class MonitorTask {
        EndpointMonitorConfig config;
        ScheduledFuture<?> scheduledFuture;
    }

    @PostConstruct
    public void init() {
        // A ScheduledThreadPoolExecutor keeps a fixed pool of core threads, so at most 30 monitor
        // tasks run at the same moment and the rest wait in its queue.
        schedulerExecutor = new ScheduledThreadPoolExecutor(30, factory);
    }

    @PreDestroy
    public void destroy() {
        // shutdownNow interrupts running checks and discards pending ones, so no monitor fires
        // after the bean is destroyed.
        schedulerExecutor.shutdownNow();
    }

    @Override
    public void onApplicationEvent(ApplicationReadyEvent applicationReadyEvent) {
        // Catching here keeps a bad or unreadable strategy from propagating out of the ready
        // event; the application then runs with no monitors scheduled.
        try {
            doEndpointMonitor();
        } catch (Exception e) {
            log.error("init end point monitor is error.", e);
        }
    }

    public void doEndpointMonitor() {
        Strategy strategy = null;
        // Remote config takes precedence over local; if neither is enabled, strategy stays null
        // and nothing is scheduled.
        if (ApplicationContext.isRemoteConfigEnable()) {
            strategy = strategyService.getStrategyByMethod(RemoteRpcTask.ATTR_MONITOR_START.getMethod());
            log.info("运行监测-使用远程策略：{}", strategy);
        } else if (ApplicationContext.isLocalConfigEnable()) {
            strategy = strategyService.getStrategyByMethod("attrMonitor_local");
            log.info("运行监测-使用本地策略：{}", strategy);
        }
        if (ObjectUtil.isNotEmpty(strategy)) {
            MqttRpcDataMessage mqttRpcDataMessage = JSONUtil.toBean(strategy.getMqttRpcDataMessage(), MqttRpcDataMessage.class);
            handleMonitorTask(mqttRpcDataMessage);
        }
    }

    private void handleMonitorTask(MqttRpcDataMessage taskMsg) {
        monitorAttrJob.handleTask(taskMsg, schedulerExecutor, monitorTasks);
        monitorHardDiskChangesJob.handleTask(taskMsg, schedulerExecutor, monitorTasks, Incident.SMART_EXCEPTION.getIdentifier());
        // The restricted-ports job receives only the executor, so its tasks are not recorded in
        // monitorTasks and stopAllScheduled cannot cancel them.
        monitorRestrictedPortsJob.handleMonitorRestrictedPortsTask(taskMsg, schedulerExecutor);
        monitorSoftwareJob.handleTask(taskMsg, schedulerExecutor, monitorTasks, Incident.SOFTWARE_RUN.getIdentifier());
        blueScreenJob.handleTask(taskMsg, schedulerExecutor, monitorTasks, Incident.BLUE_SCREEN.getIdentifier());
        netDisconnectJob.handleTask(taskMsg, schedulerExecutor, monitorTasks, Incident.NET_DISCONNECT.getIdentifier());
    }


    /**
     * Returns null when no strategy is found, when params is blank, or when no entry matches.
     * Otherwise it returns the first entry of the params array whose reportIncidentIdentifier
     * equals the argument. For example, params [{"reportIncidentIdentifier":"DiskDisconnect",...}]
     * with "DiskDisconnect" returns that entry.
     */
    public static EndpointMonitorConfig getAttrMonitorConfigByIncidentIdentifier(IStrategyService theStrategyService, String incidentIdentifier) {
        Strategy strategy = null;
        if (ApplicationContext.isRemoteConfigEnable()) {
            strategy = theStrategyService.getStrategyByMethod(RemoteRpcTask.ATTR_MONITOR_START.getMethod());
            log.info("运行监测-使用远程策略：{}", strategy);
        } else if (ApplicationContext.isLocalConfigEnable()) {
            strategy = theStrategyService.getStrategyByMethod("attrMonitor_local");
            log.info("运行监测-使用本地策略：{}", strategy);
        }
        if (Objects.isNull(strategy)) {
            return null;
        }
        MqttRpcDataMessage mqttRpcDataMessage = JSONUtil.toBean(strategy.getMqttRpcDataMessage(), MqttRpcDataMessage.class);
        String params = mqttRpcDataMessage.getParams();
        if (StringUtils.isBlank(params)) {
            return null;
        }
        JSONArray configArray = JSONUtil.parseArray(params);
        List<EndpointMonitorConfig> configs = JSONUtil.toList(configArray, EndpointMonitorConfig.class);
        log.debug("handle MonitorAttrJob configs:{}", configs);
        return configs.stream().filter(config -> StringUtils.equals(config.getReportIncidentIdentifier(), incidentIdentifier))
                .findFirst().orElse(null);
    }

    /**
     * cancel(true) interrupts a check that is running, but the entries stay in the map with their
     * cancelled futures.
     */
    public void stopAllScheduled() {
        monitorTasks.values().forEach(monitorTask -> {
            if (Objects.nonNull(monitorTask.getScheduledFuture())) {
                monitorTask.getScheduledFuture().cancel(true);
            }
        });
    }

}
