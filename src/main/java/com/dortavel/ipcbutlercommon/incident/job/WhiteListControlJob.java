/*
 * Checks that a configured list of programs is running on a Windows machine, reports any that are
 * not, and can optionally try to start them. When the application is ready, stored strategies are
 * loaded and filtered by the context's remote or local mode. Each strategy's RPC message is parsed
 * into an action, a report config and a program list. An "Interval" report config runs the check
 * repeatedly on a single-thread scheduler, while any other config cancels that schedule and runs
 * the check once. A check compares names against tasklist output and against the other job's
 * process test, sends an incident for each missing program, and with action 1 retries starting
 * them through several ways of resolving a path. The scheduledFuture field is the only state
 * shared between these paths.
 */
package com.dortavel.ipcbutlercommon.incident.job;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.thread.ThreadFactoryBuilder;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.dortavel.ipcbutlercommon.common.CommandExecutionUtil;
import com.dortavel.ipcbutlercommon.common.WaitUtil;
import com.dortavel.ipcbutlercommon.context.ApplicationContext;
import com.dortavel.ipcbutlercommon.context.InstalledProgramCache;
import com.dortavel.ipcbutlercommon.entity.IncidentReportConfig;
import com.dortavel.ipcbutlercommon.entity.Strategy;
import com.dortavel.ipcbutlercommon.incident.entity.RegisterParamDto;
import com.dortavel.ipcbutlercommon.incident.entity.enums.Incident;
import com.dortavel.ipcbutlercommon.incident.entity.enums.RemoteRpcTask;
import com.dortavel.ipcbutlercommon.incident.entity.vo.EventMessage;
import com.dortavel.ipcbutlercommon.incident.utils.ProcessExtensionsApqUtil;
import com.dortavel.ipcbutlercommon.mqttservice.MqttService;
import com.dortavel.ipcbutlercommon.mqttservice.entity.data.MqttRpcDataMessage;
import com.dortavel.ipcbutlercommon.mqttservice.utils.JsonTools;
import com.dortavel.ipcbutlercommon.service.IIncidentRecallService;
import com.dortavel.ipcbutlercommon.service.IStrategyService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Component;

/**
 * Only registered when apq.job.type is 'all' or 'register'; an absent property compares as the
 * text 'null', so the bean is skipped.
 */
@Component
@ConditionalOnExpression("'${apq.job.type:null}'=='all' || '${apq.job.type:null}'=='register'")
public class WhiteListControlJob implements ApplicationListener<ApplicationReadyEvent> {

    private static final Logger log = LoggerFactory.getLogger(WhiteListControlJob.class);

    /**
     * 默认尝试启动次数
     */
    private static final int DEF_TRY_START_TIMES = 3;

    @Resource
    private IIncidentRecallService incidentRecallService;

    @Resource
    private IStrategyService strategyService;

    /**
     * 命令行中具有特殊含义的字符
     */
    private static final Pattern SHELL_META_CHARS = Pattern.compile("[&|<>^\"%\\r\\n]");

    /**
     * Gives the scheduler's single worker thread a recognizable name prefix.
     */
    private static ThreadFactory factory = new ThreadFactoryBuilder()
            .setNamePrefix("whiteList_control_task_")
            .build();

    private List<String> excludePrograms = ListUtil.of(
            "svchost.exe", "explorer.exe", "dwm.exe",
            "apq-client.exe", "alg.exe", "csrss.exe",
            "ctfmon.exe", "lsass.exe", "nvvsvc.exe",
            "services.exe", "smss.exe", "winlogon.exe",
            "mstask.exe", "winmgmt.exe", "conhost.exe",
            "sihost.exe", "dllhost.exe", "smartscreen.exe",
            "SearchUI.exe", "igfxEM.exe", "Taskmgr.exe",
            "fontdrvhost.exe", "wscript.exe", "taskhostw.exe",
            "StartMenuExperienceHost.exe", "ShellExperienceHost.exe",
            "SettingSyncHost.exe", "RuntimeBroker.exe", "igfxext.exe",
            "ApplicationFrameHost.exe", "LockApp.exe", "Microsoft.Photos.exe"
    );
    /**
     * Has one worker thread, and a fixed-rate task never overlaps itself, so a slow check (with
     * its waits of several seconds) delays the next run instead of running beside it.
     */
    private ScheduledThreadPoolExecutor schedulerExecutor;
    /**
     * Handle of the repeating check, or null when none is scheduled; the start and stop methods
     * keep it so at most one repeating task exists at a time.
     */
    private ScheduledFuture<?> scheduledFuture;

