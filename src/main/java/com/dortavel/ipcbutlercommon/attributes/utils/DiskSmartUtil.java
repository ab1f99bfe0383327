/*
 * Runs the smartctl tool to list local disks and to read each disk's identity, attributes and
 * overall health as JSON, then builds one JSON summary string per physical disk.
 * getDiskInfoFromSmart scans for device names and queries each one, retrying with the SATA
 * device-type option when the first exit status is 1. It then classifies the disk as HDD, SSD or
 * undefined and sends NVMe or ATA data to rule checks that append alert details to a shared list.
 * Some rules compare counters with the value seen on the previous call, kept in the static
 * concurrent map cacheValues under disk name plus attribute key, so those alerts can appear only
 * from the second call onward. getDeviceTemp reads the produced map back into a temperature line,
 * and getDiskSmartStatus reports only smartctl exit statuses. Windows runs the bundled executable,
 * and other systems run smartctl through sudo.
 */
package com.dortavel.ipcbutlercommon.attributes.utils;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.dortavel.ipcbutlercommon.attributes.enums.DiskType;
import com.dortavel.ipcbutlercommon.attributes.enums.smart.HddAtaSmartHealthInfo;
import com.dortavel.ipcbutlercommon.attributes.enums.smart.SsdAtaSmartHealthInfo;
import com.dortavel.ipcbutlercommon.attributes.enums.smart.SsdNvmeSmartHealthInfo;
import com.dortavel.ipcbutlercommon.common.CommandExecutionUtil;
import com.dortavel.ipcbutlercommon.common.ParseUrlUtil;
import com.dortavel.ipcbutlercommon.context.ApplicationContext;
import com.dortavel.ipcbutlercommon.entity.enums.IncidentLevelEnum;
import com.dortavel.ipcbutlercommon.incident.entity.vo.EventMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>本地硬件磁盘健康检测-Facade</p>
 */
public class DiskSmartUtil {
    private static final Logger log = LoggerFactory.getLogger(DiskSmartUtil.class);

    /**
     * windows smartctl.exe 文件路径
     */
    private static final String SMARTCTL_EXE_PATH = ParseUrlUtil.parseAbsolutePath("/lib/windows/smart/smartctl.exe"
            , System.getProperty("user.dir") + "/ipc-butler-common");
    /**
     * 扫描磁盘命令
     */
    private static final String SCAN_COMMAND = "--scan";
    /**
     * 磁盘信息回显格式控制命令
     */
    private static final String ECHO_FORMAT_COMMAND = "-j";
    /**
     * 磁盘属性命令
     */
    private static final String ATTRIBUTES_COMMAND = "-A";
    /**
     * 设备标识信息命令
     */
    private static final String DEVICE_IDENTITY_INFO_COMMAND = "-i";
    /**
     * 磁盘健康评估命令
     */
    private static final String HEALTH_ASSESSMENT = "-H";
    /**
     * 空格
     */
    private static final String SPACE = " ";
    /**
     * 设备类型（SATA）
     */
    private static final String DEVICE_TYPE = "-d sat";

    /**
     * 扫描本地磁盘 命令行
     */
    private static final String SMART_SCAN_WIN_CMD = "\"" + SMARTCTL_EXE_PATH + "\"" + SPACE + SCAN_COMMAND +
            SPACE + ECHO_FORMAT_COMMAND;
    /**
     * win 磁盘属性和设备标识命令行
     */
    private static final String SMART_ATTRIBUTES_INFO_WIN_CMD = "\"" + SMARTCTL_EXE_PATH + "\"" + SPACE +
            ATTRIBUTES_COMMAND + SPACE + DEVICE_IDENTITY_INFO_COMMAND + SPACE + "{}" + SPACE + ECHO_FORMAT_COMMAND;
    /**
     * win 磁盘健康评估命令行
     */
    private static final String SMART_HEALTH_ASSESSMENT_WIN_CMD = "\"" + SMARTCTL_EXE_PATH + "\"" + SPACE
            + HEALTH_ASSESSMENT + SPACE + "{}" + SPACE + ECHO_FORMAT_COMMAND;
    /**
     * linux 扫描本地磁盘 命令行
     */
    private static final String SMART_SCAN_LINUX_CMD = "sudo smartctl " + SCAN_COMMAND + SPACE + ECHO_FORMAT_COMMAND;
    /**
     * linux 磁盘属性和设备标识命令行
     */
    private static final String SMART_ATTRIBUTES_INFO_LINUX_CMD = "sudo smartctl " + ATTRIBUTES_COMMAND + SPACE +
            DEVICE_IDENTITY_INFO_COMMAND + SPACE + "{}" + SPACE + ECHO_FORMAT_COMMAND;
    /**
     * linux 磁盘健康评估命令行
     */
    private static final String SMART_HEALTH_ASSESSMENT_LINUX_CMD = "sudo smartctl " + HEALTH_ASSESSMENT + SPACE + "{}" + SPACE +
            ECHO_FORMAT_COMMAND;

    /**
     * 幽灵磁盘，获取时剔除
     */
    private static final String SMARTCTL_GHOST_DISK = "/dev/csmi0";

    /**
     * 缓存值
     */
    private static Map<String, Integer> cacheValues = new ConcurrentHashMap<>();

    /**
     * 从smartctl获取硬盘信息
     */
    public static Map<String, String> getDiskInfoFromSmart() {
        // Any exception from the scan, including one raised while handling a single disk, is
        // logged here, and the caller gets an empty map instead of the disks collected before the
        // failure.
        try {
            return getDiskInfoFromSmartDetail();
        } catch (Exception e) {
            log.error("getDiskInfoFromSmart error.", e);
            return MapUtil.empty();
        }
    }

    /**
     * 从smartctl获取硬盘信息
     */
    private static Map<String, String> getDiskInfoFromSmartDetail() {
        // TreeMap keeps the result ordered by physical device name. Each value is the JSON text of
        // one disk's summary.
        Map<String, String> diskInfos = new TreeMap<>();

        // 存储已获取的设备信息
        List<String> diskNames = getDiskNames();
        // Physical names already emitted. Two scanned entries can resolve to the same device.name,
        // and only the first one that is fully processed is kept.
        List<String> deviceDataList = new ArrayList<>();
        // 根据磁盘名称获取smartctl属性信息
        for (String diskName : diskNames) {
            // 过滤幽灵磁盘
            if (StrUtil.startWith(diskName, SMARTCTL_GHOST_DISK)) {
                // The match is by prefix, so any scanned name that begins with the ghost path is
                // skipped, not only an exact match.
                continue;
            }

            // Passing 0 builds the plain query. Only the value 1 makes getSmartctlAttrInfo append
            // the SATA device-type option.
            String smartctlAinfo = getSmartctlAttrInfo(diskName, 0);
            // The ordered parse keeps the JSON key order, and the NVMe checks that fall back to
            // entry positions depend on that order.
            JSONObject smartctlInfoJsonObject = JSONUtil.parseObj(smartctlAinfo, false, true);

            // exit_status 为 1 时，追加 -d sat 重新获取
            String physicalDiskName = JSONUtil.parseObj(smartctlInfoJsonObject.getStr("device")).getStr("name");
            // A missing exit_status reads as -1, so the equality test below always compares a
            // non-null value.
            Integer exitStatus = JSONUtil.parseObj(smartctlInfoJsonObject.getStr("smartctl")).getInt("exit_status", -1);
            // On retry only the attribute text, the parsed object and the physical name are
            // refreshed. exitStatus keeps the first run's value, which later decides whether the
            // health query also gets the SATA option and what the warning below logs.
            if (exitStatus == 1) {
                smartctlAinfo = getSmartctlAttrInfo(diskName, 1);
                smartctlInfoJsonObject = JSONUtil.parseObj(smartctlAinfo, false, true);
                // The name comes from the retry output, so a disk that answers only with -d sat is
                // still named.
                physicalDiskName = JSONUtil.parseObj(smartctlInfoJsonObject.getStr("device")).getStr("name");
            }

            // Without a device name the entry gives nothing usable and is dropped. A warning is
            // logged only if the first run's status was not 0.
            if (StrUtil.isEmpty(physicalDiskName)) {
                if (exitStatus != 0) {
                    log.warn("disk smartctl msg error. exit_status: {}", exitStatus);
                }
                continue;
            }

            // 相同物理磁盘名称只保留第一个
            if (deviceDataList.contains(physicalDiskName)) {
                continue;
            }

            // 常规信息
            JSONObject diskInfo = new JSONObject();
            // diskTemp is the current temperature as text, or '?' when the output has no
            // temperature object.
            diskInfo.set("diskTemp", getDiskTempBySmart(smartctlInfoJsonObject));
            diskInfo.set("serialNumber", smartctlInfoJsonObject.getStr("serial_number"));
            diskInfo.set("modelName", smartctlInfoJsonObject.getStr("model_name"));

            // 硬盘类型
            DiskType diskType = getDiskTypeBySmart(smartctlInfoJsonObject, smartctlAinfo);
            // The type chosen here also selects which rule set getDiskSmartAbnormalInfos applies.
            diskInfo.set("diskType", diskType);

            // 硬盘协议 & 硬盘整体健康状态
            String diskProtocol = JSONUtil.parseObj(smartctlInfoJsonObject.getStr("device")).getStr("protocol");
            // The protocol comes from device.protocol. Only NVMe and ATA, compared without case,
            // get rule checks and a detail list.
            diskInfo.set("diskProtocol", diskProtocol);
            // Runs a separate -H query for this disk. A failure there reports true instead of
            // failing the disk.
            diskInfo.set("diskHealthSelfTest", isOverallSelfAssessmentPassed(diskName, exitStatus));

            // 硬盘SMART异常 & 硬盘SMART信息
            diskInfo.set("diskSmartAbnormalInfos", JSONUtil.toJsonStr(
                    getDiskSmartAbnormalInfos(smartctlInfoJsonObject, diskType, diskProtocol, diskName)));
            // Stored as a list of text lines. For any protocol other than NVMe or ATA the list is
            // empty.
            diskInfo.set("diskSmartInfoDetail", buildDiskSmartInfoDetail(smartctlInfoJsonObject, diskProtocol));
            // The disk is marked as seen only after its whole summary has been built.
            deviceDataList.add(physicalDiskName);
            // 硬盘信息
            diskInfos.put(physicalDiskName, diskInfo.toString());
        }
        // The map is empty when the scan returns no devices or when every entry was filtered out.
        return diskInfos;
    }

