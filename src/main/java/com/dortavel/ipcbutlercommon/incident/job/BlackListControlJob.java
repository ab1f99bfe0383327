/*
 * Enforces a program blacklist defined by stored strategies, once the application is ready. Each
 * strategy names programs to look for with tasklist. An action of 1 also kills them with taskkill.
 * Running programs are reported as an incident event, recorded through incidentRecallService and
 * pushed over MQTT. With report way "Interval" the check repeats on a single-thread scheduler;
 * otherwise it runs once. One shared scheduledFuture holds the periodic task, so each strategy
 * handled replaces the one started before it.
 */
package com.dortavel.ipcbutlercommon.incident.job;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.thread.ThreadFactoryBuilder;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.dortavel.ipcbutlercommon.common.CommandExecutionUtil;
import com.dortavel.ipcbutlercommon.entity.IncidentReportConfig;
import com.dortavel.ipcbutlercommon.entity.Strategy;
import com.dortavel.ipcbutlercommon.incident.entity.RegisterParamDto;
import com.dortavel.ipcbutlercommon.incident.entity.enums.Incident;
import com.dortavel.ipcbutlercommon.incident.entity.enums.RemoteRpcTask;
import com.dortavel.ipcbutlercommon.incident.entity.vo.EventMessage;
import com.dortavel.ipcbutlercommon.mqttservice.MqttService;
import com.dortavel.ipcbutlercommon.mqttservice.entity.data.MqttRpcDataMessage;
import com.dortavel.ipcbutlercommon.mqttservice.utils.JsonTools;
import com.dortavel.ipcbutlercommon.service.IIncidentRecallService;
import com.dortavel.ipcbutlercommon.service.IStrategyService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@ConditionalOnExpression("'${apq.job.type:null}'=='all' || '${apq.job.type:null}'=='register'")
public class BlackListControlJob implements ApplicationListener<ApplicationReadyEvent> {

    @Resource
    private IIncidentRecallService incidentRecallService;

    @Resource
    private IStrategyService strategyService;

    private static ThreadFactory factory = new ThreadFactoryBuilder().setNamePrefix("blackList_control_task_").build();
    /**
     * Created in init, before the ready event, so it exists when tasks are scheduled.
     */
    private ScheduledThreadPoolExecutor schedulerExecutor;
    /**
     * The only periodic check; null when none is scheduled.
     */
    private ScheduledFuture<?> scheduledFuture;

    @Autowired
    private MqttService mqttService;

    @PostConstruct
    public void init() {
        // A single worker thread, so periodic runs never overlap each other.
        schedulerExecutor = new ScheduledThreadPoolExecutor(1, factory);
    }

    @PreDestroy
    public void destroy() {
        // Interrupts a running check and drops the scheduled ones.
        schedulerExecutor.shutdownNow();
    }

    @Override
    public void onApplicationEvent(ApplicationReadyEvent event) {
        // Runs once when the application is ready. An exception here, such as a
        // NumberFormatException from a non-numeric interval, is logged and skips the strategies
        // not yet handled.
        try {
            doBlackListControl();
        } catch (Exception e) {
            log.error("init BlackListControl error.", e);
        }
    }

    public void doBlackListControl() {
        List<Strategy> strategyList = strategyService
                .getStrategyByMethodLike(RemoteRpcTask.BLACK_LIST_START.getMethod());

        if (CollUtil.isEmpty(strategyList)) {
            return;
        }

        // Strategies are handled in list order. Because they share one scheduledFuture, the last
        // interval strategy is the one left running.
        strategyList.stream().forEach(strategy -> {
            MqttRpcDataMessage mqttRpcDataMessage = JSONUtil.toBean(strategy.getMqttRpcDataMessage(),
                    MqttRpcDataMessage.class);
            handleBlackListControlTask(mqttRpcDataMessage);
        });
    }

    private void handleBlackListControlTask(MqttRpcDataMessage taskMsg) {
        String params = taskMsg.getParams();
        // A missing bizRequestId or empty params means the blacklist is switched off, so any
        // periodic check is cancelled.
        if (StrUtil.isEmpty(taskMsg.getBizRequestId()) || StrUtil.isEmpty(params)) {
            stopBlackListControlTask();
            return;
        }

        JSONObject taskParams = JSONUtil.parseObj(params);

        JSONObject conditionVo = taskParams.getJSONObject("condition");
        JSONObject reportIncidentVo = taskParams.getJSONObject("reportIncident");
        // An action of 1 means kill and record; any other value only records.
        Integer actionType = taskParams.getInt("action");

        RegisterParamDto registerParamDto = JSONUtil.toBean(conditionVo, RegisterParamDto.class);

        IncidentReportConfig incidentReportConfig = JSONUtil.toBean(reportIncidentVo, IncidentReportConfig.class);

        List<RegisterParamDto.RegisterDetailParamDto> programs = registerParamDto.getPrograms();
        // "Interval" is compared case-sensitively; any other report way, including null, runs a
        // single check.
        if(StrUtil.equals(incidentReportConfig.getReportWay(), "Interval")) {
            doBlackListControlContinuouslyTask(actionType, incidentReportConfig, programs);
        }else {
            // Cancels an earlier periodic check, so a one-off strategy is not overlaid by an old
            // schedule.
            stopBlackListControlTask();
            doBlackListControlTask(actionType, incidentReportConfig, programs);
        }

    }