    @Resource
    private MqttService mqttService;

    /**
     * Asked as a second check when a program name is not found in the tasklist output.
     */
    @Autowired
    private BlackListControlJob blackListControlJob;

    /**
     * Supplies installed-program entries as maps read with the keys "name", "path" and
     * "startPath", used to resolve a name to something that can be launched.
     */
    @Resource
    private InstalledProgramCache installedProgramCache;

    @PostConstruct
    public void init() {
        this.schedulerExecutor = new ScheduledThreadPoolExecutor(1, factory);
    }

    @Override
    public void onApplicationEvent(ApplicationReadyEvent event) {
        // Exceptions are logged and not rethrown, so one bad stored strategy does not fail the
        // ready-event handling.
        try {
            // 启动白名单管控任务
            doWhiteListControl();
        } catch (Exception e) {
            log.error("init WhiteListControl error.", e);
        }
    }

    public void doWhiteListControl() {
        // Keeps every strategy whose method matches the white-list start method. Remote mode then
        // drops "WhiteList_local" and local mode keeps only it. For example, methods [X,
        // "WhiteList_local"] become [X] or ["WhiteList_local"]. With neither mode enabled the list
        // is empty.
        List<Strategy> strategyList = strategyService.getStrategyByMethodLike(RemoteRpcTask.WHITE_LIST_START.getMethod());
        if (ApplicationContext.isRemoteConfigEnable()) {
            strategyList = strategyList.stream()
                    .filter(strategy -> !"WhiteList_local".equals(strategy.getMethod()))
                    .collect(Collectors.toList());
            log.info("软件看门狗-使用远程策略：{}", strategyList);
        } else if (ApplicationContext.isLocalConfigEnable()) {
            strategyList = strategyList.stream()
                    .filter(strategy -> "WhiteList_local".equals(strategy.getMethod()))
                    .collect(Collectors.toList());
            log.info("软件看门狗-使用本地策略：{}", strategyList);
        } else {
            strategyList = new ArrayList<>();
        }
        // Returning here does not stop a repeating task that is already scheduled.
        if (ObjectUtil.isEmpty(strategyList)) return;

        strategyList.stream().forEach(strategy -> {

            // Strategies are applied in list order; with several Interval strategies, each one
            // replaces the previous schedule, so the last one's schedule remains.
            MqttRpcDataMessage mqttRpcDataMessage = JSONUtil.toBean(strategy.getMqttRpcDataMessage(), MqttRpcDataMessage.class);
            handleWhiteListControlTask(mqttRpcDataMessage);
        });

    }

    /**
     * Expects params JSON shaped like
     * {"action":n,"condition":{"programs":[...]},"reportIncident":{...}}, where each program
     * supplies a name.
     */
    private void handleWhiteListControlTask(MqttRpcDataMessage taskMsg) {
        String params = taskMsg.getParams();
        // 策略参数为空，则停用白名单
        if (StrUtil.isEmpty(taskMsg.getBizRequestId()) || StrUtil.isEmpty(params)) {
            // A missing bizRequestId or missing params is treated as a request to disable.
            stopWhiteListControlTask();
            return;
        }
        JSONObject taskParams = JSONUtil.parseObj(params);
        JSONObject condition = taskParams.getJSONObject("condition");
        // Action 1 means try to start the missing programs; any other value only reports them, as
        // the actionType text in the event shows.
        Integer action = taskParams.getInt("action");
        RegisterParamDto registerParamDto = JSONUtil.toBean(condition, RegisterParamDto.class);
        List<RegisterParamDto.RegisterDetailParamDto> programs = registerParamDto.getPrograms();
        JSONObject reportIncident = taskParams.getJSONObject("reportIncident");
        IncidentReportConfig reportConfig = JSONUtil.toBean(reportIncident, IncidentReportConfig.class);
        // Only reportWay "Interval" repeats, using reportInterval and timeUnit; any other value,
        // including a missing reportIncident, runs once.
        if (reportConfig != null && StrUtil.equals(reportConfig.getReportWay(), "Interval")) {
            // 持续定时执行任务
            doWhiteListControlContinuouslyTask(action, reportConfig, programs);
        } else {
            // 策略若不是 Interval, 表示运行一次
            stopWhiteListControlTask();
            // Runs on the caller's thread, which at startup is the ready-event thread, so its
            // waits block that thread.
            doWhiteListControlTask(action, reportConfig, programs);
        }
    }