    /**
     * 从smartctl信息中 获取硬盘温度
     */
    private static String getDiskTempBySmart(JSONObject smartctlInfoJsonObject) {
        JSONObject temperature = smartctlInfoJsonObject.getJSONObject("temperature");
        // A missing temperature object gives '?'. getDeviceTemp later leaves out disks that carry
        // this marker.
        return Objects.nonNull(temperature) ? String.valueOf(temperature.getInt("current")) : "?";
    }

    /**
     * 从smartctl信息中 获取硬盘类型
     * 转速不为 0 或包含 HDD 相关属性时为 HDD，包含 SSD 相关关键字时为 SSD
     */
    private static DiskType getDiskTypeBySmart(JSONObject smartctlInfoJsonObject, String smartctlAinfo) {
        // A missing or empty attribute object cannot be classified.
        if (Objects.isNull(smartctlInfoJsonObject) || smartctlInfoJsonObject.isEmpty())
            return DiskType.UNDEFINED;
        // The checks run in a fixed order and the first match wins: a nonzero rotation_rate or
        // spindle_speed, then HDD markers in the raw text, then SSD markers.
        Integer rotationRate = smartctlInfoJsonObject.getInt("rotation_rate");
        Integer spindleSpeed = smartctlInfoJsonObject.getInt("spindle_speed");
        // && binds tighter than ||, so either field being present and nonzero is enough. A drive
        // reporting rotation_rate 0 falls through to the text checks.
        if (Objects.nonNull(rotationRate) && rotationRate != 0
                || Objects.nonNull(spindleSpeed) && spindleSpeed != 0) {
            return DiskType.HDD;
        }
        // The search runs over the whole raw JSON text, so a marker anywhere, in the model name or
        // in any attribute name, counts. A text holding both 'SSD' and 'Load_Cycle_Count' is
        // classed HDD because this test comes first.
        if (StrUtil.containsAny(smartctlAinfo,"HDD", "Head_Flying_Hours",
                "Load_Cycle_Count")) {
            return DiskType.HDD;
        }
        // Reached only when no HDD marker matched. For example, text containing 'NVMe' and none of
        // the HDD markers yields SSD.
        if (StrUtil.containsAny(smartctlAinfo,"SSD", "M.2", "NVMe",
                "Solid State Device", "Wear_Leveling_Count")) {
            return DiskType.SSD;
        }
        // UNDEFINED disks still get a summary, but the rule switch sends them to its default
        // branch, so they get no alerts.
        return DiskType.UNDEFINED;
    }

    /**
     * 获取磁盘名称（执行smartctl命令、解析）
     */
    private static synchronized List<String> getDiskNames() {
        // Synchronized on the class, as getSmartctlAttrInfo is, so a scan and an attribute query
        // from concurrent callers never run at the same time. The health query takes no such lock.
        List<String> smartScan = ApplicationContext.isWindows() ?
                CommandExecutionUtil.executeWinCommand(SMART_SCAN_WIN_CMD) :
                CommandExecutionUtil.executeLinuxSh(SMART_SCAN_LINUX_CMD);
        // With no output lines there is nothing to parse, so an empty list is returned.
        if (CollectionUtil.isEmpty(smartScan)) {
            return Collections.emptyList();
        }
        // Output lines are joined with no separator. This works because the text is parsed as one
        // JSON document and line breaks are only whitespace there.
        StringBuilder scanResult = new StringBuilder();
        smartScan.forEach(scanResult::append);
        // Expects a top-level devices array. A missing or empty array gives an empty list.
        JSONArray devices = JSONUtil.parseObj(scanResult).getJSONArray("devices");
        if (CollectionUtil.isEmpty(devices)) {
            return Collections.emptyList();
        }
        List<String> diskNames = new ArrayList<>();
        for (int index = 0; index < devices.size(); index++) {
            // Names are kept as reported and in scan order, duplicates and the ghost path
            // included. Callers do the filtering.
            diskNames.add(devices.getJSONObject(index).getStr("name"));
        }
        return diskNames;
    }

    /**
     * 获取本地磁盘的属性信息（执行smartctl命令）
     */
    private static synchronized String getSmartctlAttrInfo(String diskName, Integer exitStatus) {
        // Only the value 1 adds ' -d sat', placed at the very end after -j. For example, on Linux
        // the retry for /dev/sda runs 'sudo smartctl -A -i /dev/sda -j -d sat'.
        String cmdEnhance = (exitStatus == 1) ? SPACE + DEVICE_TYPE : "";
        // StrUtil.format replaces the {} in the template with the disk name before the extra
        // option is appended.
        List<String> smartctlAinfos = ApplicationContext.isWindows() ?
                CommandExecutionUtil.executeWinCommand(StrUtil.format(SMART_ATTRIBUTES_INFO_WIN_CMD, diskName) + cmdEnhance) :
                CommandExecutionUtil.executeLinuxSh(StrUtil.format(SMART_ATTRIBUTES_INFO_LINUX_CMD, diskName) + cmdEnhance);
        // The lines are concatenated without separators into one JSON text for the caller to
        // parse.
        StringBuilder smartctlResult = new StringBuilder();
        smartctlAinfos.forEach(smartctlResult::append);
        return smartctlResult.toString();
    }

    /**
     * 硬盘整体健康评估状态（执行smartctl命令）
     * 使用 -H 查询磁盘的整体健康状态
     */
    private static boolean isOverallSelfAssessmentPassed(String diskName, Integer exitStatus) {
        try {
            // Same retry rule as getSmartctlAttrInfo. The caller passes the first attribute run's
            // exit status, so a disk that needed -d sat there also gets it here.
            String cmdEnhance = (exitStatus == 1) ? SPACE + DEVICE_TYPE : "";
            List<String> selfAssessmentInfos = ApplicationContext.isWindows() ?
                    CommandExecutionUtil.executeWinCommand(StrUtil.format(SMART_HEALTH_ASSESSMENT_WIN_CMD, diskName) + cmdEnhance) :
                    CommandExecutionUtil.executeLinuxSh(StrUtil.format(SMART_HEALTH_ASSESSMENT_LINUX_CMD, diskName) + cmdEnhance);
            StringBuilder selfAssessmentResult = new StringBuilder();
            selfAssessmentInfos.forEach(selfAssessmentResult::append);
            // 能评估的情况下，就解析结果
            JSONObject selfAssessment = JSONUtil.parseObj(selfAssessmentResult);
            // 健康状态
            JSONObject smartStatus = selfAssessment.getJSONObject("smart_status");
            // Reads smart_status.passed. A missing object or key makes this line throw, and the
            // catch below turns that into a passed result.
            return smartStatus.getBool("passed");
        } catch (Exception e) {
            log.error("smart self-Assessment info abnormal.", e);
        }
        // Reached only after an exception, so an unknown health state is reported as passed, never
        // as failed.
        return true;
    }