    private void doBlackListControlTask(Integer actionType, IncidentReportConfig incidentReportConfig,
            List<RegisterParamDto.RegisterDetailParamDto> programs) {
        // The catch keeps a failing run from escaping. Under scheduleAtFixedRate, an escaping
        // exception would cancel every later run.
        try {
            List<String> abnormalSoft = getBlackListAbnormalSoft(programs);
            if (actionType == 1) {
                abnormalSoft.forEach(this::killAbnormalSoft);
            }

            sendBlackListAbnormalSoftInfo(actionType, abnormalSoft, incidentReportConfig);
        } catch (Exception e) {
            log.error("BlackListControlTask error", e);
        }
    }

    private void doBlackListControlContinuouslyTask(Integer actionType, IncidentReportConfig incidentReportConfig,
            List<RegisterParamDto.RegisterDetailParamDto> programs) {
        // The first interval strategy only starts the task; later ones cancel the current task
        // before starting their own.
        if (Objects.isNull(scheduledFuture)) {
            startBlackListControlTask(actionType, incidentReportConfig, programs);
            return;
        }

        stopBlackListControlTask();
        startBlackListControlTask(actionType, incidentReportConfig, programs);
    }

    private void startBlackListControlTask(Integer actionType, IncidentReportConfig incidentReportConfig,
            List<RegisterParamDto.RegisterDetailParamDto> programs) {
        // Runs immediately, then at each interval. For example, reportInterval "30" with seconds
        // runs at 0, 30, 60 seconds and so on. A period of zero or less makes scheduleAtFixedRate
        // throw.
        scheduledFuture = schedulerExecutor
                .scheduleAtFixedRate(() -> doBlackListControlTask(actionType, incidentReportConfig, programs),
                        0L, Long.parseLong(incidentReportConfig.getReportInterval()), incidentReportConfig.getTimeUnit());
    }

    private List<String> getBlackListAbnormalSoft(List<RegisterParamDto.RegisterDetailParamDto> programs) {
        List<String> abnormalSoft = new ArrayList<>();
        for (RegisterParamDto.RegisterDetailParamDto program : programs) {
            // The trimmed name is the one checked, killed and reported.
            String name = StrUtil.trim(program.getName());
            if (isRunningProcess(name)) {
                abnormalSoft.add(name);
            }
        }

        return abnormalSoft;
    }

    // 上报黑名单异常信息
    private void sendBlackListAbnormalSoftInfo(Integer actionType, List<String> abnormalSoft,
            IncidentReportConfig incidentReportConfig) {

        // Nothing is recorded or sent when no listed program is running.
        if (CollectionUtil.isEmpty(abnormalSoft)) {
            return;
        }

        EventMessage eventMessage = EventMessage.builder().requestId(2).methodName(Incident.BLACK_LIST.getIdentifier())
                .params(EventMessage.EventMessageDetail.builder()
                        .reportIncidentName(incidentReportConfig.getReportIncidentName())
                        .reportIncidentLevel(incidentReportConfig.getReportIncidentLevel())
                        .reportIncidentType(incidentReportConfig.getReportIncidentType())
                        .reportIncidentSubType(incidentReportConfig.getReportIncidentSubType())
                        .outlierDesc(abnormalSoft.toString()).actionType(actionType == 1 ? "阻止并记录" : "记录")
                        .result("success").build()
                        .init())
                .build();

        // The same eventMessage is reused. Each iteration calls addMessageDetail on it again
        // before recording and sending it, so there is one record and one MQTT event per running
        // program.
        for (String softData : abnormalSoft) {
            ((EventMessage.EventMessageDetail) eventMessage.getParams()).addMessageDetail("wbl", softData);

            incidentRecallService.addIncidentRecall(eventMessage);
            // eventMessage convert to device message
            mqttService.onDeviceEventUpdate(JsonTools.getKvEntries(JsonTools.fromString(JSONUtil.toJsonStr(eventMessage))));
            log.info("存在软件检测接口扫描告警，上报告警事件: mapData:{}", eventMessage);
        }
    }

    private void stopBlackListControlTask() {
        if (Objects.nonNull(scheduledFuture)) {
            // cancel(false) lets a check already in progress finish instead of interrupting it.
            scheduledFuture.cancel(false);
            scheduledFuture = null;
        }
    }

    /**
     * 判断进程是否在运行
     */
    public boolean isRunningProcess(String processName) {
        // Rejected names count as not running, so they are never killed or reported.
        if (!isValidImageName(processName)) {
            log.warn("Invalid process name: {}", processName);
            return false;
        }
        // For "notepad.exe", the command is tasklist -fo csv -fi "imagename eq notepad.exe". A
        // match is any output line containing the name, ignoring case.
        String cmd = "tasklist -fo csv -fi \"imagename eq " + processName + '"';
        List<String> results = CommandExecutionUtil.executeWinCommand(cmd);
        for (String result : results) {
            if (StrUtil.containsIgnoreCase(result, processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 停止进程
     */
    public void killAbnormalSoft(String processName) {
        if (!isValidImageName(processName)) {
            log.warn("Invalid process name: {}", processName);
            return;
        }
        // /F forces termination, and /IM targets every process with that image name, not a single
        // one.
        String cmd = "taskkill /F /IM \"" + processName + "\"";
        List<String> result = CommandExecutionUtil.executeWinCommand(cmd);
        log.info("Killing program in progress: {}， result: {}", processName, result);
    }

    /**
     * Refuses blank names and characters that could break out of the quoted name in the tasklist
     * and taskkill command lines.
     */
    private static boolean isValidImageName(String processName) {
        return StrUtil.isNotBlank(processName)
                && !StrUtil.containsAny(processName, '"', '<', '>', '|', '\r', '\n');
    }
}