    /**
     * One check pass. Each name is either a bare image name or an absolute path. Example: with
     * [a.exe, b.exe] and only a.exe running, b.exe is reported and, when the action is 1, the code
     * tries to start it.
     */
    private void doWhiteListControlTask(Integer action, IncidentReportConfig reportConfig, List<RegisterParamDto.RegisterDetailParamDto> programs) {
        try {
            // 不存在的进程列表
            List<String> programNames = programs.stream()
                    .map(RegisterParamDto.RegisterDetailParamDto::getName)
                    .collect(Collectors.toList());

            List<String> abnormalSoft = getWhiteListAbnormalSoft(programNames);

            if (CollectionUtil.isEmpty(abnormalSoft)) {
                return;
            }

            // 发送白名单的异常的软件，并记录日志
            sendWhiteListAbnormalSoftInfo(action, abnormalSoft, reportConfig, "发现未启动的软件");

            // action 为 1 时尝试启动，否则直接返回
            if (action != 1) {
                return;
            }

            // Starts as the full abnormal list and is reassigned each round to the names that are
            // still not running.
            List<String> startupFailedSoft = abnormalSoft;

            // 启动软件次数
            int times = 0;

            // At most three rounds, each followed by a 5000 ms wait, and each recheck covers only
            // the names that are still failing. Example: [b.exe, c.exe] with only c.exe still down
            // after round one means round two retries only c.exe.
            while (times < DEF_TRY_START_TIMES && !CollectionUtil.isEmpty(startupFailedSoft)) {
                // 启动未启动的软件
                startAbnormalSofts(startupFailedSoft);
                WaitUtil.waitMilli(5000);

               startupFailedSoft = getWhiteListAbnormalSoft(startupFailedSoft);
               times++;
            }

            // 发送白名单的异常的软件，并记录日志
            sendWhiteListAbnormalSoftInfo(action, startupFailedSoft, reportConfig, "启动失败的软件");
        } catch (Exception e) {
            // Catching here ends only this pass, and in the scheduled case it keeps the fixed-rate
            // task alive, because a scheduled task that throws gets no further runs.
            log.error("WhiteListControlTask error", e);
        }

    }

    /**
     * 启动 白名单异常的软件
     *
     * @param abnormalSoft 异常的软件列表
     */
    private void startAbnormalSofts(List<String> abnormalSoft) {
        // If the cache is empty nothing is started, not even the absolute-path case.
        List<Map<String, String>> programs = installedProgramCache.getPrograms();

        if (CollectionUtil.isEmpty(programs)) {
            log.warn("init installed program cache not ready.");
            return;
        }

        for (String soft : abnormalSoft) {
            doAbnormalSoftStart(programs, soft);
        }
    }