    /**
     * 从smartctl信息中 获取硬盘SMART异常
     */
    private static List<EventMessage.EventMessageDetail> getDiskSmartAbnormalInfos(JSONObject smartctlInfoJsonObj
            , DiskType diskType, String diskProtocol, String diskName) {
        // 根据硬盘类型、Protocol 处理
        switch (diskType) {
            // SSD rules are split by protocol, compared without case. Any other protocol breaks
            // out and gets an empty list without a warning.
            case SSD:
                if (StrUtil.equalsIgnoreCase("NVMe", diskProtocol)) {
                    return handleSsdNvmeAbnormalInfos(smartctlInfoJsonObj, diskName);
                }
                if (StrUtil.equalsIgnoreCase("ATA", diskProtocol)) {
                    return handleSsdAtaAbnormalInfos(smartctlInfoJsonObj, diskName);
                }
                break;
            // HDD rules exist only for ATA, so an HDD that reports another protocol gets no
            // alerts.
            case HDD:
                if (StrUtil.equalsIgnoreCase("ATA", diskProtocol)) {
                    return handleHddAtaAbnormalInfos(smartctlInfoJsonObj, diskName);
                }
                break;
            // In practice only UNDEFINED arrives here, because getDiskTypeBySmart returns only
            // HDD, SSD or UNDEFINED.
            default:
                log.warn("unsupported disk type or protocol.");
        }
        // The empty list is what the summary stores when the type and protocol pair has no rule
        // set.
        return Collections.emptyList();
    }

    /**
     * 硬盘SMART异常 - 处理SSD Nvme
     */
    private static List<EventMessage.EventMessageDetail> handleSsdNvmeAbnormalInfos(JSONObject smartctlInfoJsonObj, String diskName) {
        // NVMe values come from the health log object. When it is absent the disk simply gets no
        // NVMe alerts.
        JSONObject smartHealthInfos = smartctlInfoJsonObj.getJSONObject("nvme_smart_health_information_log");
        List<EventMessage.EventMessageDetail> abnormalInfos = new ArrayList<>();
        if (Objects.isNull(smartHealthInfos)) {
            return abnormalInfos;
        }
        // Snapshot of the log's entries in their stored order. Checks use it as a positional
        // fallback when their key is missing.
        List<Map.Entry<String, Object>> infoList = new ArrayList<>(smartHealthInfos.entrySet());
        // One try covers all checks. An exception in any check, such as a cast on a non-Integer
        // value, stops the remaining checks but keeps the alerts already added.
        try {
            // 严重警告标签
            checkCriticalWarning(smartHealthInfos, infoList, abnormalInfos);
            // 可用备用空间
            checkAvailableSpare(smartHealthInfos, infoList, abnormalInfos);
            // 已使用寿命百分比
            checkPercentageUsed(smartHealthInfos, infoList, abnormalInfos);
            // 介质和数据完整性错误
            checkMediaErrors(smartHealthInfos, infoList, abnormalInfos);
            // 警告温度时间 & 临界温度时间
            checkWarningTempTime(smartHealthInfos, infoList, abnormalInfos, diskName);
            // Both temperature-time checks keep state across calls in cacheValues, so they alert
            // only when the counter has grown since this disk's previous check.
            checkCriticalCompTime(smartHealthInfos,infoList,abnormalInfos,diskName);
        } catch (Exception e) {
            log.error("check disk error.", e);
        }
        // Alerts keep the order in which the checks ran.
        return abnormalInfos;
    }

    /**
     * 严重警告标签
     */
    private static List<EventMessage.EventMessageDetail> checkCriticalWarning(JSONObject smartHealthInfos,
                                                                              List<Map.Entry<String, Object>> infoList,
                                                                              List<EventMessage.EventMessageDetail> abnormalInfos) {
        // There are two lookups: first by the enum's JSON key, otherwise by the entry at position
        // getId() of infoList. If neither exists nothing is added. Callers ignore the returned
        // list and rely on abnormalInfos being changed in place.
        if (smartHealthInfos.containsKey(SsdNvmeSmartHealthInfo.CRITICAL_WARNING.getIdentifier())) {
            Integer criticalWarning = smartHealthInfos.getInt(SsdNvmeSmartHealthInfo.CRITICAL_WARNING.getIdentifier());
            // Any value above 0 raises one alert quoting that value. For example, 0 adds nothing
            // and 4 adds an alert with 4.
            if (criticalWarning > 0) {
                abnormalInfos.add(buildEventMessageDetail(SsdNvmeSmartHealthInfo.CRITICAL_WARNING.getDesc()
                        , StrUtil.format(SsdNvmeSmartHealthInfo.CRITICAL_WARNING.getOutlierDescTemplate(), criticalWarning)
                        , SsdNvmeSmartHealthInfo.CRITICAL_WARNING.getLevel()));
            }
            return abnormalInfos;
        }
        // Positional fallback. The entry at index getId() is taken as this field, and its value
        // must be an Integer or the cast throws.
        if (infoList.size() > SsdNvmeSmartHealthInfo.CRITICAL_WARNING.getId()) {
            Map.Entry<String, Object> criticalWarningInfo = infoList.get(SsdNvmeSmartHealthInfo.CRITICAL_WARNING.getId());
            int value = (int) criticalWarningInfo.getValue();
            if (value > 0) {
                abnormalInfos.add(buildEventMessageDetail(SsdNvmeSmartHealthInfo.CRITICAL_WARNING.getDesc()
                        , StrUtil.format(SsdNvmeSmartHealthInfo.CRITICAL_WARNING.getOutlierDescTemplate(), value)
                        , SsdNvmeSmartHealthInfo.CRITICAL_WARNING.getLevel()));
            }
            return abnormalInfos;
        }
        return abnormalInfos;
    }

    /**
     * 可用备用空间
     */
    private static List<EventMessage.EventMessageDetail> checkAvailableSpare(JSONObject smartHealthInfos,
                                                                             List<Map.Entry<String, Object>> infoList,
                                                                             List<EventMessage.EventMessageDetail> abnormalInfos) {
        // The threshold is read by its own key and must also be present, or unboxing null throws
        // and ends the remaining checks.
        if (smartHealthInfos.containsKey(SsdNvmeSmartHealthInfo.AVAILABLE_SPARE.getIdentifier())) {
            Integer availableSpare = smartHealthInfos.getInt(SsdNvmeSmartHealthInfo.AVAILABLE_SPARE.getIdentifier());
            Integer availableSpareThreshold =
                    smartHealthInfos.getInt(SsdNvmeSmartHealthInfo.AVAILABLE_SPARE_THRESHOLD.getIdentifier());
            // Alerts when spare is at or below the threshold, or below 10 whatever the threshold.
            // For example, spare 10 with threshold 10 alerts, 50 with 10 does not, and 8 with 5
            // alerts.
            if (availableSpare <= availableSpareThreshold || availableSpare < 10) {
                abnormalInfos.add(buildEventMessageDetail(SsdNvmeSmartHealthInfo.AVAILABLE_SPARE.getDesc()
                        , StrUtil.format(SsdNvmeSmartHealthInfo.AVAILABLE_SPARE.getOutlierDescTemplate(), availableSpare)
                        , SsdNvmeSmartHealthInfo.AVAILABLE_SPARE.getLevel()));
            }
            return abnormalInfos;
        }
        // The fallback needs both positions to lie inside the list. Otherwise nothing is checked.
        if (infoList.size() > SsdNvmeSmartHealthInfo.AVAILABLE_SPARE.getId()
                && infoList.size() > SsdNvmeSmartHealthInfo.AVAILABLE_SPARE_THRESHOLD.getId()) {
            Map.Entry<String, Object> availableSpareInfo = infoList.get(SsdNvmeSmartHealthInfo.AVAILABLE_SPARE.getId());
            Map.Entry<String, Object> availableSpareThresholdInfo =
                    infoList.get(SsdNvmeSmartHealthInfo.AVAILABLE_SPARE_THRESHOLD.getId());
            int spareValue = (int) availableSpareInfo.getValue();
            int spareThresholdValue = (int) availableSpareThresholdInfo.getValue();
            // Same two-part rule as the keyed path, applied to the positional values.
            if (spareValue <= spareThresholdValue || spareValue < 10) {
                abnormalInfos.add(buildEventMessageDetail(SsdNvmeSmartHealthInfo.AVAILABLE_SPARE.getDesc()
                        , StrUtil.format(SsdNvmeSmartHealthInfo.AVAILABLE_SPARE.getOutlierDescTemplate(), spareValue)
                        , SsdNvmeSmartHealthInfo.AVAILABLE_SPARE.getLevel()));
            }
            return abnormalInfos;
        }
        return abnormalInfos;
    }

