/*
 * Reads monitoring configurations from the params of an MQTT RPC message and, for each incident in
 * a fixed list, passes the first config whose report identifier matches to doTask. startTask turns
 * an enabled config into one Runnable, chosen by the collect item bound to the incident, and hands
 * it to executeMonitorAttrTask. When it runs, each Runnable refreshes the two shared cache maps
 * from ApplicationTaskContext and reads its item from them. It then compares the item with the
 * config's threshold or check conditions and calls sendEventMessage with a text describing the
 * value when the rule is met. The CPU combination monitors share decision, checkValue and
 * buildOutlierDesc. The two disconnection monitors each keep a map from their previous run and
 * report only what changed since then.
 */
package com.dortavel.ipcbutlercommon.incident.job.monitor;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.io.unit.DataSizeUtil;
import cn.hutool.core.util.BooleanUtil;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.dortavel.ipcbutlercommon.attributes.entity.CollectItems;
import com.dortavel.ipcbutlercommon.attributes.entity.FacilityAttrContent;
import com.dortavel.ipcbutlercommon.attributes.entity.FacilityAttrDetail;
import com.dortavel.ipcbutlercommon.context.ApplicationTaskContext;
import com.dortavel.ipcbutlercommon.entity.enums.IncidentLevelEnum;
import com.dortavel.ipcbutlercommon.incident.entity.EndpointMonitorConfig;
import com.dortavel.ipcbutlercommon.incident.entity.enums.Incident;
import com.dortavel.ipcbutlercommon.incident.entity.vo.CheckItemVo;
import com.dortavel.ipcbutlercommon.incident.entity.vo.CheckVo;
import com.dortavel.ipcbutlercommon.mqttservice.entity.data.MqttRpcDataMessage;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class MonitorAttrJob extends MonitorJob {

    private static final Logger log = LoggerFactory.getLogger(MonitorAttrJob.class);
    /**
     * Fixed order in which handleTask looks for configs. A config whose identifier matches none of
     * these incidents is never dispatched, and the list is wrapped as unmodifiable so it cannot
     * change at runtime.
     */
    private final List<Incident> attrIncidents = Collections.unmodifiableList(Arrays.asList(
            Incident.CPU_LOAD_HIGH, Incident.CPU_TEMP_HIGH, Incident.CPU_TEMP_FREQ, Incident.FAN_CPU_TEMP,
            Incident.DISK_TEMPERATURE_HIGH, Incident.DISK_USED_HIGH, Incident.DISK_PART_USED_HIGH,
            Incident.GPU_TEMP_HIGH, Incident.MEMORY_LOAD_HIGH, Incident.BOARD_TEMP_HIGH, Incident.FAN_STALL,
            Incident.BATTERY_LEVEL, Incident.WIFI_SIGNAL_ABNORMAL,
            Incident.MOBILE_SIGNAL_ABNORMAL, Incident.WIFI_SIGNAL_DISCONNECT, Incident.MOBILE_SIGNAL_DISCONNECT));

    /**
     * Snapshot of the older collect-item map, keyed by item name. updateCacheData replaces it at
     * the start of every monitor run, so all inner monitors read whichever snapshot was fetched
     * last.
     */
    private Map<String, Object> cacheData;
    /**
     * Newer collect-item map whose entries carry both the attribute data and its per-record
     * details. It is refreshed by updateCacheData and, separately, by checkValue.
     */
    private Map<String, FacilityAttrContent> cacheNewData;

    /**
     * Entry point for an RPC message. It returns without effect when the request id or the params
     * string is empty. Any parsing or dispatch exception is logged, and because the loop sits
     * inside the same try, the incidents not yet dispatched are skipped.
     */
    public void handleTask(MqttRpcDataMessage taskMsg, ScheduledThreadPoolExecutor schedulerExecutor,
                           Map<Incident, ApqEndpointMonitorJob.MonitorTask> monitorTasks) {
        try {
            String params = taskMsg.getParams();
            if (StrUtil.isEmpty(taskMsg.getBizRequestId()) || StrUtil.isEmpty(params)) {
                return;
            }
            log.debug("handle MonitorAttrJob params:{}", params);
            // Stored on the inherited fields before any config is dispatched, so the doTask calls
            // below run against this message's executor and task map.
            this.schedulerExecutor = schedulerExecutor;
            this.monitorTasks = monitorTasks;
            // Params must be a JSON array of config objects; a JSON object or malformed text
            // throws here and ends in the catch below.
            JSONArray configArray = JSONUtil.parseArray(params);
            List<EndpointMonitorConfig> configs = JSONUtil.toList(configArray, EndpointMonitorConfig.class);
            log.debug("handle MonitorAttrJob configs:{}", configs);
            // The outer loop runs over incidents, not configs, so dispatch order follows
            // attrIncidents. When two configs share an identifier, only the first one in the array
            // is used; e.g. configs given as DISK_USED_HIGH then CPU_LOAD_HIGH are dispatched CPU
            // load first.
            attrIncidents.forEach(incident -> {
                configs.stream().filter(config -> StrUtil.equals(incident.getIdentifier(), config.getReportIncidentIdentifier())).findFirst().ifPresent(this::doTask);
            });
        } catch (Exception e) {
            log.error("handle MonitorAttrJob error.", e);
        }
    }

    /**
     * Builds the monitor Runnable for one config. A config with enabled equal to 0 is dropped, and
     * any other value starts a monitor, including 2, which BatteryMonitor treats specially. The
     * incident resolved from the identifier decides the bound collect item and, where several
     * incidents share an item, which monitor class is built.
     */
    @Override
    public void startTask(EndpointMonitorConfig config) {
        log.debug("start MonitorAttrJob config:{}", config);
        if (config.getEnabled() == 0) {
            return;
        }
        // The cache is read here only so the debug line below can show it; each monitor fetches
        // its own snapshot again when it runs.
        updateCacheData();
        log.debug("start MonitorAttrJob-{}, cacheData:{},cacheData:{}", config.getReportIncidentIdentifier(), cacheData, cacheNewData);
        Incident incident = Incident.getIncidentByIdentifier(config.getReportIncidentIdentifier());

        CollectItems bindAttr = incident.getBindAttr();
        // Each matching case hands one Runnable to executeMonitorAttrTask. Where one item serves
        // several incidents, the if chain inside the case picks the class, and an incident that
        // matches none of those ifs starts nothing.
        switch (bindAttr) {
            case CPU_LOAD:
                log.debug("start CpuLoadMonitor-{}", config.getReportIncidentIdentifier());
                executeMonitorAttrTask(config, new CpuLoadMonitor(config, bindAttr));
                break;
            case CPU_TEMP:
                if (incident.equals(Incident.CPU_TEMP_HIGH)) {
                    log.debug("start CpuTempMonitor-{}", config.getReportIncidentIdentifier());
                    executeMonitorAttrTask(config, new CpuTempMonitor(config, bindAttr));
                }
                if (incident.equals(Incident.CPU_TEMP_FREQ)) {
                    log.debug("start CpuTempAndCpuFreqMonitor-{}", config.getReportIncidentIdentifier());
                    executeMonitorAttrTask(config, new CpuTempAndCpuFreqMonitor(config));
                }
                if (incident.equals(Incident.FAN_CPU_TEMP)) {
                    log.debug("start CpuTempAndFanStallMonitor-{}", config.getReportIncidentIdentifier());
                    executeMonitorAttrTask(config, new CpuTempAndFanStallMonitor(config));
                }
                break;
            case BOARD_TEMP:
                log.debug("start BoardTempMonitor-{}", config.getReportIncidentIdentifier());
                executeMonitorAttrTask(config, new BoardTempMonitor(config, bindAttr));
                break;
            case DISK_TEMP:
                log.debug("start BoardTempMonitor-{}", config.getReportIncidentIdentifier());
                executeMonitorAttrTask(config, new DiskTempMonitor(config, bindAttr));
                break;
            case DISK_CAP:
                log.debug("start BoardTempMonitor-{}", config.getReportIncidentIdentifier());
                executeMonitorAttrTask(config, new DiskCapMonitor(config, bindAttr));
                break;
            case DISK_FREE:
                log.debug("start BoardTempMonitor-{}", config.getReportIncidentIdentifier());
                executeMonitorAttrTask(config, new DiskFreeMonitor(config, bindAttr));
                break;
            case GPU_TEMP:
                log.debug("start BoardTempMonitor-{}", config.getReportIncidentIdentifier());
                executeMonitorAttrTask(config, new GpuTempMonitor(config, bindAttr));
                break;
            case FAN_STOP:
                log.debug("start BoardTempMonitor-{}", config.getReportIncidentIdentifier());
                executeMonitorAttrTask(config, new FanStopMonitor(config, bindAttr));
                break;
            case BATTERY_LEVEL:
                log.debug("start BoardTempMonitor-{}", config.getReportIncidentIdentifier());
                executeMonitorAttrTask(config, new BatteryMonitor(config, bindAttr));
                break;
            case MEMORY_OCCUPY_RATE:
                log.debug("start BoardTempMonitor-{}", config.getReportIncidentIdentifier());
                executeMonitorAttrTask(config, new MemoryOccupyRateMonitor(config, bindAttr));
                break;
            case NETWORK_WIFI_SIGNAL:
                if (incident.equals(Incident.WIFI_SIGNAL_ABNORMAL)) {
                    log.debug("start NetworkWifiSignalMonitor-{}", config.getReportIncidentIdentifier());
                    executeMonitorAttrTask(config, new NetworkWifiSignalMonitor(config, bindAttr));
                }
                if (incident.equals(Incident.WIFI_SIGNAL_DISCONNECT)) {
                    log.debug("start NetworkWifiSignalDisconnectedMonitor-{}", config.getReportIncidentIdentifier());
                    executeMonitorAttrTask(config, new NetworkWifiSignalDisconnectedMonitor(config, bindAttr));
                }
                break;
            case NETWORK_MOBILE_SIGNAL:
                if (incident.equals(Incident.MOBILE_SIGNAL_ABNORMAL)) {
                    log.debug("start NetworkMobileSignalMonitor-{}", config.getReportIncidentIdentifier());
                    executeMonitorAttrTask(config, new NetworkMobileSignalMonitor(config, bindAttr));
                }
                if (incident.equals(Incident.MOBILE_SIGNAL_DISCONNECT)) {
                    log.debug("start NetworkMobileSignalDisconnectedMonitor-{}", config.getReportIncidentIdentifier());
                    executeMonitorAttrTask(config, new NetworkMobileSignalDisconnectedMonitor(config, bindAttr));
                }
                break;
            // Any other bound item only logs a warning, and no task is started for it.
            default:
                log.debug("Unsupported-{}", config.getReportIncidentIdentifier());
                log.warn("Unsupported task ops.");
                break;
        }
    }

    /**
     * 更新缓存数据
     */
    private void updateCacheData() {
        // Both references are replaced, not merged, so a monitor sees the maps exactly as
        // ApplicationTaskContext holds them at this moment, including null.
        cacheData = ApplicationTaskContext.getInstance().getCacheData();
        cacheNewData = ApplicationTaskContext.getInstance().getCacheNewData();
        log.debug("updateCacheData-cacheData:{},\ncacheNewData:{}", cacheData, cacheNewData);
    }

    /**
     * cpu负载监控
     */
    private class CpuLoadMonitor implements Runnable {

        private EndpointMonitorConfig config;
        private CollectItems bindAttr;

        public CpuLoadMonitor(EndpointMonitorConfig config, CollectItems bindAttr) {
            this.config = config;
            this.bindAttr = bindAttr;
        }

        @Override
        public void run() {
            try {
                log.debug("CpuLoadMonitor-run config:{}", config);
                updateCacheData();
                // A null or empty map means there is nothing to check yet, so the run ends without
                // an event.
                if (cacheData == null || cacheData.isEmpty()) {
                    log.warn("CpuLoadMonitor-run cacheData is null");
                    return;
                }
                // The cached value must be a boxed Double. A missing key makes the comparison
                // below throw on unboxing; the catch only logs it, so no event is sent for that
                // run.
                Double cpuLoad = (Double) cacheData.get(bindAttr.getItemName());
                // The comparison is strictly greater: with threshold 80, a load of 80.0 is not
                // reported, while 80.5 is sent as "80.5%".
                if (cpuLoad > config.getThresholdValue()) {
                    log.debug("CpuLoadMonitor-sendEventMessage config:{}", config);
                    sendEventMessage(config, cpuLoad + "%");
                }
            } catch (Exception e) {
                log.error("CpuLoadMonitor error.", e);
            }
        }

    }

    /**
     * cpu高温监控
     */
    private class CpuTempMonitor implements Runnable {

        private EndpointMonitorConfig config;
        private CollectItems bindAttr;

        public CpuTempMonitor(EndpointMonitorConfig config, CollectItems bindAttr) {
            this.config = config;
            this.bindAttr = bindAttr;
        }

        @Override
        public void run() {
            try {
                Incident incident = Incident.getIncidentByIdentifier(config.getReportIncidentIdentifier());
                log.debug("\nCpuTempMonitor-run config:{} ,incident:{}", config,incident);
                // Guard: unless the config's identifier resolves to CPU_TEMP_HIGH, the run does
                // nothing and never touches the cache.
                if (!incident.equals(Incident.CPU_TEMP_HIGH)) {
                    return;
                }
                updateCacheData();
                if (cacheData == null || cacheData.isEmpty()) {
                    log.warn("CpuTempMonitor-run cacheData is null");
                    return;
                }
                log.debug("CpuTempMonitor-run config:{}", config);
                // CPU temperature is read as a boxed Integer, unlike CPU load; e.g. 92 against
                // threshold 85 sends "92℃".
                Integer cpuTemp = (Integer) cacheData.get(bindAttr.getItemName());
                if (cpuTemp > config.getThresholdValue()) {
                    log.info("\nCpuTempMonitor-发送【CPU高温】事件 cpuTemp:{}, config:{} ", cpuTemp, config);
                    sendEventMessage(config, cpuTemp + "℃");
                }
            } catch (Exception e) {
                log.error("CpuTempMonitor error.", e);
            }
        }

    }

    /**
     * CPU超温降频监控
     */
    private class CpuTempAndCpuFreqMonitor implements Runnable {

        private EndpointMonitorConfig config;
        private CollectItems bindAttr;

        public CpuTempAndCpuFreqMonitor(EndpointMonitorConfig config) {
            this.config = config;
        }

        @Override
        public void run() {
            try {
                Incident incident = Incident.getIncidentByIdentifier(config.getReportIncidentIdentifier());
                log.debug("\nCpuTempAndCpuFreqMonitor config:{} ,incident:{}",config,incident);
                // Same kind of guard, for CPU_TEMP_FREQ. The rule itself comes entirely from the
                // config's check conditions, not from a single threshold.
                if (!incident.equals(Incident.CPU_TEMP_FREQ)) {
                    return;
                }
                updateCacheData();
                // Both maps are required here because checkValue reads the new map first and falls
                // back to the old one.
                if (cacheData == null || cacheNewData == null || cacheData.isEmpty() || cacheNewData.isEmpty()) {
                    log.warn("CpuTempAndCpuFreqMonitor-run cacheData is null");
                    return;
                }

                StringBuilder sb = new StringBuilder();
                // Seeded true so that decision acts as an AND over all conditions. With an empty
                // condition list it stays true, and an event with an empty description is sent.
                boolean flag = true;
                flag = decision(sb, flag, config);
                if (flag) {
                    log.info("\nCpuTempAndCpuFreqMonitor-发送【CPU超温降频】事件{} config:{} ", sb, config);
                    sendEventMessage(config, sb.toString());
                }
            } catch (Exception e) {
                log.error("CpuTempAndCpuFreqMonitor error.", e);
            }
        }

    }

    /**
     * 决策器：所有检测条件均满足时返回 true
     */
    private boolean decision(StringBuilder sb, boolean flag, EndpointMonitorConfig config) {
        // Every condition is evaluated even after one fails, because buildOutlierDesc needs all
        // item results. A null condition list throws here, and the calling monitor's catch logs
        // it.
        List<CheckVo> checkCondition = config.getCheckCondition();

        List<CheckItemVo> checkResult = new ArrayList<>();
        for (CheckVo checkVo : checkCondition) {
            CheckItemVo itemVo = checkValue(checkVo);
            checkResult.add(itemVo);
            // 全部与结果后为true即为符合
            flag &= itemVo.isDecision();
        }
        // The description is built from every item result, but the caller sends it only when the
        // combined flag is true.
        buildOutlierDesc(sb, checkResult);
        return flag;
    }

    /**
     * 构建异常描述
     */
    private static void buildOutlierDesc(StringBuilder sb, List<CheckItemVo> itemVos) {

        // Computed once up front because the CPUFan text depends on a fanStop item that may come
        // later in the list. Each item code is compared with equals, so an item with a null code
        // throws.
        boolean fanStop = itemVos.stream()
                .filter(i -> i.getCode().equals("fanStop") && i.isDecision()).findAny().isPresent();
        // Texts are appended in list order and only for items whose own decision is true; codes
        // other than the four checked add nothing. E.g. a true cpuTemp item with value 96 and a
        // true cpuFrequency item with value 1.2 and threshold 2.4 give the temperature part, then
        // the frequency part naming 1.2 and 2.4 GHz.
        itemVos.stream().forEach(itemVo -> {
            if (itemVo.getCode().equals("cpuTemp") && itemVo.isDecision()) {
                sb.append("CPU温度=").append(itemVo.getValue()).append("℃；");
            }
            // The threshold printed here is the value resolved in checkValue, so a threshold
            // written as a placeholder shows the number it resolved to.
            if (itemVo.getCode().equals("cpuFrequency") && itemVo.isDecision()) {
                sb.append("CPU频率=")
                        .append(itemVo.getValue())
                        .append("GHz；")
                        .append("低于其基准频率")
                        .append(itemVo.getThreshold())
                        .append("GHz");
            }
            // The zero-RPM text needs both this true CPUFan item and a true fanStop item; either
            // one alone adds nothing.
            if (itemVo.getCode().equals("CPUFan") && itemVo.isDecision()) {

                if (fanStop) {
                    sb.append("CPUFAN转速=0 RPM；");
                }
            }
        });
        log.debug("buildOutlierDesc-fanStop:{} sb:{}", fanStop, sb);
    }

    /**
     * 采集项数据检测，优先取新采集项数据
     */
    private CheckItemVo checkValue(CheckVo checkVo) {
        String checkCode = checkVo.getCode();
        // Only the new map is reloaded; cacheData keeps the snapshot from the caller's last
        // updateCacheData. The new map must be non-null here, which the calling monitors check
        // before they reach decision.
        cacheNewData = ApplicationTaskContext.getInstance().getCacheNewData();
        FacilityAttrContent attrContent = cacheNewData.get(checkCode);
        Object attrData;
        // A new-map entry wins even when the old map also has the key. The old value is used only
        // when the new map lacks the key, and when neither map has it the item fails with no value
        // or threshold set.
        if (attrContent == null) {
            attrData = cacheData.get(checkCode);
            if (attrData == null) {
                log.warn("checkValue-属性值 {} 不存在", checkCode);
                return CheckItemVo.builder().code(checkCode).decision(false).build();
            }
        } else {
            attrData = attrContent.getAttrData();
        }
        Double value = 0d;
        // Booleans become 1.0 for true and 0.0 for false so they can use the same operators; e.g.
        // a value of true against threshold "true" with op "=" compares 1.0 with 1.0.
        if (attrData instanceof Boolean) {
            value = BooleanUtil.toDouble(BooleanUtil.toBoolean(String.valueOf(attrData)));
        } else {
            // Any other value must look numeric in its string form; a non-numeric value fails the
            // item without throwing.
            if (!NumberUtil.isNumber(String.valueOf(attrData))) {
                log.warn("checkValue-属性值 {} is NaN：{}", checkCode, attrData);
                return CheckItemVo.builder().code(checkCode).decision(false).build();
            }
            value = Double.valueOf(String.valueOf(attrData));
        }

        Double threshold = 0d;
        // Any threshold containing "$" is treated as a reference, so "${x}" becomes the key x. Its
        // value is read from the new map only, with no fallback to the old one, and a missing key
        // throws out of decision.
        if (checkVo.getThreshold().contains("$")) {
            String code = checkVo.getThreshold().replace("${", "").replace("}", "");
            threshold = Double.valueOf(String.valueOf(cacheNewData.get(code).getAttrData()));
            log.debug(" {} 作为阈值值为：{}", code, threshold);
        } else if (BooleanUtil.toBooleanObject(checkVo.getThreshold()) != null) {
            threshold = BooleanUtil.toDouble(BooleanUtil.toBoolean(checkVo.getThreshold()));
        } else {
            threshold = Double.valueOf(checkVo.getThreshold());
        }
        boolean result = false;
        // The operator string must match one of these cases exactly. An unknown or differently
        // spaced operator leaves result false, so the whole decision fails. E.g. value 92,
        // threshold 90 and op ">=" give true.
        switch (checkVo.getOp()) {
            case "=":
                // Exact double equality: it fits the 0.0/1.0 boolean encoding, while measured
                // fractions match only when they are identical.
                result = value.doubleValue() == threshold.doubleValue();
                break;
            case ">":
                result = value > threshold;
                break;
            case ">=":
                result = value >= threshold;
                break;
            case "<":
                result = value < threshold;
                break;
            case "<=":
                result = value <= threshold;
                break;
            default:
                break;
        }
        log.debug("检测 {}，value：{}， threshold：{} ", checkCode, value, threshold);
        return CheckItemVo.builder().code(checkCode).value(value).threshold(threshold).decision(result).build();
    }

    /**
     * CPU超温风扇停转监控
     */
    private class CpuTempAndFanStallMonitor implements Runnable {
        private EndpointMonitorConfig config;
        private CollectItems bindAttr;

        public CpuTempAndFanStallMonitor(EndpointMonitorConfig config) {
            this.config = config;
        }

        @Override
        public void run() {
            try {
                Incident incident = Incident.getIncidentByIdentifier(config.getReportIncidentIdentifier());
                log.debug("\nCpuTempAndFanStallMonitor config:{} ,incident:{}", config, incident);
                // Same guard for FAN_CPU_TEMP. The decision and message building are shared with
                // the frequency monitor; only the condition list in the config differs.
                if (!incident.equals(Incident.FAN_CPU_TEMP)) {
                    return;
                }
                updateCacheData();
                if (cacheData == null || cacheNewData == null || cacheData.isEmpty() || cacheNewData.isEmpty()) {
                    log.warn("CpuTempAndFanStallMonitor-run cacheData is null");
                    return;
                }
                StringBuilder sb = new StringBuilder();
                boolean flag = true;
                flag = decision(sb, flag, config);
                if (flag) {
                    log.info("\nCpuTempAndFanStallMonitor-发送【CPU超温风扇停转】事件{}  config:{} ", sb.toString(), config);
                    sendEventMessage(config, sb.toString());
                }
            } catch (Exception e) {
                log.error("CpuTempAndFanStallMonitor error.", e);
            }

        }
    }

    /**
     * 主板高温监控
     */
    private class BoardTempMonitor implements Runnable {
        private EndpointMonitorConfig config;
        private CollectItems bindAttr;

        public BoardTempMonitor(EndpointMonitorConfig config, CollectItems bindAttr) {
            this.config = config;
            this.bindAttr = bindAttr;
        }

        @Override
        public void run() {
            try {
                updateCacheData();
                // Both maps are required even though the new one is read only when the old reading
                // is 0.
                if (cacheData == null || cacheNewData == null || cacheData.isEmpty() || cacheNewData.isEmpty()) {
                    log.warn("BoardTempMonitor-run cacheData is null");
                    return;
                }
                // 先取旧指标，为 0 时改用新指标
                double boardTemp = (double) cacheData.get(bindAttr.getItemName());
                // A reading of exactly 0 in the old map is taken as absent and replaced by the new
                // map's value, which must also be a boxed Double. E.g. old 0.0, new 71.5 and
                // threshold 70 send "71.5℃".
                if (boardTemp == 0) {
                    boardTemp = (double) cacheNewData.get(bindAttr.getItemName()).getAttrData();
                    log.info("使用cacheNewData 新指标判断，boardTemp：{}", boardTemp);
                }
                if (boardTemp > config.getThresholdValue()) {
                    sendEventMessage(config, boardTemp + "℃");
                }
            } catch (Exception e) {
                log.error("BoardTempMonitor error.", e);
            }
        }

    }

    /**
     * 风扇停转监控
     */
    private class FanStopMonitor implements Runnable {
        private EndpointMonitorConfig config;
        private CollectItems bindAttr;

        public FanStopMonitor(EndpointMonitorConfig config, CollectItems bindAttr) {
            this.config = config;
            this.bindAttr = bindAttr;
        }

        @Override
        public void run() {
            try {
                updateCacheData();
                if (cacheData == null || cacheNewData == null || cacheData.isEmpty() || cacheNewData.isEmpty()) {
                    log.warn("FanStopMonitor-run cacheData is null");
                    return;
                }
                // Reads only the new map. Its attribute data must be a Boolean, and a missing
                // entry throws and is only logged.
                boolean fanStop = (boolean) cacheNewData.get(bindAttr.getItemName()).getAttrData();

                if (fanStop) {
                    // The stop detail is taken from the first attribute detail only. Its value
                    // must be a map holding the stopped fan names under fanStopNames.
                    Map<String, Set<String>> value = (Map<String, Set<String>>) cacheNewData.get(bindAttr.getItemName()).getAttrDetails().get(0).getValue();
                    // The message is the string form of that entry followed by the stop text; a
                    // missing fanStopNames entry prints as "null".
                    String fanStopOutlierDesc = value.get("fanStopNames") + "风扇停转！";
                    log.debug("FanStopMonitor-sendEventMessage-{} config:{}", fanStopOutlierDesc, config);
                    sendEventMessage(config, fanStopOutlierDesc);
                }
            } catch (Exception e) {
                log.error("FanStopMonitor error.", e);
            }
        }

    }


    /**
     * 电量低告警监控
     */
    private class BatteryMonitor implements Runnable {
        private EndpointMonitorConfig config;
        private CollectItems bindAttr;

        public BatteryMonitor(EndpointMonitorConfig config, CollectItems bindAttr) {
            this.config = config;
            this.bindAttr = bindAttr;
        }

        @Override
        public void run() {
            try {
                updateCacheData();
                if (cacheData == null || cacheNewData == null || cacheData.isEmpty() || cacheNewData.isEmpty()) {
                    log.warn("BatteryMonitor-run cacheData is null");
                    return;
                }
                // Battery level must be a boxed Double in the old map.
                double batteryLevel = (double) cacheData.get(bindAttr.getItemName());
                // The alert window lies strictly between 0 and the threshold: with threshold 20, a
                // level of 15 qualifies while 0 and 20 do not, so a zero reading never alerts.
                if (batteryLevel > 0 && batteryLevel < config.getThresholdValue()) {
                    // The power flag is read only inside the window and must be a Boolean; if it
                    // is absent the run throws and no event is sent.
                    boolean powerOnLine = (boolean) cacheData.get(CollectItems.POWER_ON_LINE.getItemName());
                    // enabled 为 2 且已接通电源时不告警
                    if (config.getEnabled() != 2 || !powerOnLine) {
                        // An enabled value of 2 suppresses the alert while on mains power; any
                        // other enabled value alerts whatever the power flag says. E.g. enabled 2,
                        // level 15 and power online give no event, while power offline sends
                        // "15.0%".
                        sendEventMessage(config, batteryLevel + "%");
                    }
                }

            } catch (Exception e) {
                log.error("BatteryMonitor error.", e);
            }
        }

    }

    /**
     * 磁盘温度监控
     */
    private class DiskTempMonitor implements Runnable {
        private EndpointMonitorConfig config;
        private CollectItems bindAttr;

        public DiskTempMonitor(EndpointMonitorConfig config, CollectItems bindAttr) {
            this.config = config;
            this.bindAttr = bindAttr;
        }

        @Override
        public void run() {
            try {
                updateCacheData();
                if (cacheData == null || cacheNewData == null || cacheData.isEmpty() || cacheNewData.isEmpty()) {
                    log.warn("DiskTempMonitor-run cacheData is null");
                    return;
                }
                // Expected as comma-separated name:temperature pairs, each with a ℃ suffix.
                String diskTemp = (String) cacheData.get(bindAttr.getItemName());
                // For each pair, the second colon-separated part has ℃ removed and must parse as
                // an int. E.g. "sda:45℃,sdb:62℃" with threshold 60 matches on 62. A pair without a
                // colon, or with a decimal temperature, throws, and the run is only logged.
                boolean isOverThreshold = StrUtil.split(diskTemp, ",").stream()
                        .map(tempStr -> StrUtil.split(tempStr, ":").get(1))
                        .map(tempStr -> StrUtil.replace(tempStr, "℃", ""))
                        .map(Integer::parseInt)
                        .anyMatch(temp -> temp > config.getThresholdValue());
                if (isOverThreshold) {
                    // The event carries the whole raw string, not just the disk that is too hot.
                    sendEventMessage(config, diskTemp);
                }
            } catch (Exception e) {
                log.error("DiskTempMonitor error.", e);
            }
        }

    }

    /**
     * 磁盘容量监控-所有分区合计占比超过阈值时告警
     */
    private class DiskCapMonitor implements Runnable {
        private EndpointMonitorConfig config;
        private CollectItems bindAttr;

        public DiskCapMonitor(EndpointMonitorConfig config, CollectItems bindAttr) {
            this.config = config;
            this.bindAttr = bindAttr;
        }

        @Override
        public void run() {
            try {
                updateCacheData();
                if (cacheData == null || cacheNewData == null || cacheData.isEmpty() || cacheNewData.isEmpty()) {
                    log.warn("DiskCapMonitor-run cacheData is null");
                    return;
                }
                // Reads the DISK_CAP and DISK_FREE items by fixed name rather than through
                // bindAttr. Both are JSON objects keyed by partition.
                JSONObject diskCap = JSONUtil.parseObj((String) cacheData.get(CollectItems.DISK_CAP.getItemName()));
                JSONObject diskFree = JSONUtil.parseObj((String) cacheData.get(CollectItems.DISK_FREE.getItemName()));
                // The constant 100 is used to turn a percentage into a fraction and the final
                // ratio back into a percentage.
                BigDecimal percentage = new BigDecimal(100);

                BigDecimal totalCap = new BigDecimal(0);
                BigDecimal totalUsed = new BigDecimal(0);
                // 将所有分区容量加起来为总容量
                for (Map.Entry<String, Object> entry : diskCap.entrySet()) {
                    // Capacity strings such as "500 GB" lose their spaces and are parsed by
                    // DataSizeUtil into a byte count.
                    BigDecimal cap = new BigDecimal(DataSizeUtil.parse(StrUtil.replace((String) entry.getValue(), " ", "")));
                    totalCap = totalCap.add(cap); //合计磁盘总量

                    // The percentage stored for the same partition under DISK_FREE is used as that
                    // partition's used share; a partition missing there throws.
                    BigDecimal free = new BigDecimal(StrUtil.replace((String) diskFree.get(entry.getKey()), "%", ""));
                    // Used bytes per partition are the capacity times the percentage over 100.
                    // Dividing by 100 always terminates, so BigDecimal.divide without a scale does
                    // not throw here.
                    totalUsed = totalUsed.add(cap.multiply(free.divide(percentage))); //合计分区使用量
                }
                // This gives a weighted average: C at 100 GB and 50% plus D at 300 GB and 10%
                // gives 80 GB of 400 GB, which is 0.2000 after truncating to 4 places and 20.0 as
                // a percentage. An empty capacity object leaves the total at 0, and the division
                // throws, which is only logged.
                double usedPercent = totalUsed.divide(totalCap, 4, RoundingMode.DOWN).multiply(percentage).doubleValue();

                if (usedPercent > config.getThresholdValue()) {
                    sendEventMessage(config, usedPercent + "%");
                }
            } catch (Exception e) {
                log.error("DiskCapMonitor error.", e);
            }
        }

    }

    /**
     * 磁盘分区监控-任一分区占比超过阈值时告警
     */
    private class DiskFreeMonitor implements Runnable {
        private EndpointMonitorConfig config;
        private CollectItems bindAttr;

        public DiskFreeMonitor(EndpointMonitorConfig config, CollectItems bindAttr) {
            this.config = config;
            this.bindAttr = bindAttr;
        }

        @Override
        public void run() {
            try {
                updateCacheData();
                if (cacheData == null || cacheNewData == null || cacheData.isEmpty() || cacheNewData.isEmpty()) {
                    log.warn("DiskFreeMonitor-run cacheData is null");
                    return;
                }

                // Same JSON object that DiskCapMonitor reads, partition to percentage string; here
                // each percentage is compared on its own.
                String diskFreeStr = (String) cacheData.get(bindAttr.getItemName());
                JSONObject diskFree = JSONUtil.parseObj(diskFreeStr);

                for (Map.Entry<String, Object> entry : diskFree.entrySet()) {
                    BigDecimal free = new BigDecimal(StrUtil.replace((String) diskFree.get(entry.getKey()), "%", ""));
                    double usedPercent = free.doubleValue();

                    // The first partition above the threshold sends the whole raw JSON and ends
                    // the run, so a run sends at most one event; e.g. {"C":"92%","D":"95%"} with
                    // threshold 90 sends once.
                    if (usedPercent > config.getThresholdValue()) {
                        sendEventMessage(config, diskFreeStr);
                        return;
                    }
                }

            } catch (Exception e) {
                log.error("DiskFreeMonitor error.", e);
            }
        }
    }

    /**
     * GPU温度监控
     */
    private class GpuTempMonitor implements Runnable {
        private EndpointMonitorConfig config;
        private CollectItems bindAttr;

        public GpuTempMonitor(EndpointMonitorConfig config, CollectItems bindAttr) {
            this.config = config;
            this.bindAttr = bindAttr;
        }

        @Override
        public void run() {
            try {
                updateCacheData();
                if (cacheData == null || cacheNewData == null || cacheData.isEmpty() || cacheNewData.isEmpty()) {
                    log.warn("GpuTempMonitor-run cacheData is null");
                    return;
                }
                // GPU temperature is a boxed Integer in the old map, compared strictly greater
                // than the threshold.
                Integer gpuTemp = (Integer) cacheData.get(bindAttr.getItemName());
                if (gpuTemp > config.getThresholdValue()) {
                    sendEventMessage(config, gpuTemp + "℃");
                }
            } catch (Exception e) {
                log.error("GpuTempMonitor error.", e);
            }
        }

    }

    /**
     * 内存占用率监控
     */
    private class MemoryOccupyRateMonitor implements Runnable {
        private EndpointMonitorConfig config;
        private CollectItems bindAttr;

        public MemoryOccupyRateMonitor(EndpointMonitorConfig config, CollectItems bindAttr) {
            this.config = config;
            this.bindAttr = bindAttr;
        }

        @Override
        public void run() {
            try {
                updateCacheData();
                if (cacheData == null || cacheNewData == null || cacheData.isEmpty() || cacheNewData.isEmpty()) {
                    log.warn("MemoryOccupyRateMonitor-run cacheData is null");
                    return;
                }
                // Memory occupancy is a boxed Double; e.g. 91.3 above threshold 90 sends "91.3%".
                Double memoryOccupyRate = (Double) cacheData.get(bindAttr.getItemName());
                if (memoryOccupyRate > config.getThresholdValue()) {
                    sendEventMessage(config, memoryOccupyRate + "%");
                }
            } catch (Exception e) {
                log.error("MemoryOccupyRateMonitor error.", e);
            }
        }

    }

    /**
     * wifi信号监控
     */
    private class NetworkWifiSignalMonitor implements Runnable {
        private EndpointMonitorConfig config;
        private CollectItems bindAttr;

        public NetworkWifiSignalMonitor(EndpointMonitorConfig config, CollectItems bindAttr) {
            this.config = config;
            this.bindAttr = bindAttr;
        }

        @Override
        public void run() {
            try {
                updateCacheData();
                if (cacheData == null || cacheNewData == null || cacheData.isEmpty() || cacheNewData.isEmpty()) {
                    log.warn("NetworkWifiSignalMonitor-run cacheData is null");
                    return;
                }
                // Read from the new map as comma-separated SSID:strength entries. A blank string
                // means there is no WiFi data and ends the run quietly, while a missing map entry
                // throws.
                String networkWifiSignalString = (String) cacheNewData.get(bindAttr.getItemName()).getAttrData();
                log.debug("networkWifiSignalString: {}", networkWifiSignalString);
                if (StrUtil.isBlank(networkWifiSignalString)) {
                    return;
                }
                String[] networkWifiSignalArray = networkWifiSignalString.split(",");
                for (String s : networkWifiSignalArray) {
                    String[] split = s.split(":");
                    String networkWifiName = split[0]; //SSID
                    // Every non-digit character is removed before parsing, so "75%" becomes 75. An
                    // entry whose second part has no digits throws, which aborts the remaining
                    // entries.
                    int networkWifiSignal = Integer.parseInt(split[1].replaceAll("[^0-9]", "")); //信号强度，只保留数字
                    // Each weak SSID sends its own event, so one run can send several.
                    if (networkWifiSignal < config.getThresholdValue()) {
                        sendEventMessage(config, "SSID:" + networkWifiName + "信号弱，信号强度" + networkWifiSignal + "%");
                    }
                }
            } catch (Exception e) {
                log.error("NetworkWifiSignalMonitor error.", e);
            }
        }

    }

    /**
     * 移动网络信号监控
     */
    private class NetworkMobileSignalMonitor implements Runnable {
        private EndpointMonitorConfig config;
        private CollectItems bindAttr;

        public NetworkMobileSignalMonitor(EndpointMonitorConfig config, CollectItems bindAttr) {
            this.config = config;
            this.bindAttr = bindAttr;
        }

        @Override
        public void run() {
            try {
                Incident incident = Incident.getIncidentByIdentifier(config.getReportIncidentIdentifier());
                log.debug("\nNetworkMobileSignalMonitor config:{} ,incident:{}", config, incident);
                // Guard: only a config resolving to MOBILE_SIGNAL_ABNORMAL is checked.
                if (!incident.equals(Incident.MOBILE_SIGNAL_ABNORMAL)) {
                    return;
                }
                updateCacheData();
                if (cacheData == null || cacheNewData == null || cacheData.isEmpty() || cacheNewData.isEmpty()) {
                    log.warn("NetworkMobileSignalMonitor-run cacheData is null");
                    return;
                }
                // Same comma-separated name:strength layout as the WiFi monitor, with the first
                // part used as the interface name in the message.
                String networkMobileSignalString = (String) cacheNewData.get(bindAttr.getItemName()).getAttrData();
                if (StrUtil.isBlank(networkMobileSignalString)) {
                    return;
                }
                String[] networkMobileSignalArray = networkMobileSignalString.split(",");
                for (String s : networkMobileSignalArray) {
                    String[] split = s.split(":");
                    String networkMobileName = split[0]; //网卡名
                    int networkMobileSignal = Integer.parseInt(split[1].replaceAll("[^0-9]", "")); //信号强度，只保留数字
                    if (networkMobileSignal < config.getThresholdValue()) {
                        log.info("NetworkMobileSignalMonitor-发送【移动网络信号弱，信号强度：{}】事件 config-ThresholdValue:{} ",networkMobileSignal,config.getThresholdValue());
                        sendEventMessage(config, networkMobileName+"移动网络信号弱，信号强度" + networkMobileSignal + "%");
                    }
                }
            } catch (Exception e) {
                log.error("NetworkMobileSignalMonitor error.", e);
            }
        }

    }

    /**
     * wifi断开告警：需要对比上次的值
     */
    private class NetworkWifiSignalDisconnectedMonitor implements Runnable {
        private EndpointMonitorConfig config;
        private CollectItems bindAttr;
        /**
         * Interface-to-SSID map from the previous run of this instance. It stays empty until a run
         * sees connected interfaces, which is what keeps the first run from reporting.
         */
        private Map<String, String> historyConnectedSSID = new HashMap<String, String>();

        public NetworkWifiSignalDisconnectedMonitor(EndpointMonitorConfig config, CollectItems bindAttr) {
            this.config = config;
            this.bindAttr = bindAttr;
        }

        @Override
        public void run() {
            try {
                updateCacheData();
                if (cacheData == null || cacheNewData == null || cacheData.isEmpty() || cacheNewData.isEmpty()) {
                    log.warn("NetworkWifiSignalDisconnectedMonitor-run cacheData is null");
                    return;
                }
                // Each detail's record id names the interface, and its value holds the SSID before
                // the first colon; a missing entry in the new map throws.
                List<FacilityAttrDetail> wifiDetails = cacheNewData.get(bindAttr.getItemName()).getAttrDetails();
                log.info("wifiDetails: {}", wifiDetails);
                // An empty detail list returns before the history update, so the previous
                // interfaces stay recorded for the next comparison.
                if (wifiDetails.isEmpty()) {
                    return;
                }
                Map<String, String> conSSIDs = new HashMap<String, String>();
                // Blank values are skipped, so an interface with no SSID counts as not connected
                // and, if it was connected last run, is reported as disconnected.
                wifiDetails.stream().filter(w -> StrUtil.isNotBlank((String) w.getValue()))
                        .forEach(w -> {
                            String networkIf = w.getRecordId();
                            String[] split = ((String) w.getValue()).split(":");
                            String networkWifiName = split[0]; //SSID
                            conSSIDs.put(networkIf, networkWifiName);
                        });

                // Both comparisons read the old history, so it can only be replaced after them; on
                // the first run the history is empty and nothing is reported.
                if (!historyConnectedSSID.isEmpty()) {
                    judgeDisconnected(conSSIDs, config);
                    judgeChanged(conSSIDs, config);
                }
                // Replaced, not merged: an interface absent in this run is forgotten, so its
                // disconnection is reported once.
                historyConnectedSSID = conSSIDs;
            } catch (Exception e) {
                log.error("NetworkWifiSignalMonitor error.", e);
            }
        }

        //同一网卡前后连接的SSID是否改变
        private void judgeChanged(Map<String, String> conSSIDs, EndpointMonitorConfig config) {
            // Interfaces present in both runs are the candidates for an SSID change.
            Set<String> changeSSID = new HashSet<>(historyConnectedSSID.keySet());
            changeSSID.retainAll(conSSIDs.keySet());
            StringBuffer changed = new StringBuffer();
            if (!changeSSID.isEmpty()) {
                for (String key : changeSSID) {
                    String oldWifiName = historyConnectedSSID.get(key);
                    String newWifiName = conSSIDs.get(key);
                    // E.g. wlan0 moving from one SSID to another appends one old/new pair, while
                    // unchanged interfaces add nothing; all changes in one run go out as a single
                    // event.
                    if (!oldWifiName.equals(newWifiName)) {
                        changed.append("原SSID：" + oldWifiName + "，新SSID：" + newWifiName + ";");
                    }
                }
            }
            if (changed.length() > 0) {
                // A copy of the config is sent with a different incident name and level, so the
                // monitor's own config keeps its name and level for later runs.
                EndpointMonitorConfig changedConfig = new EndpointMonitorConfig();
                BeanUtil.copyProperties(config, changedConfig);
                // Changes are reported at INFO level, while disconnections below use HIGH.
                changedConfig.setReportIncidentName("WIFI网络切换");
                changedConfig.setReportIncidentLevel(IncidentLevelEnum.INFO);
                log.info("send WIFI changed event：{}", changed);
                sendEventMessage(changedConfig, changed.toString());
            }
        }

        /**
         * 上次已连接而本次不存在的网卡视为断开
         */
        private void judgeDisconnected(Map<String, String> conSSIDs, EndpointMonitorConfig config) {
            // Interfaces recorded last run but missing now. A run that loses two interfaces sends
            // a single event listing both.
            Set<String> keySet = new HashSet<>(historyConnectedSSID.keySet());
            // 去除本次仍连接的网卡
            keySet.removeAll(conSSIDs.keySet());
            StringBuffer disconnected = new StringBuffer();
            if (!keySet.isEmpty()) {
                for (String key : keySet) {
                    String networkWifiName = historyConnectedSSID.get(key);
                    disconnected.append("SSID:" + networkWifiName + "，已断开");
                }
            }

            if (disconnected.length() > 0) {
                EndpointMonitorConfig disconnectConfig = new EndpointMonitorConfig();
                BeanUtil.copyProperties(config, disconnectConfig);
                disconnectConfig.setReportIncidentName("WIFI网络断开");
                disconnectConfig.setReportIncidentLevel(IncidentLevelEnum.HIGH);
                log.info("send WIFI disconnected event：{}", disconnected);
                sendEventMessage(disconnectConfig, disconnected.toString());
            }
        }

    }

    /**
     * 移动断网告警：需要对比上次的值
     */
    private class NetworkMobileSignalDisconnectedMonitor implements Runnable {
        private EndpointMonitorConfig config;
        private CollectItems bindAttr;
        /**
         * Interface to operator+strength string, with the percent sign removed, from the previous
         * run of this instance.
         */
        private Map<String, String> historySignalStatusMap = new HashMap<String, String>();

        public NetworkMobileSignalDisconnectedMonitor(EndpointMonitorConfig config, CollectItems bindAttr) {
            this.config = config;
            this.bindAttr = bindAttr;
        }

        @Override
        public void run() {
            try {
                Incident incident = Incident.getIncidentByIdentifier(config.getReportIncidentIdentifier());
                log.debug("\nNetworkMobileSignalDisconnectedMonitor config:{} ,incident:{}", config, incident);
                // Guard: only a config resolving to MOBILE_SIGNAL_DISCONNECT is checked.
                if (!incident.equals(Incident.MOBILE_SIGNAL_DISCONNECT)) {
                    return;
                }
                updateCacheData();
                if (cacheData == null || cacheNewData == null || cacheData.isEmpty() || cacheNewData.isEmpty()) {
                    log.warn("NetworkMobileSignalDisconnectedMonitor-run cacheData is null");
                    return;
                }
                String networkMobileSignalString = (String) cacheNewData.get(bindAttr.getItemName()).getAttrData();
                log.info("NetworkMobileSignalDisconnectedMonitor-networkMobileSignalString: {}", networkMobileSignalString);
                // With no signal now and no history there is nothing to compare, and the history
                // stays empty. A blank string with history present goes on and reports every
                // recorded interface as lost.
                if (StrUtil.isBlank(networkMobileSignalString) && historySignalStatusMap.isEmpty()) { // 一直无信号
                    return;
                }

                Map<String, String> signalStatusMap = new HashMap<String, String>();
                if (StrUtil.isNotBlank(networkMobileSignalString)) {
                    String[] networkMobileSignalArray = networkMobileSignalString.split(",");
                    for (String s : networkMobileSignalArray) {
                        String[] split = s.split(":");
                        String netIfName = split[0]; //网卡名
                        String signalStatus = split[1]; //运营商+信号强度，如 4G+20%
                        // E.g. "wwan0:4G+20%" stores wwan0 as "4G+20". An entry without a colon
                        // throws, and the history is then not updated for this run.
                        signalStatusMap.put(netIfName, signalStatus.replace("%", ""));
                    }
                }

                log.info("NetworkMobileSignalDisconnectedMonitor-historySignalStatusMap: {}", historySignalStatusMap);
                // The first run with data only records it; reporting needs a previous map.
                if (!historySignalStatusMap.isEmpty()) { //第一次无历史值时只记录，不算做断网
                    StringBuffer desc = new StringBuffer();
                    //第一种情况：上次存在而本次不存在的网卡，直接断信号
                    Set<String> keySet = new HashSet<>(historySignalStatusMap.keySet());
                    // 去除本次仍存在的网卡
                    keySet.removeAll(signalStatusMap.keySet());
                    if (!keySet.isEmpty()) {
                        for (String key : keySet) {
                            String networkMobileName = historySignalStatusMap.get(key);
                            // Only the operator part before "+" is named, e.g. "4G+20" gives 4G.
                            desc.append("移动信号：" + networkMobileName.split("\\+")[0] + "，已断开");
                        }
                    }

                    //第二种：网卡仍在，但信号强度由大于0降至0，视为断开
                    Set<String> changeSSID = new HashSet<>(historySignalStatusMap.keySet());
                    // Interfaces present in both runs are checked for a drop to zero.
                    changeSSID.retainAll(signalStatusMap.keySet());
                    if (!changeSSID.isEmpty()) {
                        for (String key : changeSSID) {
                            String oldStatus = historySignalStatusMap.get(key);
                            // Both the old and new status must contain "+" followed by a
                            // whole-number strength, or this throws and the history is not
                            // updated.
                            String[] signalStatus = oldStatus.split("\\+");
                            String operator = signalStatus[0];
                            String signalQuaOld = signalStatus[1].replace("%", "");
                            String newStatus = signalStatusMap.get(key);
                            String signalQuaNew = newStatus.split("\\+")[1].replace("%", "");
                            log.info("NetworkMobileSignalDisconnectedMonitor-judgeDisconnected-oldStatus: {},newStatus: {}", signalQuaOld, signalQuaNew);

                            // Only a drop to zero from a higher value counts, e.g. 35 to 0;
                            // staying at 0 or falling from 35 to 5 does not.
                            if (Integer.valueOf(signalQuaOld).compareTo(Integer.valueOf(signalQuaNew)) > 0 && Integer.valueOf(signalQuaNew) == 0) {
                                desc.append("移动信号:" + operator + "，已断开;");
                                log.info("NetworkMobileSignalDisconnectedMonitor-产生移动断网事件：{}", desc);
                            }

                        }
                    }

                    if (desc.length() > 0) {
                        log.info("NetworkMobileSignalDisconnectedMonitor-发送【移动信号断开】事件{} config:{} ", desc.toString(), config);
                        // All lost and zeroed interfaces go out as one event with the monitor's
                        // unchanged config.
                        sendEventMessage(config, desc.toString());
                    }
                }

                // Replaced after reporting, so the next run compares against this run's
                // interfaces.
                historySignalStatusMap = signalStatusMap;
            } catch (Exception e) {
                log.error("NetworkMobileSignalDisconnectedMonitor error.", e);
            }
        }

    }
}