    /**
     * Tries these in order: an absolute .exe path directly; otherwise, for each installed entry, a
     * name match with an install path, then a startPath containing soft, then a file named exactly
     * soft under the path. The first entry that leads to a launch attempt ends the search. If no
     * attempt reported success, the code falls back to a shell start command.
     */
    private void doAbnormalSoftStart(List<Map<String, String>> programs, String soft) {
        boolean startResult = false;
        // 软件为绝对路径 直接启动
        if (StrUtil.isNotEmpty(soft)) {
            Path path = Paths.get(soft);
            if (path.isAbsolute() && StrUtil.endWith(soft, ".exe")) {
                String cmd = "\"" + ApplicationContext.getRuntimeEnvPath() + "autoExe.exe\" \"" + soft + "\"";
                // Returns after this attempt whatever its result, so absolute paths never reach
                // the later fallbacks.
                boolean processResult = createProcessAsUser(cmd);
                log.info("execute soft result : {}", processResult);
                return;
            }
        }

        programLoop:
        for (Map<String, String> program : programs) {
            // 程序的安装路径
            String path = program.get("path");
            // path 去除双引号
            if (StrUtil.isNotEmpty(path) && StrUtil.startWith(path, "\"") && StrUtil.endWith(path, "\"")) {
                // Strips one pair of surrounding quotes, e.g. "\"C:\\App\"" becomes C:\App.
                path = StrUtil.sub(path, 1, path.length() - 1);
            }

            // 软件名称包含程序名称且存在安装路径时，按安装路径启动
            if (StrUtil.containsIgnoreCase(soft, program.get("name"))
                    && StrUtil.isNotEmpty(path)) {

                // 启动 目标程序
                startResult = startByRegistryPathAndName(path, soft);
                // The test above checks whether the entry's name occurs inside soft, ignoring
                // case, so soft "foo.exe" matches an entry named "Foo". The break ends the search
                // even if the launch failed, which leaves only the shell fallback.
                WaitUtil.waitMilli(1000);
                break;
            }

            // 表示路径
            String startPath = program.get("startPath");
            // path 去除双引号
            if (StrUtil.isNotEmpty(startPath) && StrUtil.startWith(startPath, "\"") && StrUtil.endWith(startPath, "\"")) {
                // Strips one pair of surrounding quotes in the same way as for path.
                startPath = StrUtil.sub(startPath, 1, startPath.length() - 1);
            }
            // 如果存在启动路径，一般认为只有一个完整路径的情况
            if (StrUtil.isNotEmpty(startPath) && StrUtil.containsIgnoreCase(startPath, soft)) {
                // A startPath ending in .exe is used whole. Otherwise it is split on commas and
                // the first .exe element containing soft is launched, e.g.
                // "C:\\a\\x.txt,C:\\a\\foo.exe" with soft foo.exe starts C:\a\foo.exe.
                if (StrUtil.endWith(startPath, ".exe")) {
                    String cmd = "\"" + ApplicationContext.getRuntimeEnvPath() + "autoExe.exe\" \"" + startPath + "\"";
                    startResult = createProcessAsUser(cmd);
                    WaitUtil.waitMilli(1000);
                    break;
                } else {
                    // 存在多个路径的情况
                    List<String> results = StrUtil.split(startPath, ",");
                    for (String result : results) {
                        if (StrUtil.endWith(result, ".exe") && StrUtil.containsIgnoreCase(result, soft)) {
                            String cmd = "\"" + ApplicationContext.getRuntimeEnvPath() + "autoExe.exe\" \"" + result + "\"";
                            startResult = createProcessAsUser(cmd);
                            WaitUtil.waitMilli(1000);
                            // The labelled break leaves both loops. If no element qualifies, the
                            // code goes on to the directory search for this entry.
                            break programLoop;
                        }
                    }
                }
            }

            // Every entry with a non-empty path that reaches this point is walked recursively
            // until a file whose name equals soft exactly (case-sensitive) turns up, so a miss can
            // cost one full directory scan per entry.
            if (StrUtil.isNotEmpty(path)) {
                // 递归查找目录中与软件同名的文件
                List<File> files = null;
                // If walking the directory fails, the error is logged and the entry is skipped
                // through the empty-files check.
                try {
                    files = FileUtil.loopFiles(path);
                } catch (Exception e) {
                    log.error("loop path file error.", e);
                }
                if (CollectionUtil.isEmpty(files)) {
                    continue;
                }
                File targetFile = files.stream()
                        .filter(file -> StrUtil.equals(file.getName(), soft))
                        .findFirst().orElse(null);
                if (Objects.isNull(targetFile)) {
                    continue;
                }

                try {
                    String cmd = "\"" + ApplicationContext.getRuntimeEnvPath() + "autoExe.exe\" \"" + targetFile.getCanonicalPath() + "\"";
                    startResult = createProcessAsUser(cmd);
                } catch (IOException e) {
                    log.error("find target file canonical path error.", e);
                }
                // Stops after the first matching file even if resolving its canonical path or
                // launching it failed.
                break;
            }
        }

        // The fallback runs only when no launch reported success. Empty names and names containing
        // characters with special meaning on the command line are refused before they reach the
        // start command.
        if (!startResult) {
            if (StrUtil.isEmpty(soft) || SHELL_META_CHARS.matcher(soft).find()) {
                log.warn("the soft name is invalid, skip start: {}", soft);
                return;
            }
            // Passes a timeout argument of 5 and only logs the output lines; the result does not
            // feed back into the retry check, which instead uses the next tasklist scan.
            List<String> result = CommandExecutionUtil.executeWinCommandWaitTimeout("start " + soft, 5);
            log.info("start exe result: {}", result);
        }
    }