    /**
     * 已使用寿命百分比
     */
    private static List<EventMessage.EventMessageDetail> checkPercentageUsed(JSONObject smartHealthInfos,
                                                                             List<Map.Entry<String, Object>> infoList,
                                                                             List<EventMessage.EventMessageDetail> abnormalInfos) {
        if (smartHealthInfos.containsKey(SsdNvmeSmartHealthInfo.PERCENTAGE_USED.getIdentifier())) {
            Integer value = smartHealthInfos.getInt(SsdNvmeSmartHealthInfo.PERCENTAGE_USED.getIdentifier());
            // The boundary is inclusive: 79 passes, while 80 and anything above, including values
            // over 100, alert.
            if (value >= 80) {
                abnormalInfos.add(buildEventMessageDetail(SsdNvmeSmartHealthInfo.PERCENTAGE_USED.getDesc()
                        , StrUtil.format(SsdNvmeSmartHealthInfo.PERCENTAGE_USED.getOutlierDescTemplate(), value)
                        , SsdNvmeSmartHealthInfo.PERCENTAGE_USED.getLevel()));
            }
            return abnormalInfos;
        }
        if (infoList.size() > SsdNvmeSmartHealthInfo.PERCENTAGE_USED.getId()) {
            Map.Entry<String, Object> valueInfo = infoList.get(SsdNvmeSmartHealthInfo.PERCENTAGE_USED.getId());
            int value = (int) valueInfo.getValue();
            // Same 80 threshold as the keyed path.
            if (value >= 80) {
                abnormalInfos.add(buildEventMessageDetail(SsdNvmeSmartHealthInfo.PERCENTAGE_USED.getDesc()
                        , StrUtil.format(SsdNvmeSmartHealthInfo.PERCENTAGE_USED.getOutlierDescTemplate(), value)
                        , SsdNvmeSmartHealthInfo.PERCENTAGE_USED.getLevel()));
            }
            return abnormalInfos;
        }
        return abnormalInfos;
    }

    /**
     * 介质和数据完整性错误
     */
    private static List<EventMessage.EventMessageDetail> checkMediaErrors(JSONObject smartHealthInfos,
                                                                             List<Map.Entry<String, Object>> infoList,
                                                                             List<EventMessage.EventMessageDetail> abnormalInfos) {
        if (smartHealthInfos.containsKey(SsdNvmeSmartHealthInfo.MEDIA_ERRORS.getIdentifier())) {
            Integer value = smartHealthInfos.getInt(SsdNvmeSmartHealthInfo.MEDIA_ERRORS.getIdentifier());
            // Any nonzero count alerts. The count is the absolute total, not a change since the
            // last run, so it alerts again on every call while it stays nonzero.
            if (value > 0) {
                abnormalInfos.add(buildEventMessageDetail(SsdNvmeSmartHealthInfo.MEDIA_ERRORS.getDesc()
                        , StrUtil.format(SsdNvmeSmartHealthInfo.MEDIA_ERRORS.getOutlierDescTemplate(), value)
                        , SsdNvmeSmartHealthInfo.MEDIA_ERRORS.getLevel()));
            }
            return abnormalInfos;
        }
        if (infoList.size() > SsdNvmeSmartHealthInfo.MEDIA_ERRORS.getId()) {
            Map.Entry<String, Object> valueInfo = infoList.get(SsdNvmeSmartHealthInfo.MEDIA_ERRORS.getId());
            int value = (int) valueInfo.getValue();
            if (value > 0) {
                abnormalInfos.add(buildEventMessageDetail(SsdNvmeSmartHealthInfo.MEDIA_ERRORS.getDesc()
                        , StrUtil.format(SsdNvmeSmartHealthInfo.MEDIA_ERRORS.getOutlierDescTemplate(), value)
                        , SsdNvmeSmartHealthInfo.MEDIA_ERRORS.getLevel()));
            }
            return abnormalInfos;
        }
        return abnormalInfos;
    }

    /**
     * 警告温度时间（与上次检测值比较）
     */
    private static List<EventMessage.EventMessageDetail> checkWarningTempTime(JSONObject smartHealthInfos,
                                                                             List<Map.Entry<String, Object>> infoList,
                                                                             List<EventMessage.EventMessageDetail> abnormalInfos,
                                                                             String diskName) {
        // The cache key is diskName plus the JSON key, and both lookup paths use it, so a disk
        // that moves between paths keeps its history.
        if (smartHealthInfos.containsKey(SsdNvmeSmartHealthInfo.WARNING_TEMP_TIME.getIdentifier())) {
            Integer value = smartHealthInfos.getInt(SsdNvmeSmartHealthInfo.WARNING_TEMP_TIME.getIdentifier());
            // 存储缓存值，下次执行时检测
            if (!cacheValues.containsKey(diskName + SsdNvmeSmartHealthInfo.WARNING_TEMP_TIME.getIdentifier())) {
                // The first time this disk is seen, the value is only recorded. No alert can
                // appear before the next call.
                cacheValues.put(diskName + SsdNvmeSmartHealthInfo.WARNING_TEMP_TIME.getIdentifier(), value);
                return abnormalInfos;
            }
            Integer cacheValue = cacheValues.get(diskName + SsdNvmeSmartHealthInfo.WARNING_TEMP_TIME.getIdentifier());
            // The alert carries the current value and the increase. For example, cached 12 and now
            // 15 adds an alert with 15 and 3, and 15 is stored. An equal or lower value adds
            // nothing but still overwrites the cache, so a counter that went down becomes the new
            // baseline.
            if (value > cacheValue) {
                abnormalInfos.add(buildEventMessageDetail(SsdNvmeSmartHealthInfo.WARNING_TEMP_TIME.getDesc()
                        , StrUtil.format(SsdNvmeSmartHealthInfo.WARNING_TEMP_TIME.getOutlierDescTemplate(), value, value-cacheValue)
                        , SsdNvmeSmartHealthInfo.WARNING_TEMP_TIME.getLevel()));
            }
            // 更新缓存值
            cacheValues.put(diskName + SsdNvmeSmartHealthInfo.WARNING_TEMP_TIME.getIdentifier(), value);
            return abnormalInfos;
        }
        // Positional fallback with the same caching and comparison rules as the keyed path.
        if (infoList.size() > SsdNvmeSmartHealthInfo.WARNING_TEMP_TIME.getId()) {
            Map.Entry<String, Object> valueInfo = infoList.get(SsdNvmeSmartHealthInfo.WARNING_TEMP_TIME.getId());
            int value = (int) valueInfo.getValue();
            // 存储缓存值，下次执行时检测
            if (!cacheValues.containsKey(diskName + SsdNvmeSmartHealthInfo.WARNING_TEMP_TIME.getIdentifier())) {
                cacheValues.put(diskName + SsdNvmeSmartHealthInfo.WARNING_TEMP_TIME.getIdentifier(), value);
                return abnormalInfos;
            }
            Integer cacheValue = cacheValues.get(diskName + SsdNvmeSmartHealthInfo.WARNING_TEMP_TIME.getIdentifier());
            if (value > cacheValue) {
                abnormalInfos.add(buildEventMessageDetail(SsdNvmeSmartHealthInfo.WARNING_TEMP_TIME.getDesc()
                        , StrUtil.format(SsdNvmeSmartHealthInfo.WARNING_TEMP_TIME.getOutlierDescTemplate(), value, value-cacheValue)
                        , SsdNvmeSmartHealthInfo.WARNING_TEMP_TIME.getLevel()));
            }
            // 更新缓存值
            cacheValues.put(diskName + SsdNvmeSmartHealthInfo.WARNING_TEMP_TIME.getIdentifier(), value);
            return abnormalInfos;
        }
        return abnormalInfos;
    }

    /**
     * 临界温度时间（与上次检测值比较）
     */
    private static List<EventMessage.EventMessageDetail> checkCriticalCompTime(JSONObject smartHealthInfos,
                                                                               List<Map.Entry<String, Object>> infoList,
                                                                               List<EventMessage.EventMessageDetail> abnormalInfos,
                                                                               String diskName) {
        // The cache key uses this field's own JSON key, so this counter's baseline stays separate
        // from the warning-time counter for the same disk.
        if (smartHealthInfos.containsKey(SsdNvmeSmartHealthInfo.CRITICAL_COMP_TIME.getIdentifier())) {
            Integer value = smartHealthInfos.getInt(SsdNvmeSmartHealthInfo.CRITICAL_COMP_TIME.getIdentifier());
            // 存储缓存值，下次执行时检测
            if (!cacheValues.containsKey(diskName + SsdNvmeSmartHealthInfo.CRITICAL_COMP_TIME.getIdentifier())) {
                // The first call per disk only stores the value.
                cacheValues.put(diskName + SsdNvmeSmartHealthInfo.CRITICAL_COMP_TIME.getIdentifier(), value);
                return abnormalInfos;
            }
            Integer cacheValue = cacheValues.get(diskName + SsdNvmeSmartHealthInfo.CRITICAL_COMP_TIME.getIdentifier());
            // Any increase alerts with the total and the difference. For example, cached 0 and now
            // 2 reports 2 and 2. A drop only lowers the stored baseline.
            if (value > cacheValue) {
                abnormalInfos.add(buildEventMessageDetail(SsdNvmeSmartHealthInfo.CRITICAL_COMP_TIME.getDesc()
                        , StrUtil.format(SsdNvmeSmartHealthInfo.CRITICAL_COMP_TIME.getOutlierDescTemplate(), value, value-cacheValue)
                        , SsdNvmeSmartHealthInfo.CRITICAL_COMP_TIME.getLevel()));
            }
            // 更新缓存值
            cacheValues.put(diskName + SsdNvmeSmartHealthInfo.CRITICAL_COMP_TIME.getIdentifier(), value);
            return abnormalInfos;
        }
        // Positional fallback, cached under the same key as the keyed path.
        if (infoList.size() > SsdNvmeSmartHealthInfo.CRITICAL_COMP_TIME.getId()) {
            Map.Entry<String, Object> valueInfo = infoList.get(SsdNvmeSmartHealthInfo.CRITICAL_COMP_TIME.getId());
            int value = (int) valueInfo.getValue();
            // 存储缓存值，下次执行时检测
            if (!cacheValues.containsKey(diskName + SsdNvmeSmartHealthInfo.CRITICAL_COMP_TIME.getIdentifier())) {
                cacheValues.put(diskName + SsdNvmeSmartHealthInfo.CRITICAL_COMP_TIME.getIdentifier(), value);
                return abnormalInfos;
            }
            Integer cacheValue = cacheValues.get(diskName + SsdNvmeSmartHealthInfo.CRITICAL_COMP_TIME.getIdentifier());
            if (value > cacheValue) {
                abnormalInfos.add(buildEventMessageDetail(SsdNvmeSmartHealthInfo.CRITICAL_COMP_TIME.getDesc()
                        , StrUtil.format(SsdNvmeSmartHealthInfo.CRITICAL_COMP_TIME.getOutlierDescTemplate(), value, value-cacheValue)
                        , SsdNvmeSmartHealthInfo.CRITICAL_COMP_TIME.getLevel()));
            }
            // 更新缓存值
            cacheValues.put(diskName + SsdNvmeSmartHealthInfo.CRITICAL_COMP_TIME.getIdentifier(), value);
            return abnormalInfos;
        }
        return abnormalInfos;
    }

    /**
     * 构建 EventMessageDetail
     */
    private static EventMessage.EventMessageDetail buildEventMessageDetail(String name, String outlierDesc, IncidentLevelEnum level) {
        // Every detail built here has the same fixed action text and result '-'. Only the name,
        // level and description vary, and init() is applied to the built object before it is
        // returned.
        return EventMessage.EventMessageDetail.builder()
                .reportIncidentName(name)
                .reportIncidentLevel(level)
                .outlierDesc(outlierDesc)
                .actionType("记录")
                .result("-")
                .build().init();
    }

    /**
     * 硬盘SMART异常 - 处理SSD SATA
     */
    private static List<EventMessage.EventMessageDetail> handleSsdAtaAbnormalInfos(JSONObject smartctlInfoJsonObj, String diskName) {
        // SATA SSD rules read ata_smart_attributes.table. A missing object or an empty table means
        // no alerts.
        JSONObject ataSmartAttrs = smartctlInfoJsonObj.getJSONObject("ata_smart_attributes");
        List<EventMessage.EventMessageDetail> abnormalInfos = new ArrayList<>();
        if (Objects.isNull(ataSmartAttrs)) {
            return abnormalInfos;
        }
        JSONArray smartHealthInfos = ataSmartAttrs.getJSONArray("table");
        if (CollectionUtil.isEmpty(smartHealthInfos)) {
            return abnormalInfos;
        }
        // Same failure rule as the NVMe handler: an exception stops the later checks but keeps
        // earlier alerts. Counter checks here share cacheValues entries with the HDD handler,
        // because both build the key from the same enum names.
        try {
            // UDMA_CRC_Error_Count
            checkUdmaCrcErrorCount(smartHealthInfos, abnormalInfos, diskName);
            // Reallocated_Sector_Ct
            checkReallocatedSectorCt(smartHealthInfos, abnormalInfos);
            // Current_Pending_Sector
            checkCurrentPendingSector(smartHealthInfos, abnormalInfos);
            // Offline_Uncorrectable
            checkOfflineUncorrectable(smartHealthInfos, abnormalInfos);
            // End_to_End_Error
            checkEndToEndError(smartHealthInfos, abnormalInfos);
            // Rated_Lifetime_Used
            checkRatedLifetimeUsed(smartHealthInfos, abnormalInfos);
            // SSD_Life_Left
            checkSsdLifeLeft(smartHealthInfos, abnormalInfos);
            // SSD_Life_Used_Up
            checkSsdLifeUsedUp(smartHealthInfos, abnormalInfos);
            // Power_Off_Retract_Count
            checkPowerOffRetractCount(smartHealthInfos, abnormalInfos, diskName);
        } catch (Exception e) {
            log.error("check disk error.", e);
        }
        return abnormalInfos;
    }

    /**
     * Number of errors in data transfer via the serial ATA interface
     */
    private static List<EventMessage.EventMessageDetail> checkUdmaCrcErrorCount(JSONArray smartHealthInfos,
                                                                                List<EventMessage.EventMessageDetail> abnormalInfos,
                                                                                String diskName) {
        // Finds the first table row whose name is in the enum's identifier collection, so one rule
        // can cover several attribute names.
        Optional<JSONObject> valueInfoOptional = smartHealthInfos.stream()
                .map(info -> (JSONObject) info)
                .filter(info -> CollectionUtil.contains(SsdAtaSmartHealthInfo.UDMA_CRC_ERROR_COUNT.getIdentifier(), info.getStr("name")))
                .findFirst();
        if (!valueInfoOptional.isPresent()) {
            return abnormalInfos;
        }
        // The key is diskName plus the enum constant name, not the JSON key the NVMe checks use.
        // On the first call per disk the raw count is only stored.
        JSONObject valueInfo = valueInfoOptional.get();
        // 与上次检测值比较，首次获取时只缓存，不报警
        Integer value = valueInfo.getJSONObject("raw").getInt("value");
        // 存储缓存值，下次执行时检测
        if (!cacheValues.containsKey(diskName + SsdAtaSmartHealthInfo.UDMA_CRC_ERROR_COUNT.name())) {
            cacheValues.put(diskName + SsdAtaSmartHealthInfo.UDMA_CRC_ERROR_COUNT.name(), value);
            return abnormalInfos;
        }

        Integer cacheValue = cacheValues.get(diskName + SsdAtaSmartHealthInfo.UDMA_CRC_ERROR_COUNT.name());
        // Any increase alerts with the new total and the difference. For example, cached 3 and now
        // 5 gives 5 and 2. A drop alerts nothing but lowers the baseline.
        if (value > cacheValue) {
            abnormalInfos.add(buildEventMessageDetail(SsdAtaSmartHealthInfo.UDMA_CRC_ERROR_COUNT.getDesc()
                    , StrUtil.format(SsdAtaSmartHealthInfo.UDMA_CRC_ERROR_COUNT.getOutlierDescTemplate(), value, value-cacheValue)
                    , SsdAtaSmartHealthInfo.UDMA_CRC_ERROR_COUNT.getLevel()));
        }
        // 更新缓存值
        cacheValues.put(diskName + SsdAtaSmartHealthInfo.UDMA_CRC_ERROR_COUNT.name(), value);
        return abnormalInfos;
    }

    /**
     * Reallocated Sector Count
     */
    private static List<EventMessage.EventMessageDetail> checkReallocatedSectorCt(JSONArray smartHealthInfos,
                                                                                List<EventMessage.EventMessageDetail> abnormalInfos) {
        Optional<JSONObject> valueInfoOptional = smartHealthInfos.stream()
                .map(info -> (JSONObject) info)
                .filter(info -> CollectionUtil.contains(SsdAtaSmartHealthInfo.REALLOCATED_SECTOR_CT.getIdentifier(), info.getStr("name")))
                .findFirst();
        if (!valueInfoOptional.isPresent()) {
            return abnormalInfos;
        }
        JSONObject valueInfo = valueInfoOptional.get();
        // Uses the raw count, not the normalized value. The row must have a raw object or this
        // line throws.
        Integer value = valueInfo.getJSONObject("raw").getInt("value");
        // Nothing is cached, so any nonzero raw count alerts on every call while it stays nonzero.
        if (value != 0) {
            abnormalInfos.add(buildEventMessageDetail(SsdAtaSmartHealthInfo.REALLOCATED_SECTOR_CT.getDesc()
                    , StrUtil.format(SsdAtaSmartHealthInfo.REALLOCATED_SECTOR_CT.getOutlierDescTemplate(), value)
                    , SsdAtaSmartHealthInfo.REALLOCATED_SECTOR_CT.getLevel()));
        }
        return abnormalInfos;
    }