    /**
     * Resolves an install path in this order: the path itself if it is a file; otherwise path and
     * name joined directly, so a match needs path to end with a separator (e.g. "C:\\App\\" +
     * "foo.exe"); otherwise the first file under path named exactly name.
     */
    private boolean startByRegistryPathAndName(String path, String name) {
        if (StrUtil.isEmpty(path)) {
            log.warn("the target exe path is invalid.");
            return false;
        }

        if (!FileUtil.exist(path)) {
            log.warn("the target exe path is invalid.");
            return false;
        }

        File pathFile = new File(path);
        if (FileUtil.isFile(pathFile)) {
            String cmd = "\"" + ApplicationContext.getRuntimeEnvPath() + "autoExe.exe" + "\" \"" + path + "\"";
            return createProcessAsUser(cmd);
        }

        File targetExe = new File(path + name);
        if (targetExe.exists()) {
            String cmd = "\"" + ApplicationContext.getRuntimeEnvPath() + "autoExe.exe" + "\" \"" + path + name + "\"";
            return createProcessAsUser(cmd);
        }

        // This walk has no local catch, so an error here propagates up to the pass-level catch in
        // doWhiteListControlTask and ends that pass.
        List<File> files = FileUtil.loopFiles(path);

        File targetFile = files.stream()
                .filter(file -> StrUtil.equals(file.getName(), name))
                .findFirst().orElse(null);

        if (Objects.isNull(targetFile)) {
            return false;
        }

        try {
            String cmd = "\"" + ApplicationContext.getRuntimeEnvPath() + "autoExe.exe\" \"" + targetFile.getCanonicalPath() + "\"";
            return createProcessAsUser(cmd);
        } catch (IOException e) {
            log.error("find target file canonical path error.", e);
        }

        return false;
    }

    private boolean createProcessAsUser(String cmd) {
        // Only a return value of 1 counts as success; every other value is treated as a failed
        // launch.
        int result = ProcessExtensionsApqUtil.apq_CreateProcessAsUser(cmd);
        return result == 1;
    }

    /**
     * Always ends up scheduling with the new parameters; the null check only skips the cancel when
     * nothing is scheduled yet.
     */
    private void doWhiteListControlContinuouslyTask(Integer action, IncidentReportConfig reportConfig, List<RegisterParamDto.RegisterDetailParamDto> programs) {
        if (Objects.isNull(this.scheduledFuture)) {
            this.startWhiteListControlTask(action, reportConfig, programs);
            return;
        }

        this.stopWhiteListControlTask();
        this.startWhiteListControlTask(action, reportConfig, programs);
    }

    private void startWhiteListControlTask(Integer action, IncidentReportConfig reportConfig, List<RegisterParamDto.RegisterDetailParamDto> programs) {
        // The first run starts immediately and later runs follow every reportInterval in timeUnit,
        // e.g. "10" with SECONDS. If reportInterval is not a valid long, parseLong throws, and
        // because the previous schedule was already cancelled, nothing is left running.
        this.scheduledFuture = this.schedulerExecutor.scheduleAtFixedRate(() ->
                        this.doWhiteListControlTask(action, reportConfig, programs),
                0,
                Long.parseLong(reportConfig.getReportInterval()),
                reportConfig.getTimeUnit()
        );
    }

    /**
     * 获取 未执行的白名单列表
     *
     * @param programNames 程序列表名
     * @return 未执行的程序列表
     */
    private List<String> getWhiteListAbnormalSoft(List<String> programNames) {
        // Keeps the input order and returns the original names, paths included, so callers can
        // launch them by path.
        List<String> abnormalSoft = new ArrayList<>();

        // 获取本机运行的程序
        List<String> localRunningSoft = getLocalRunningSoft();

        // 检查软件是否异常
        for (String name : programNames) {
            log.info("start to check the software:{} is running normally.", name);
            // 操作系统指令不区分大小写
            String softName = name;

            //软件路径，需要取出来软件名字，才能检查本地运行软件列表（tasklist）
            Path path = Paths.get(name);
            // Reduces an absolute path to its file name, e.g. C:\App\foo.exe becomes foo.exe,
            // because only image names are compared.
            if (path.isAbsolute()) {
                softName = path.toFile().getName();
            }
            log.info("the software name is :{}", softName);

            // Compares image names without regard to case.
            if (isContainLocalRunningSoft(localRunningSoft, softName)) {
                log.info("the local running soft is contains the soft.");
                continue;
            }

            // A second check through the other job, made before the name is counted as missing.
            if (this.blackListControlJob.isRunningProcess(softName)) {
                log.info("the software: {} is running.", softName);
                continue;
            }

            // 记为异常的软件
            abnormalSoft.add(name);
        }

        return abnormalSoft;
    }