    /**
     * Current Pending Sector Count
     */
    private static List<EventMessage.EventMessageDetail> checkCurrentPendingSector(JSONArray smartHealthInfos,
                                                                                  List<EventMessage.EventMessageDetail> abnormalInfos) {
        Optional<JSONObject> valueInfoOptional = smartHealthInfos.stream()
                .map(info -> (JSONObject) info)
                .filter(info -> CollectionUtil.contains(SsdAtaSmartHealthInfo.CURRENT_PENDING_SECTOR.getIdentifier(), info.getStr("name")))
                .findFirst();
        if (!valueInfoOptional.isPresent()) {
            return abnormalInfos;
        }
        JSONObject valueInfo = valueInfoOptional.get();
        // Same absolute rule as reallocated sectors: a nonzero raw count alerts on every call.
        Integer value = valueInfo.getJSONObject("raw").getInt("value");
        if (value != 0) {
            abnormalInfos.add(buildEventMessageDetail(SsdAtaSmartHealthInfo.CURRENT_PENDING_SECTOR.getDesc()
                    , StrUtil.format(SsdAtaSmartHealthInfo.CURRENT_PENDING_SECTOR.getOutlierDescTemplate(), value)
                    , SsdAtaSmartHealthInfo.CURRENT_PENDING_SECTOR.getLevel()));
        }
        return abnormalInfos;
    }

    /**
     * Offline Uncorrectable Sector Count
     */
    private static List<EventMessage.EventMessageDetail> checkOfflineUncorrectable(JSONArray smartHealthInfos,
                                                                                   List<EventMessage.EventMessageDetail> abnormalInfos) {
        Optional<JSONObject> valueInfoOptional = smartHealthInfos.stream()
                .map(info -> (JSONObject) info)
                .filter(info -> CollectionUtil.contains(SsdAtaSmartHealthInfo.OFFLINE_UNCORRECTABLE.getIdentifier(), info.getStr("name")))
                .findFirst();
        if (!valueInfoOptional.isPresent()) {
            return abnormalInfos;
        }
        JSONObject valueInfo = valueInfoOptional.get();
        // Same absolute raw-count rule: any value other than 0 alerts on every call.
        Integer value = valueInfo.getJSONObject("raw").getInt("value");
        if (value != 0) {
            abnormalInfos.add(buildEventMessageDetail(SsdAtaSmartHealthInfo.OFFLINE_UNCORRECTABLE.getDesc()
                    , StrUtil.format(SsdAtaSmartHealthInfo.OFFLINE_UNCORRECTABLE.getOutlierDescTemplate(), value)
                    , SsdAtaSmartHealthInfo.OFFLINE_UNCORRECTABLE.getLevel()));
        }
        return abnormalInfos;
    }

    /**
     * End-to-End error
     */
    private static List<EventMessage.EventMessageDetail> checkEndToEndError(JSONArray smartHealthInfos,
                                                                                   List<EventMessage.EventMessageDetail> abnormalInfos) {
        Optional<JSONObject> valueInfoOptional = smartHealthInfos.stream()
                .map(info -> (JSONObject) info)
                .filter(info -> CollectionUtil.contains(SsdAtaSmartHealthInfo.END_TO_END_ERROR.getIdentifier(), info.getStr("name")))
                .findFirst();
        if (!valueInfoOptional.isPresent()) {
            return abnormalInfos;
        }
        JSONObject valueInfo = valueInfoOptional.get();
        JSONObject raw = valueInfo.getJSONObject("raw");
        // The raw value is compared with the attribute's threshold, and both must be present or
        // this throws.
        if (raw.getInt("value") > valueInfo.getInt("thresh")) {
            // The description quotes the raw value, not the threshold it exceeded.
            abnormalInfos.add(buildEventMessageDetail(SsdAtaSmartHealthInfo.END_TO_END_ERROR.getDesc()
                    , StrUtil.format(SsdAtaSmartHealthInfo.END_TO_END_ERROR.getOutlierDescTemplate(), raw.getInt("value"))
                    , SsdAtaSmartHealthInfo.END_TO_END_ERROR.getLevel()));
        }
        return abnormalInfos;
    }

    /**
     * Rated_Lifetime_Used 使用额定寿命
     */
    private static List<EventMessage.EventMessageDetail> checkRatedLifetimeUsed(JSONArray smartHealthInfos,
                                                                                List<EventMessage.EventMessageDetail> abnormalInfos) {
        Optional<JSONObject> valueInfoOptional = smartHealthInfos.stream()
                .map(info -> (JSONObject) info)
                .filter(info -> CollectionUtil.contains(SsdAtaSmartHealthInfo.RATED_LIFETIME_USED.getIdentifier(), info.getStr("name")))
                .findFirst();
        if (!valueInfoOptional.isPresent()) {
            return abnormalInfos;
        }
        JSONObject valueInfo = valueInfoOptional.get();
        // Reads the normalized value column, not raw, and alerts at 10 or below. For example, 11
        // passes and 10 alerts.
        Integer value = valueInfo.getInt("value");
        if (value <= 10) {
            // The template receives the row's actual attribute name as well as the value, so the
            // message shows which name matched.
            abnormalInfos.add(buildEventMessageDetail(SsdAtaSmartHealthInfo.RATED_LIFETIME_USED.getDesc()
                    , StrUtil.format(SsdAtaSmartHealthInfo.RATED_LIFETIME_USED.getOutlierDescTemplate(), valueInfo.getStr("name"), value)
                    , SsdAtaSmartHealthInfo.RATED_LIFETIME_USED.getLevel()));
        }
        return abnormalInfos;
    }

    /**
     * SSD_Life_Left SSD 剩余使用寿命
     */
    private static List<EventMessage.EventMessageDetail> checkSsdLifeLeft(JSONArray smartHealthInfos,
                                                                                List<EventMessage.EventMessageDetail> abnormalInfos) {
        Optional<JSONObject> valueInfoOptional = smartHealthInfos.stream()
                .map(info -> (JSONObject) info)
                .filter(info -> CollectionUtil.contains(SsdAtaSmartHealthInfo.SSD_LIFE_LEFT.getIdentifier(), info.getStr("name")))
                .findFirst();
        if (!valueInfoOptional.isPresent()) {
            return abnormalInfos;
        }
        JSONObject valueInfo = valueInfoOptional.get();
        // Same normalized rule as the rated lifetime check: 10 or below alerts.
        Integer value = valueInfo.getInt("value");
        if (value <= 10) {
            abnormalInfos.add(buildEventMessageDetail(SsdAtaSmartHealthInfo.SSD_LIFE_LEFT.getDesc()
                    , StrUtil.format(SsdAtaSmartHealthInfo.SSD_LIFE_LEFT.getOutlierDescTemplate(), valueInfo.getStr("name"), value)
                    , SsdAtaSmartHealthInfo.SSD_LIFE_LEFT.getLevel()));
        }
        return abnormalInfos;
    }

    /**
     * SSD_Life_Used_Up
     */
    private static List<EventMessage.EventMessageDetail> checkSsdLifeUsedUp(JSONArray smartHealthInfos,
                                                                           List<EventMessage.EventMessageDetail> abnormalInfos) {
        Optional<JSONObject> valueInfoOptional = smartHealthInfos.stream()
                .map(info -> (JSONObject) info)
                .filter(info -> CollectionUtil.contains(SsdAtaSmartHealthInfo.SSD_LIFE_USED_UP.getIdentifier(), info.getStr("name")))
                .findFirst();
        if (!valueInfoOptional.isPresent()) {
            return abnormalInfos;
        }
        JSONObject valueInfo = valueInfoOptional.get();
        Integer value = valueInfo.getInt("value");
        // Alerts only when the normalized value is exactly 0. The template receives just the
        // attribute name.
        if (value == 0) {
            abnormalInfos.add(buildEventMessageDetail(SsdAtaSmartHealthInfo.SSD_LIFE_USED_UP.getDesc()
                    , StrUtil.format(SsdAtaSmartHealthInfo.SSD_LIFE_USED_UP.getOutlierDescTemplate(), valueInfo.getStr("name"))
                    , SsdAtaSmartHealthInfo.SSD_LIFE_USED_UP.getLevel()));
        }
        return abnormalInfos;
    }

    /**
     * Power_Off_Retract_Count
     */
    private static List<EventMessage.EventMessageDetail> checkPowerOffRetractCount(JSONArray smartHealthInfos,
                                                                            List<EventMessage.EventMessageDetail> abnormalInfos,
                                                                                   String diskName) {
        Optional<JSONObject> valueInfoOptional = smartHealthInfos.stream()
                .map(info -> (JSONObject) info)
                .filter(info -> CollectionUtil.contains(SsdAtaSmartHealthInfo.POWER_OFF_RETRACT_COUNT.getIdentifier(), info.getStr("name")))
                .findFirst();
        if (!valueInfoOptional.isPresent()) {
            return abnormalInfos;
        }
        JSONObject valueInfo = valueInfoOptional.get();
        // The raw count is compared with the previous run, as for the CRC counter, and keyed by
        // diskName plus enum name. The first call only stores it.
        Integer value = valueInfo.getJSONObject("raw").getInt("value");
        // 存储缓存值，下次执行时检测
        if (!cacheValues.containsKey(diskName + SsdAtaSmartHealthInfo.POWER_OFF_RETRACT_COUNT.name())) {
            cacheValues.put(diskName + SsdAtaSmartHealthInfo.POWER_OFF_RETRACT_COUNT.name(), value);
            return abnormalInfos;
        }

        Integer cacheValue = cacheValues.get(diskName + SsdAtaSmartHealthInfo.POWER_OFF_RETRACT_COUNT.name());
        // Unlike the CRC check, the message gets only the new total, not the increase. For
        // example, cached 7 and now 9 reports 9.
        if (value > cacheValue) {
            abnormalInfos.add(buildEventMessageDetail(SsdAtaSmartHealthInfo.POWER_OFF_RETRACT_COUNT.getDesc()
                    , StrUtil.format(SsdAtaSmartHealthInfo.POWER_OFF_RETRACT_COUNT.getOutlierDescTemplate(), value)
                    , SsdAtaSmartHealthInfo.POWER_OFF_RETRACT_COUNT.getLevel()));
        }
        // 更新缓存值
        cacheValues.put(diskName + SsdAtaSmartHealthInfo.POWER_OFF_RETRACT_COUNT.name(), value);
        return abnormalInfos;
    }

    /**
     * 硬盘SMART异常 - 处理 HDD SATA
     */
    private static List<EventMessage.EventMessageDetail> handleHddAtaAbnormalInfos(JSONObject smartctlInfoJsonObj, String diskName) {
        // Same table source and failure rule as the SATA SSD handler. It shares the first five
        // checks with it, including the CRC counter's cache entry, and adds the fall-sensor and
        // level checks.
        JSONObject ataSmartAttrs = smartctlInfoJsonObj.getJSONObject("ata_smart_attributes");
        List<EventMessage.EventMessageDetail> abnormalInfos = new ArrayList<>();
        if (Objects.isNull(ataSmartAttrs)) {
            return abnormalInfos;
        }
        JSONArray smartHealthInfos = ataSmartAttrs.getJSONArray("table");
        if (CollectionUtil.isEmpty(smartHealthInfos)) {
            return abnormalInfos;
        }
        try {
            // UDMA_CRC_Error_Count 传输错误率
            checkUdmaCrcErrorCount(smartHealthInfos, abnormalInfos, diskName);
            // Reallocated_Sector_Ct 重新映射扇区数
            checkReallocatedSectorCt(smartHealthInfos, abnormalInfos);
            // Current_Pending_Sector 等待重映射扇区数
            checkCurrentPendingSector(smartHealthInfos, abnormalInfos);
            // Offline_Uncorrectable 脱机不可恢复扇区
            checkOfflineUncorrectable(smartHealthInfos, abnormalInfos);
            // End_to_End_Error 端到端数据发生错误数量
            checkEndToEndError(smartHealthInfos, abnormalInfos);
            // Free_Fall_Sensor_Increase 自由落体传感器增加
            checkFreeFallSensorIncrease(smartHealthInfos, abnormalInfos, diskName);
            //  Free_Fall_Sensor_Increase_rapidly 自由落体传感器快速增长
            checkFreeFallSensorIncreaseRapidly(smartHealthInfos, abnormalInfos, diskName);
            // 当前氦气液位
            checkCurrentHeliumLevel(smartHealthInfos, abnormalInfos);
            // 希捷电机电流
            checkSeagateCurrentLevel(smartHealthInfos, abnormalInfos);

        } catch (Exception e) {
            log.error("check disk error.", e);
        }
        return abnormalInfos;
    }

    /**
     * Free_Fall_Sensor_Increase 自由落体传感器增加（振动、异常抖动）
     */
    private static List<EventMessage.EventMessageDetail> checkFreeFallSensorIncrease(JSONArray smartHealthInfos,
                                                                                List<EventMessage.EventMessageDetail> abnormalInfos,
                                                                                     String diskName) {
        Optional<JSONObject> valueInfoOptional = smartHealthInfos.stream()
                .map(info -> (JSONObject) info)
                .filter(info -> CollectionUtil.contains(HddAtaSmartHealthInfo.FREE_FALL_SENSOR_INCREASE.getIdentifier(), info.getStr("name")))
                .findFirst();
        if (!valueInfoOptional.isPresent()) {
            return abnormalInfos;
        }
        JSONObject valueInfo = valueInfoOptional.get();
        // Raw count. The first call per disk only stores it.
        Integer value = valueInfo.getJSONObject("raw").getInt("value");
        // 存储缓存值，下次执行时检测
        if (!cacheValues.containsKey(diskName + HddAtaSmartHealthInfo.FREE_FALL_SENSOR_INCREASE.name())) {
            cacheValues.put(diskName + HddAtaSmartHealthInfo.FREE_FALL_SENSOR_INCREASE.name(), value);
            return abnormalInfos;
        }
        // An increase of 1 to 3 since the last run belongs to this rule, and larger jumps are left
        // to the rapid-increase check. For example, cached 10 and now 12 alerts with 12 and 2,
        // while now 20 alerts nothing here. When both identifiers name the same attribute, exactly
        // one of the two rules reports a given increase.
        Integer cacheValue = cacheValues.get(diskName + HddAtaSmartHealthInfo.FREE_FALL_SENSOR_INCREASE.name());
        // 较上次增加且增量不超过 3 时报警
        if (value > cacheValue && (value - cacheValue) <= 3) {
            abnormalInfos.add(buildEventMessageDetail(HddAtaSmartHealthInfo.FREE_FALL_SENSOR_INCREASE.getDesc()
                    , StrUtil.format(HddAtaSmartHealthInfo.FREE_FALL_SENSOR_INCREASE.getOutlierDescTemplate(), value, (value - cacheValue))
                    , HddAtaSmartHealthInfo.FREE_FALL_SENSOR_INCREASE.getLevel()));
        }
        // 更新缓存值
        cacheValues.put(diskName + HddAtaSmartHealthInfo.FREE_FALL_SENSOR_INCREASE.name(), value);
        return abnormalInfos;
    }

    /**
     * Free_Fall_Sensor_Increase_rapidly 自由落体传感器快速增长（振动、异常抖动）
     */
    private static List<EventMessage.EventMessageDetail> checkFreeFallSensorIncreaseRapidly(JSONArray smartHealthInfos,
                                                                                     List<EventMessage.EventMessageDetail> abnormalInfos,
                                                                                            String diskName) {
        Optional<JSONObject> valueInfoOptional = smartHealthInfos.stream()
                .map(info -> (JSONObject) info)
                .filter(info -> CollectionUtil.contains(
                        HddAtaSmartHealthInfo.FREE_FALL_SENSOR_INCREASE_RAPIDLY.getIdentifier(), info.getStr("name")))
                .findFirst();
        if (!valueInfoOptional.isPresent()) {
            return abnormalInfos;
        }
        JSONObject valueInfo = valueInfoOptional.get();
        // Kept under its own cache key, so its baseline is independent of the slower rule's key.
        Integer value = valueInfo.getJSONObject("raw").getInt("value");
        // 存储缓存值，下次执行时检测
        if (!cacheValues.containsKey(diskName + HddAtaSmartHealthInfo.FREE_FALL_SENSOR_INCREASE_RAPIDLY.name())) {
            cacheValues.put(diskName + HddAtaSmartHealthInfo.FREE_FALL_SENSOR_INCREASE_RAPIDLY.name(), value);
            return abnormalInfos;
        }
        // Complement of the slower rule: only increases above 3 alert. For example, cached 10 and
        // now 20 alerts with 20 and 10, while an increase of exactly 3 alerts nothing here.
        Integer cacheValue = cacheValues.get(diskName + HddAtaSmartHealthInfo.FREE_FALL_SENSOR_INCREASE_RAPIDLY.name());
        // 较上次增量超过 3 时报警
        if (value > cacheValue && (value - cacheValue) > 3) {
            abnormalInfos.add(buildEventMessageDetail(HddAtaSmartHealthInfo.FREE_FALL_SENSOR_INCREASE_RAPIDLY.getDesc()
                    , StrUtil.format(HddAtaSmartHealthInfo.FREE_FALL_SENSOR_INCREASE_RAPIDLY.getOutlierDescTemplate(),
                            value, (value - cacheValue))
                    , HddAtaSmartHealthInfo.FREE_FALL_SENSOR_INCREASE_RAPIDLY.getLevel()));
        }
        // 更新缓存值
        cacheValues.put(diskName + HddAtaSmartHealthInfo.FREE_FALL_SENSOR_INCREASE_RAPIDLY.name(), value);
        return abnormalInfos;
    }