    private boolean isContainLocalRunningSoft(List<String> localRunningSoft, String softName) {
        return localRunningSoft.stream()
                .anyMatch(runningSoft -> StrUtil.equalsIgnoreCase(runningSoft, softName));
    }

    /**
     * 获取本地正在运行的程序[正在运行的程序中不包含SYSTEM进程]
     *
     * @return 运行的软件列表
     */
    private List<String> getLocalRunningSoft() {
        // Lists processes as CSV, with USERNAME filters that drop several system and service
        // accounts, so the comparison sees only processes from the remaining accounts.
        String cmd = "cmd /c tasklist -fi \"USERNAME ne NT AUTHORITY\\SYSTEM\" -fi \"USERNAME ne NT AUTHORITY\\NETWORK SERVICE\" -fi \"USERNAME ne NT AUTHORITY\\LOCAL SERVICE\" -fi \"USERNAME ne Window Manager\\UMFD-0\" -fi \"USERNAME ne Font Driver Host\\UMFD-1\" -fi \"USERNAME ne Font Driver Host\\DWM-1\" -fi \"USERNAME ne 暂缺\" /fo csv";
        List<String> results = CommandExecutionUtil.executeWinCommand(cmd);
        // Keeps only lines containing the "\",\"" separator, takes the text between the leading
        // quote and the first separator, trims it and removes duplicates. Example:
        // "\"notepad.exe\",\"1234\",..." yields notepad.exe.
        return results.stream()
                .filter(line -> line.contains("\",\""))
                .map(line -> line.substring(1, line.indexOf("\",\"")).trim())
                .distinct()
                .collect(Collectors.toList());
    }


    /**
     * 记录白名单异常的软件 并上报元模型事件 或 启动失败
     *
     * @param action        动作
     * @param abnormalSoft  目标软件
     * @param reportConfig  上报相关指标
     * @param outlierDesc   异常描述
     */
    private void sendWhiteListAbnormalSoftInfo(Integer action, List<String> abnormalSoft, IncidentReportConfig reportConfig, String outlierDesc) {
        // An empty list sends nothing, which covers both the first report when everything is
        // running and the second report when every start succeeded.
        if (CollectionUtil.isEmpty(abnormalSoft)) return;

        // A single event object is built once and reused for every name; its details receive the
        // name under the key "wbl", and its description is replaced for each name.
        EventMessage eventMessage = EventMessage.builder()
                .requestId(22).methodName(Incident.WHITE_LIST.getIdentifier())
                .params(EventMessage.EventMessageDetail.builder()
                        .reportIncidentName(reportConfig.getReportIncidentName())
                        .reportIncidentLevel(reportConfig.getReportIncidentLevel())
                        .reportIncidentType(reportConfig.getReportIncidentType())
                        .reportIncidentSubType(reportConfig.getReportIncidentSubType())
                        .actionType(action == 1 ? "尝试启动并记录" : "记录")
                        .result("success")
                        .build()
                        .init())
                .build();

        for (String softData : abnormalSoft) {
            ((EventMessage.EventMessageDetail) eventMessage.getParams()).addMessageDetail("wbl", softData);
            ((EventMessage.EventMessageDetail) eventMessage.getParams()).setOutlierDesc(outlierDesc + ": " + softData);
            // Always recorded locally, but published over MQTT only in remote config mode.
            this.incidentRecallService.addIncidentRecall(eventMessage);
            if (ApplicationContext.isRemoteConfigEnable()) {
                mqttService.onDeviceEventUpdate(JsonTools.getKvEntries(JsonTools.fromString(JSONUtil.toJsonStr(eventMessage))));
            }

            log.info("存在软件检测接口扫描告警，上报告警事件: mapData:{}", eventMessage);
            // Adds a 500 ms pause after each name, so a long list slows the pass.
            WaitUtil.waitMilli(500);
        }
    }

    public void stopWhiteListControlTask() {
        if (Objects.nonNull(this.scheduledFuture)) {
            // cancel(false) lets a pass that is already running finish. Clearing the field makes
            // the next Interval strategy schedule a fresh task.
            this.scheduledFuture.cancel(false);
            this.scheduledFuture = null;
        }
    }

}