    /**
     * 当前氦气液位 %
     */
    private static List<EventMessage.EventMessageDetail> checkCurrentHeliumLevel(JSONArray smartHealthInfos,
                                                                       List<EventMessage.EventMessageDetail> abnormalInfos) {
        // Matched by numeric attribute id rather than by name.
        Optional<JSONObject> valueInfoOptional = smartHealthInfos.stream()
                .map(info -> (JSONObject) info)
                .filter(info -> HddAtaSmartHealthInfo.CURRENT_HELIUM_LEVEL.getId() == info.getInt("id"))
                .findFirst();
        if (!valueInfoOptional.isPresent()) {
            return abnormalInfos;
        }
        JSONObject valueInfo = valueInfoOptional.get();
        // Uses the normalized value. Below 100 alerts, for example 99, while 100 and above pass.
        Integer value = valueInfo.getInt("value");
        if (value < 100) {
            abnormalInfos.add(buildEventMessageDetail(HddAtaSmartHealthInfo.CURRENT_HELIUM_LEVEL.getDesc()
                    , StrUtil.format(HddAtaSmartHealthInfo.CURRENT_HELIUM_LEVEL.getOutlierDescTemplate(), value)
                    , HddAtaSmartHealthInfo.CURRENT_HELIUM_LEVEL.getLevel()));
        }
        return abnormalInfos;
    }

    /**
     * 希捷电机电流
     */
    private static List<EventMessage.EventMessageDetail> checkSeagateCurrentLevel(JSONArray smartHealthInfos,
                                                                       List<EventMessage.EventMessageDetail> abnormalInfos) {
        // Matched by numeric attribute id, like the helium check.
        Optional<JSONObject> valueInfoOptional = smartHealthInfos.stream()
                .map(info -> (JSONObject) info)
                .filter(info -> HddAtaSmartHealthInfo.CURRENT_LEVEL.getId() == info.getInt("id"))
                .findFirst();
        if (!valueInfoOptional.isPresent()) {
            return abnormalInfos;
        }
        JSONObject valueInfo = valueInfoOptional.get();
        // Same normalized rule: any value below 100 alerts.
        Integer value = valueInfo.getInt("value");
        if (value < 100) {
            abnormalInfos.add(buildEventMessageDetail(HddAtaSmartHealthInfo.CURRENT_LEVEL.getDesc()
                    , StrUtil.format(HddAtaSmartHealthInfo.CURRENT_LEVEL.getOutlierDescTemplate(), value)
                    , HddAtaSmartHealthInfo.CURRENT_LEVEL.getLevel()));
        }
        return abnormalInfos;
    }

    /**
     * 构建 硬盘SMART 详细信息
     */
    private static List<String> buildDiskSmartInfoDetail(JSONObject smartctlInfoJsonObj, String diskProtocol) {
        // The dispatch uses only the protocol, not the disk type, so an UNDEFINED disk still gets
        // detail lines.
        if (StrUtil.equalsIgnoreCase("NVMe", diskProtocol)) {
            return buildNvmeDiskSmartInfos(smartctlInfoJsonObj);
        }
        if (StrUtil.equalsIgnoreCase("ATA", diskProtocol)) {
            return buildAtaDiskSmartInfos(smartctlInfoJsonObj);
        }
        log.warn("unsupported disk protocol.");
        return Collections.emptyList();
    }

    /**
     * 获取 nvme_smart_health_information_log 信息
     */
    private static List<String> buildNvmeDiskSmartInfos(JSONObject smartctlInfoJsonObj) {
        JSONObject smartHealthInfos = smartctlInfoJsonObj.getJSONObject("nvme_smart_health_information_log");
        if (Objects.isNull(smartHealthInfos)) {
            return Collections.emptyList();
        }
        // One 'key:value' line per entry in the log's stored order. Non-scalar values appear in
        // their string form.
        return smartHealthInfos.entrySet().stream()
                .map(entry -> entry.getKey() + ":" + entry.getValue())
                .collect(Collectors.toList());
    }

    /**
     * 获取 ata_smart_attributes:table 信息
     */
    private static List<String> buildAtaDiskSmartInfos(JSONObject smartctlInfoJsonObj) {
        JSONObject ataSmartAttrs = smartctlInfoJsonObj.getJSONObject("ata_smart_attributes");
        if (Objects.isNull(ataSmartAttrs)) {
            return Collections.emptyList();
        }
        JSONArray smartHealthInfos = ataSmartAttrs.getJSONArray("table");
        if (CollectionUtil.isEmpty(smartHealthInfos)) {
            return Collections.emptyList();
        }
        // Each row becomes one line such as 'Raw_Read_Error_Rate(1):当前-100; 最差-100; 阈值-6; 原始-0',
        // giving name, id, normalized value, worst, threshold and raw count.
        return smartHealthInfos.stream()
                .map(info -> (JSONObject) info).map(info -> {
                    StringBuilder detail = new StringBuilder();
                    // A row without a raw object throws here. That exception leaves
                    // getDiskInfoFromSmartDetail and empties the whole result.
                    detail.append(info.getStr("name")).append("(").append(info.getInt("id")).append(")")
                            .append(":")
                            .append("当前-").append(info.getStr("value"))
                            .append("; ")
                            .append("最差-").append(info.getStr("worst"))
                            .append("; ")
                            .append("阈值-").append(info.getStr("thresh"))
                            .append("; ")
                            .append("原始-").append(info.getJSONObject("raw").getInt("value"));
                    return detail.toString();
                })
                .collect(Collectors.toList());
    }

    /**
     * 从 DiskInfoFromSmart info 集合 字符串 获取磁盘温度
     */
    public static String getDeviceTemp(Map<String, String> diskInfoFromSmartMap) {
        // Expects the map produced by getDiskInfoFromSmart, keyed by physical name with JSON
        // summary values. A null map or invalid JSON is logged and yields an empty string.
        try {
            StringBuilder diskTemps = new StringBuilder();
            for (String key : diskInfoFromSmartMap.keySet()) {
                JSONObject diskInfoFromJson = JSONUtil.parseObj(diskInfoFromSmartMap.get(key));
                String diskTemp = diskInfoFromJson.getStr("diskTemp");
                // Disks whose temperature was unknown ('?') are left out rather than printed.
                if (StrUtil.equals("?", diskTemp)) {
                    continue;
                }
                // Builds 'name:temp℃,' for each disk. For example, two disks at 35 and 41 give
                // '/dev/sda:35℃,/dev/sdb:41℃,' before the trailing comma is cut.
                diskTemps.append(key).append(":").append(diskTemp).append("℃");
                diskTemps.append(",");
            }
            if (diskTemps.length() <= 0) {
                return "";
            }
            // Drops only the final comma. The empty case returned above keeps the substring end
            // from going negative.
            return diskTemps.substring(0, diskTemps.length() - 1);
        } catch (Exception e) {
            log.error("获取硬盘温度smart信息异常", e);
        }
        return "";
    }

    /**
     * 获取磁盘 smart 状态（smartctl exit_status）
     */
    public static Map<String, Integer> getDiskSmartStatus() {
        // 获取本地磁盘名称
        List<String> diskNames = getDiskNames();
        // Keyed by the scanned name, not the physical device name used by getDiskInfoFromSmart,
        // and not deduplicated. getDiskNames runs before the per-disk try, so a scan failure
        // reaches the caller.
        Map<String, Integer> diskSmartCurrentStatus = new HashMap<>();
        // 根据磁盘名称获取smartctl属性信息
        for (String diskName : diskNames) {
            try {
                // 过滤幽灵磁盘
                if (StrUtil.startWith(diskName, SMARTCTL_GHOST_DISK)) {
                    // Ghost entries get no map entry at all.
                    continue;
                }
                String smartctlAinfo = getSmartctlAttrInfo(diskName, 0);
                JSONObject smartctlInfoJsonObject = JSONUtil.parseObj(smartctlAinfo, false, true);

                // 先不带 -d sat 检测，exit_status 为 1 时追加 -d sat 重新检测
                Integer exitStatus = JSONUtil.parseObj(smartctlInfoJsonObject.getStr("smartctl")).getInt("exit_status", -1);
                if (exitStatus == 1) {
                    smartctlAinfo = getSmartctlAttrInfo(diskName, 1);
                    smartctlInfoJsonObject = JSONUtil.parseObj(smartctlAinfo, false, true);
                    // Unlike the summary path, the retry's own exit status replaces the first one
                    // here, so the map holds the last run's result.
                    exitStatus = JSONUtil.parseObj(smartctlInfoJsonObject.getStr("smartctl")).getInt("exit_status", -1);
                }

                diskSmartCurrentStatus.put(diskName, exitStatus);
            } catch (Exception e) {
                log.error("the smart disk check is error.", e);
                // A failed query is recorded as -1, the same value used when exit_status is
                // missing.
                diskSmartCurrentStatus.put(diskName, -1);
            }
        }
        // The map is empty when the scan finds no devices.
        return diskSmartCurrentStatus;
    }

}
