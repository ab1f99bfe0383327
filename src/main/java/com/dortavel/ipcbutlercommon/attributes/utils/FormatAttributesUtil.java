/*
 * Converts a raw hardware-report map into an ordered map of display attributes keyed by
 * FacilityAttributes item names, each value a FacilityAttrContent with a summary attrData and
 * optional per-record attrDetails. formatSpecificationsAttributes and formatRunningAttributes each
 * parse the input once into a JSONObject and pass it, with one shared LinkedHashMap, through a
 * fixed sequence of section handlers wrapped by doHandle. A handler that throws is logged and
 * skipped, so later sections still run, and any entries it had already put remain. Multi-device
 * sections summarise with a comma-joined string, a maximum or a sum, and list each device
 * separately under an identifier such as CPU id, MAC, disk serial or disk name.
 */
package com.dortavel.ipcbutlercommon.attributes.utils;

import static com.dortavel.ipcbutlercommon.attributes.entity.FacilityAttributes.*;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.dortavel.ipcbutlercommon.attributes.entity.DiskHealthStatus;
import com.dortavel.ipcbutlercommon.attributes.entity.FacilityAttrContent;
import com.dortavel.ipcbutlercommon.attributes.entity.FacilityAttrDetail;
import com.dortavel.ipcbutlercommon.attributes.entity.board.BoardFan;
import com.dortavel.ipcbutlercommon.attributes.entity.board.BoardRunning;
import com.dortavel.ipcbutlercommon.attributes.entity.board.BoardSpecifications;
import com.dortavel.ipcbutlercommon.attributes.entity.camera.CameraDriver;
import com.dortavel.ipcbutlercommon.attributes.entity.camera.CameraSpecifications;
import com.dortavel.ipcbutlercommon.attributes.entity.cpu.CpuDriver;
import com.dortavel.ipcbutlercommon.attributes.entity.cpu.CpuRunning;
import com.dortavel.ipcbutlercommon.attributes.entity.cpu.CpuSpecifications;
import com.dortavel.ipcbutlercommon.attributes.entity.disk.DiskPartitionDetails;
import com.dortavel.ipcbutlercommon.attributes.entity.disk.DiskPartitions;
import com.dortavel.ipcbutlercommon.attributes.entity.disk.DiskRunning;
import com.dortavel.ipcbutlercommon.attributes.entity.disk.DiskSpecifications;
import com.dortavel.ipcbutlercommon.attributes.entity.gpu.GpuRunning;
import com.dortavel.ipcbutlercommon.attributes.entity.gpu.GpuSpecifications;
import com.dortavel.ipcbutlercommon.attributes.entity.memory.MemoryRunning;
import com.dortavel.ipcbutlercommon.attributes.entity.memory.MemorySpecifications;
import com.dortavel.ipcbutlercommon.attributes.entity.network.NetworkDriver;
import com.dortavel.ipcbutlercommon.attributes.entity.network.NetworkRunning;
import com.dortavel.ipcbutlercommon.attributes.entity.network.NetworkSpecifications;
import com.dortavel.ipcbutlercommon.attributes.entity.operatingSystem.OperatingSystemSpecifications;
import com.dortavel.ipcbutlercommon.context.ApplicationContext;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 格式化属性信息工具类
 */
public class FormatAttributesUtil {
    private static final Logger log = LoggerFactory.getLogger(FormatAttributesUtil.class);

    /**
     * 执行处理逻辑
     * @param dataMap 源数据Map
     * @param attrMap 目标数据Map
     * @param function 处理逻辑
     */
    private static void doHandle(JSONObject dataMap, Map<String, FacilityAttrContent> attrMap,
                               CatchExceptionFunction function){
        // Every section handler is routed through here, so a failure in one section (a null field,
        // a bad cast, a duplicate map key) stays inside that section. The handler may already have
        // written some entries into attrMap before it throws, so a failed section can leave only
        // part of its keys. Callers get no signal of the failure beyond the error log.
        try {
            function.apply(dataMap, attrMap);
        } catch (Exception e) {
            // The whole source object is logged with the exception, which records the data that
            // triggered the failure; only Exception is caught, so Errors still propagate to the
            // caller.
            log.error("do hande exception error, handle error data:{}", dataMap, e);
        }
    }

    /**
     * 格式化设备规格信息
     * @param dataMap 源数据Map
     * @return 规格信息属性Map
     */
    public static Map<String, FacilityAttrContent> formatSpecificationsAttributes(Map<String, Object> dataMap) {
        // LinkedHashMap keeps keys in the order the handlers below put them, so the result lists
        // operating system first and disks last; a key put twice keeps its first position but
        // takes the latest value.
        Map<String, FacilityAttrContent> attrMap = new LinkedHashMap<>();
        // Parsed once and shared by all handlers, each of which reads only its own section by item
        // name and ignores the rest.
        JSONObject offLineJsonObject = JSONUtil.parseObj(dataMap);
        // 操作系统信息
        doHandle(offLineJsonObject, attrMap, FormatAttributesUtil::handleOperatingSystemMsg);
        // CPU信息
        doHandle(offLineJsonObject, attrMap, FormatAttributesUtil::handleCpuSpecifications);
        // 主板信息
        doHandle(offLineJsonObject, attrMap, FormatAttributesUtil::handleBoardSpecifications);
        // 内存信息
        doHandle(offLineJsonObject, attrMap, FormatAttributesUtil::handleMemorySpecifications);
        // GPU信息
        doHandle(offLineJsonObject, attrMap, FormatAttributesUtil::handleGpuSpecifications);
        // 网络信息
        doHandle(offLineJsonObject, attrMap, FormatAttributesUtil::handleNetworkSpecifications);
        // 相机信息
        doHandle(offLineJsonObject, attrMap, FormatAttributesUtil::handleCameraSpecifications);
        // 磁盘信息
        doHandle(offLineJsonObject, attrMap, FormatAttributesUtil::handleDiskSpecifications);
        // Returned even when every handler failed or found nothing, so an empty map rather than
        // null signals that no usable data was found.
        return attrMap;
    }

    /**
     * 处理操作系统信息
     */
    private static void handleOperatingSystemMsg(JSONObject dataMap, Map<String, FacilityAttrContent> attrMap) {
        // The operating system section is a single object, not an array; the null check skips the
        // section when the conversion yields nothing, leaving both OS keys absent.
        OperatingSystemSpecifications os = JSONUtil.toBean(dataMap.getJSONObject(OPERATING_SYSTEM_SPECIFICATIONS.getItemName()), OperatingSystemSpecifications.class);
        if (Objects.isNull(os)) {
            return;
        }
        // Info and version pass through exactly as converted, with no formatting or defaulting.
        attrMap.put(OPERATING_SYSTEM_INFO.getItemName(), FacilityAttrContent.builder().attrData(os.getOperatingSystemInfo()).build());
        attrMap.put(OPERATING_SYSTEM_VERSION.getItemName(), FacilityAttrContent.builder().attrData(os.getOperatingSystemVersion()).build());
    }

    /**
     * 处理CPU信息
     */
    private static void handleCpuSpecifications(JSONObject dataMap, Map<String, FacilityAttrContent> attrMap) {
        // CPU data arrives as an array, one element per processor; each element's cpuId becomes
        // the recordId that ties the per-CPU details of the entries below together.
        List<CpuSpecifications> cpuInfos = JSONUtil.toList(dataMap.getJSONArray(CPU_SPECIFICATIONS.getItemName()), CpuSpecifications.class);
        if (Objects.isNull(cpuInfos)) {
            return;
        }
        // The summary is every CPU name joined with ", ", so two processors give "name1, name2";
        // Collectors.joining writes a null name as the text "null".
        attrMap.put(CPU_NAME.getItemName(), FacilityAttrContent.builder()
                .attrData(cpuInfos.stream().map(CpuSpecifications::getCpuName).collect(Collectors.joining(", ")))
                .attrDetails(cpuInfos.stream()
                        .map(info -> FacilityAttrDetail.builder()
                                .recordId(info.getCpuId())
                                .value(info.getCpuName())
                                .build())
                        .collect(Collectors.toList()))
                .build());
        // The summary takes the highest base speed, falling back to 0.00 for an empty array.
        // Details replace a zero speed with "OFF": speeds 2.4 and 0.0 give attrData 2.4 and
        // details [2.4, "OFF"]. The boxed speed is unboxed in both places, so a missing speed
        // throws, and this entry and the driver entry are not written.
        attrMap.put(CPU_BASE_SPEED.getItemName(), FacilityAttrContent.builder()
                .attrData(cpuInfos.stream().map(CpuSpecifications::getCpuBaseSpeed).max(Double::compare).orElse(0.00d))
                .attrDetails(cpuInfos.stream()
                        .map(info -> FacilityAttrDetail.builder()
                                .recordId(info.getCpuId())
                                .value(info.getCpuBaseSpeed().doubleValue() == 0.0d ? "OFF" : info.getCpuBaseSpeed())
                                .build())
                        .collect(Collectors.toList()))
                .build());
        // Driver data is only written when ApplicationContext.isWindows() is true, so on other
        // platforms CPU_DRIVER is never put and consumers must treat it as optional.
        if (ApplicationContext.isWindows()) {
            // The summary joins each CPU's driver version, while the details carry the whole
            // CpuDriver object rather than just its version. A CPU without driver data makes
            // getCpuDriverVersion run on null, and the entry is dropped by doHandle.
            attrMap.put(CPU_DRIVER.getItemName(), FacilityAttrContent.builder()
                    .attrData(cpuInfos.stream().map(CpuSpecifications::getCpuDriver).map(CpuDriver::getCpuDriverVersion)
                            .collect(Collectors.joining(", ")))
                    .attrDetails(cpuInfos.stream()
                            .map(info -> FacilityAttrDetail.builder()
                                    .recordId(info.getCpuId())
                                    .value(info.getCpuDriver())
                                    .build())
                            .collect(Collectors.toList()))
                    .build());
        }
    }

    /**
     * 处理主板信息
     */
    private static void handleBoardSpecifications(JSONObject dataMap, Map<String, FacilityAttrContent> attrMap) {
        // Board data is one object; type and version are written as soon as it converts, while the
        // driver entry depends on driver info being present.
        BoardSpecifications boardInfo = JSONUtil.toBean(dataMap.getJSONObject(BOARD_SPECIFICATIONS.getItemName()), BoardSpecifications.class);
        if (Objects.isNull(boardInfo)) {
            return;
        }
        attrMap.put(BOARD_TYPE.getItemName(), FacilityAttrContent.builder().attrData(boardInfo.getBoardType()).build());
        attrMap.put(BOARD_VERSION.getItemName(), FacilityAttrContent.builder().attrData(boardInfo.getBoardVersion()).build());
        // Without driver info, BOARD_DRIVER_INFO is left out entirely rather than written empty.
        // With it, the summary is the driver version and the single detail, which has no recordId,
        // holds the full driver object.
        if (ObjectUtil.isNotNull(boardInfo.getBoardDriverInfo())) {
            attrMap.put(BOARD_DRIVER_INFO.getItemName(), FacilityAttrContent.builder()
                    .attrData(boardInfo.getBoardDriverInfo().getBoardDriverVersion())
                    .attrDetails(Collections.singletonList(FacilityAttrDetail.builder().value(boardInfo.getBoardDriverInfo()).build()))
                    .build());
        }

    }

    /**
     * 处理内存信息
     */
    private static void handleMemorySpecifications(JSONObject dataMap, Map<String, FacilityAttrContent> attrMap) {
        // The memory specification is a single object whose only output here is total capacity,
        // passed through without formatting.
        MemorySpecifications memoryInfo = JSONUtil.toBean(dataMap.getJSONObject(MEM_SPECIFICATIONS.getItemName()),
                MemorySpecifications.class);
        if (Objects.isNull(memoryInfo)) {
            return;
        }
        attrMap.put(MEMORY_CAP.getItemName(), FacilityAttrContent.builder().attrData(memoryInfo.getMemoryCap()).build());
    }

    /**
     * 处理GPU信息
     */
    private static void handleGpuSpecifications(JSONObject dataMap, Map<String, FacilityAttrContent> attrMap) {
        // GPU specifications are an array keyed per device by gpuDeviceKey; the string fields
        // below are joined with ", " and the RAM sizes are summarised by their maximum.
        List<GpuSpecifications> gpuInfos = JSONUtil.toList(dataMap.getJSONArray(GPU_SPECIFICATIONS.getItemName()), GpuSpecifications.class);
        if (Objects.isNull(gpuInfos)) {
            return;
        }
        // Name, driver version, provider and description all follow the same shape: a joined
        // summary plus one detail per GPU in array order.
        attrMap.put(GPU_NAME.getItemName(), FacilityAttrContent.builder()
                .attrData(gpuInfos.stream().map(GpuSpecifications::getGpuDeviceName).collect(Collectors.joining(", ")))
                .attrDetails(gpuInfos.stream().map(info -> FacilityAttrDetail.builder()
                        .recordId(info.getGpuDeviceKey())
                        .value(info.getGpuDeviceName())
                        .build()).collect(Collectors.toList()))
                .build());
        attrMap.put(GPU_DRIVER_VERSION.getItemName(), FacilityAttrContent.builder()
                .attrData(gpuInfos.stream().map(GpuSpecifications::getGpuDriverVersion).collect(Collectors.joining(", ")))
                .attrDetails(gpuInfos.stream().map(info -> FacilityAttrDetail.builder().recordId(info.getGpuDeviceKey())
                        .value(info.getGpuDriverVersion()).build()).collect(Collectors.toList()))
                .build());
        attrMap.put(GPU_DRIVER_PROVIDER.getItemName(), FacilityAttrContent.builder()
                .attrData(gpuInfos.stream().map(GpuSpecifications::getGpuDriverProviderName)
                        .collect(Collectors.joining(", ")))
                .attrDetails(gpuInfos.stream().map(info -> FacilityAttrDetail.builder().recordId(info.getGpuDeviceKey())
                        .value(info.getGpuDriverProviderName()).build()).collect(Collectors.toList()))
                .build());
        attrMap.put(GPU_DRIVER_DESC.getItemName(), FacilityAttrContent.builder()
                .attrData(gpuInfos.stream().map(GpuSpecifications::getGpuDriverDescription)
                        .collect(Collectors.joining(", ")))
                .attrDetails(gpuInfos.stream().map(info -> FacilityAttrDetail.builder().recordId(info.getGpuDeviceKey())
                        .value(info.getGpuDriverDescription()).build()).collect(Collectors.toList()))
                .build());
        // The three RAM entries report the largest adapter's value in MB rather than a sum, so
        // adapters of 4096 and 8192 MB give 8192. An empty array gives 0. A null size in any
        // element throws during comparison and stops the remaining GPU entries.
        attrMap.put(GPU_RAM_TOTAL.getItemName(), FacilityAttrContent.builder()
                .attrData(gpuInfos.stream().map(GpuSpecifications::getGpuVideoRamMB).max(Integer::compareTo).orElse(0))
                .attrDetails(gpuInfos.stream().map(info -> FacilityAttrDetail.builder().recordId(info.getGpuDeviceKey())
                        .value(info.getGpuVideoRamMB()).build()).collect(Collectors.toList()))
                .build());
        attrMap.put(GPU_RAM_DEDICATED.getItemName(), FacilityAttrContent.builder()
                .attrData(gpuInfos.stream().map(GpuSpecifications::getGpuDedicatedRamMB).max(Integer::compareTo).orElse(0))
                .attrDetails(gpuInfos.stream().map(info -> FacilityAttrDetail.builder().recordId(info.getGpuDeviceKey())
                        .value(info.getGpuDedicatedRamMB()).build()).collect(Collectors.toList()))
                .build());
        attrMap.put(GPU_RAM_SHARE.getItemName(), FacilityAttrContent.builder()
                .attrData(gpuInfos.stream().map(GpuSpecifications::getGpuShareRamMB).max(Integer::compareTo).orElse(0))
                .attrDetails(gpuInfos.stream().map(info -> FacilityAttrDetail.builder().recordId(info.getGpuDeviceKey())
                        .value(info.getGpuShareRamMB()).build()).collect(Collectors.toList()))
                .build());
    }

    /**
     * 处理网络信息
     */
    private static void handleNetworkSpecifications(JSONObject dataMap, Map<String, FacilityAttrContent> attrMap) {
        // Network specifications are an array keyed per adapter by MAC address; the MAC entry
        // itself has only a summary and no details.
        List<NetworkSpecifications> networkInfos = JSONUtil.toList(dataMap.getJSONArray(NETWORK_SPECIFICATIONS.getItemName()),
                NetworkSpecifications.class);
        if (Objects.isNull(networkInfos)) {
            return;
        }
        // A null model name or classification is joined as "null" in the summary and kept as null
        // in the matching detail.
        attrMap.put(NETWORK_MODEL_NAME.getItemName(), FacilityAttrContent.builder()
                .attrData(networkInfos.stream().map(NetworkSpecifications::getNetworkModelName).collect(Collectors.joining(", ")))
                .attrDetails(networkInfos.stream().map(info -> FacilityAttrDetail.builder().recordId(info.getNetworkMac())
                        .value(info.getNetworkModelName()).build()).collect(Collectors.toList()))
                .build());
        attrMap.put(NETWORK_CLASSIFICATION.getItemName(), FacilityAttrContent.builder()
                .attrData(networkInfos.stream().map(NetworkSpecifications::getNetworkClassification).collect(Collectors.joining(", ")))
                .attrDetails(networkInfos.stream().map(info -> FacilityAttrDetail.builder().recordId(info.getNetworkMac())
                        .value(info.getNetworkClassification()).build()).collect(Collectors.toList()))
                .build());
        attrMap.put(NETWORK_MAC.getItemName(), FacilityAttrContent.builder()
                .attrData(networkInfos.stream().map(NetworkSpecifications::getNetworkMac).collect(Collectors.joining(", ")))
                .build());
        // Only adapters that actually carry driver data contribute to the driver summary, and the
        // log records that filtered list.
        List<NetworkDriver> networkDrivers = networkInfos.stream().map(NetworkSpecifications::getNetworkDriver).filter(ObjectUtil::isNotNull)
                .collect(Collectors.toList());
        log.info("networkDrivers:{}", networkDrivers);
        // Returning here leaves NETWORK_DRIVER absent when no adapter has a driver; it is the last
        // step, so nothing else is skipped.
        if (CollUtil.isEmpty(networkDrivers)) {
            return;
        }
        // The summary uses the filtered drivers, while the details iterate all adapters, so an
        // adapter without a driver still gets a detail with a null value. With three adapters and
        // one driver, attrData holds one version and the details hold three entries.
        attrMap.put(NETWORK_DRIVER.getItemName(), FacilityAttrContent.builder()
                .attrData(networkDrivers.stream().map(NetworkDriver::getNetworkDriverVersion).collect(Collectors.joining(", ")))
                .attrDetails(networkInfos.stream().map(info -> FacilityAttrDetail.builder().recordId(info.getNetworkMac())
                        .value(info.getNetworkDriver()).build()).collect(Collectors.toList()))
                .build());
    }

    /**
     * 处理相机信息
     */
    private static void handleCameraSpecifications(JSONObject dataMap, Map<String, FacilityAttrContent> attrMap) {
        // Camera data is one object holding a list of drivers; the list is dereferenced without a
        // null check below, so a missing list throws and CAMERA_DRIVERS is not written.
        CameraSpecifications cameraInfos = JSONUtil.toBean(dataMap.getJSONObject(CAMERA_SPECIFICATIONS.getItemName()),
                CameraSpecifications.class);
        if (Objects.isNull(cameraInfos)) {
            return;
        }
        // The summary joins each driver's version. The single detail, which has no recordId, holds
        // the map from buildCameraDriverInfo, or an empty string when that map is empty, which
        // happens only for an empty driver list.
        attrMap.put(CAMERA_DRIVERS.getItemName(), FacilityAttrContent.builder()
                .attrData(cameraInfos.getCameraDrivers().stream().map(CameraDriver::getCameraDriverVersion).collect(Collectors.joining(", ")))
                .attrDetails(Collections.singletonList(FacilityAttrDetail.builder()
                                .value(MapUtil.isEmpty(buildCameraDriverInfo(cameraInfos.getCameraDrivers())) ? ""
                                    : buildCameraDriverInfo(cameraInfos.getCameraDrivers()))
                                .build()))
                .build());
    }

    /**
     * Builds four entries, one per camera attribute, each a ", "-joined string of that attribute
     * across all drivers in list order. A null attribute becomes "" so positions still line up:
     * versions "1.0" and null give "1.0, ". An empty or null list gives an immutable empty map.
     */
    private static Map<String, String> buildCameraDriverInfo(List<CameraDriver> cameraDrivers) {
        if (CollectionUtil.isEmpty(cameraDrivers)) {
            return Collections.emptyMap();
        }
        Map<String, String> cameraDriverInfo = new HashMap<>();
        // attributeKeys and attributeFunctions are paired by index, so both lists must keep the
        // same length and order. CAMERA_DRIVER_NAME is filled from getFriendlyName and
        // CAMERA_DRIVER_DESC from getCameraDeviceName.
        List<String> attributeKeys = Arrays.asList(CAMERA_DRIVER_NAME.getItemName(), CAMERA_DRIVER_VERSION.getItemName(),
                CAMERA_DRIVER_DESC.getItemName(), CAMERA_DRIVER_PROVIDER.getItemName());
        List<Function<CameraDriver, String>> attributeFunctions = new ArrayList<>();
        attributeFunctions.add(CameraDriver::getFriendlyName);
        attributeFunctions.add(CameraDriver::getCameraDriverVersion);
        attributeFunctions.add(CameraDriver::getCameraDeviceName);
        attributeFunctions.add(CameraDriver::getCameraDriverProviderName);

        // The loop is bounded by the key list, so a function list shorter than the key list would
        // throw IndexOutOfBoundsException.
        for (int index = 0; index < attributeKeys.size(); index++) {
            String key = attributeKeys.get(index);
            Function<CameraDriver, String> function = attributeFunctions.get(index);
            cameraDriverInfo.put(key,
                    cameraDrivers.stream().map(driver -> Optional.ofNullable(function.apply(driver)).orElse(""))
                            .collect(Collectors.joining(", ")));
        }
        return cameraDriverInfo;
    }

    /**
     * 处理磁盘信息
     */
    private static void handleDiskSpecifications(JSONObject dataMap, Map<String, FacilityAttrContent> attrMap) {
        // Disk specifications are an array keyed per disk by serial number; the serial entry has
        // only a summary.
        List<DiskSpecifications> diskInfos = JSONUtil.toList(dataMap.getJSONArray(DISK_SPECIFICATIONS.getItemName()), DiskSpecifications.class);
        if (Objects.isNull(diskInfos)) {
            return;
        }
        // Model, type and protocol each give a ", "-joined summary and one detail per disk in
        // array order.
        attrMap.put(DISK_MODEL.getItemName(), FacilityAttrContent.builder()
                .attrData(diskInfos.stream().map(DiskSpecifications::getDiskModel).collect(Collectors.joining(", ")))
                .attrDetails(diskInfos.stream().map(info -> FacilityAttrDetail.builder().recordId(info.getDiskSN())
                        .value(info.getDiskModel()).build()).collect(Collectors.toList()))
                .build());
        attrMap.put(DISK_SN.getItemName(), FacilityAttrContent.builder()
                .attrData(diskInfos.stream().map(DiskSpecifications::getDiskSN).collect(Collectors.joining(", ")))
                .build());
        // Capacity is the sum over all disks, rounded to two decimals by formatDoubleData, so
        // 256.0 and 512.456 sum to 768.456 and become 768.46. The details keep each disk's raw
        // capacity. mapToDouble unboxes each value, so a null capacity throws and the type,
        // protocol and partition entries are not written.
        attrMap.put(DISK_CAP.getItemName(), FacilityAttrContent.builder()
                .attrData(formatDoubleData(diskInfos.stream().mapToDouble(DiskSpecifications::getDiskCap).sum()))
                .attrDetails(diskInfos.stream().map(info -> FacilityAttrDetail.builder().recordId(info.getDiskSN())
                        .value(info.getDiskCap()).build()).collect(Collectors.toList()))
                .build());
        attrMap.put(DISK_TYPE.getItemName(), FacilityAttrContent.builder()
                .attrData(diskInfos.stream().map(DiskSpecifications::getDiskType).collect(Collectors.joining(", ")))
                .attrDetails(diskInfos.stream().map(info -> FacilityAttrDetail.builder().recordId(info.getDiskSN())
                        .value(info.getDiskType()).build()).collect(Collectors.toList()))
                .build());
        attrMap.put(DISK_PROTOCOL.getItemName(), FacilityAttrContent.builder()
                .attrData(diskInfos.stream().map(DiskSpecifications::getDiskProtocol).collect(Collectors.joining(", ")))
                .attrDetails(diskInfos.stream().map(info -> FacilityAttrDetail.builder().recordId(info.getDiskSN())
                        .value(info.getDiskProtocol()).build()).collect(Collectors.toList()))
                .build());
        // The summary nests two separators: the partition names of one disk are joined with ";"
        // and the disks are joined with ", ", so disks with partitions C, D and E give "C;D, E".
        // The details show each disk's sizes through parseDiskPartitions. A disk with no partition
        // list throws here.
        attrMap.put(DISK_PARTITIONS.getItemName(), FacilityAttrContent.builder()
                .attrData(diskInfos.stream().map(DiskSpecifications::getDiskPartitions)
                        .map(part -> part.stream().map(DiskPartitions::getPartitionName).collect(Collectors.joining(";")))
                        .collect(Collectors.joining(", ")))
                .attrDetails(diskInfos.stream().map(info -> FacilityAttrDetail.builder().recordId(info.getDiskSN())
                        .value(parseDiskPartitions(info.getDiskPartitions())).build()).collect(Collectors.toList()))
                .build());
    }

    /**
     * Renders partitions as "name: cap" followed by a literal "G", joined with "; ". Partitions C
     * of 100 and D of 200 give "C: 100G; D: 200G". The capacity's own string form is used, and an
     * empty list gives "".
     */
    private static String parseDiskPartitions(List<DiskPartitions> diskPartitions) {
        return diskPartitions.stream()
                .map(partition -> partition.getPartitionName() + ": " + partition.getPartitionCap() + "G")
                .collect(Collectors.joining("; "));
    }

    /**
     * 格式化设备运行时属性信息
     * @param dataMap 源数据Map
     * @return 运行时属性信息
     */
    public static Map<String, FacilityAttrContent> formatRunningAttributes(Map<String, Object> dataMap) {
        // Follows the same pattern as the specification formatter but for live readings; this pass
        // has no operating system or camera handler.
        Map<String, FacilityAttrContent> attrMap = new LinkedHashMap<>();
        // Parsed once and shared, so each running handler sees the same snapshot of the input.
        JSONObject onlineJsonObject = JSONUtil.parseObj(dataMap);

        // CPU运行信息
        doHandle(onlineJsonObject, attrMap, FormatAttributesUtil::handleCpuRunning);
        // 主板运行信息
        doHandle(onlineJsonObject, attrMap, FormatAttributesUtil::handleBoardRunning);
        // 内存运行信息
        doHandle(onlineJsonObject, attrMap, FormatAttributesUtil::handleMemoryRunning);
        // GPU运行信息
        doHandle(onlineJsonObject, attrMap, FormatAttributesUtil::handleGpuRunning);
        // 网络运行信息
        doHandle(onlineJsonObject, attrMap, FormatAttributesUtil::handleNetworkRunning);
        // 磁盘运行信息
        doHandle(onlineJsonObject, attrMap, FormatAttributesUtil::handleDiskRunning);
        return attrMap;
    }

    /**
     * 处理CPU运行信息
     */
    private static void handleCpuRunning(JSONObject dataMap, Map<String, FacilityAttrContent> attrMap) {
        // CPU running data is a single object; unlike the specification handlers, the raw
        // JSONObject is null-checked before conversion.
        JSONObject cpuInfo = dataMap.getJSONObject(CPU_RUNNING.getItemName());
        if (Objects.isNull(cpuInfo)) {
            return;
        }
        CpuRunning cpuRunning = JSONUtil.toBean(cpuInfo, CpuRunning.class);
        // Frequency, temperature and load are passed through without rounding.
        attrMap.put(CPU_FREQUENCY.getItemName(), FacilityAttrContent.builder().attrData(cpuRunning.getCpuFrequency()).build());
        attrMap.put(CPU_TEMP.getItemName(), FacilityAttrContent.builder().attrData(cpuRunning.getCpuTemp()).build());
        attrMap.put(CPU_LOAD.getItemName(), FacilityAttrContent.builder().attrData(cpuRunning.getCpuLoad()).build());
    }
    /**
     * 处理主板运行信息
     */
    private static void handleBoardRunning(JSONObject dataMap, Map<String, FacilityAttrContent> attrMap) {
        // When CollectFromJTopInfo.isJetson() is true, board data is read as an array by
        // handleJetsonBoardRunning, and the object-based path below is skipped.
        if (CollectFromJTopInfo.isJetson()) {
            handleJetsonBoardRunning(dataMap, attrMap);
            return;
        }
        JSONObject boardInfo = dataMap.getJSONObject(BOARD_RUNNING.getItemName());
        if (Objects.isNull(boardInfo)) {
            return;
        }
        BoardRunning boardRunning = JSONUtil.toBean(boardInfo, BoardRunning.class);
        List<BoardFan> boardFans = boardRunning.getBoardFan();
        // The summary is the fastest fan speed, and the details are one entry whose value is a map
        // of fan name to speed. Collectors.toMap throws on a duplicate fan name or a null speed,
        // which drops both BOARD_FAN and BOARD_TEMP for this call.
        if (CollectionUtil.isNotEmpty(boardFans)) {
            attrMap.put(BOARD_FAN.getItemName(), FacilityAttrContent.builder().attrData(boardFans.stream().map(BoardFan::getBoardFanSpeed).max(Integer::compare).orElse(0))
                .attrDetails(createFacilityAttrDetailList(boardFans.stream()
                    .collect(Collectors.toMap(BoardFan::getBoardFanName, BoardFan::getBoardFanSpeed))))
                .build());
        } else {
            // With no fans, a placeholder is still written: attrData 0 and a single detail mapping
            // "boardFan1" to 0, so BOARD_FAN is present whenever a board section converts on this
            // path.
            attrMap.put(BOARD_FAN.getItemName(), FacilityAttrContent.builder().attrData(0).attrDetails(createFacilityAttrDetailList(new HashMap() {{
                put("boardFan1", 0);
            }
            })).build());
        }

        // A temperature of exactly 0.00 is shown as an empty string rather than as a zero reading;
        // other values pass through without rounding.
        attrMap.put(BOARD_TEMP.getItemName(),
                FacilityAttrContent.builder()
                        .attrData(boardRunning.getBoardTemp() == 0.00d ? "" : boardRunning.getBoardTemp()).build());
    }

    /**
     * Here the board report is a list of entries, each with its own temperature and fan. Both
     * entries summarise with the highest value and key their details by getBoardFanName.
     */
    private static void handleJetsonBoardRunning(JSONObject dataMap, Map<String, FacilityAttrContent> attrMap) {
        List<BoardRunning> boardRunningList = JSONUtil.toList(dataMap.getJSONArray(BOARD_RUNNING.getItemName()), BoardRunning.class);
        if (Objects.isNull(boardRunningList)) {
            return;
        }
        attrMap.put(BOARD_TEMP.getItemName(),
            FacilityAttrContent.builder()
                .attrData(boardRunningList.stream().map(BoardRunning::getBoardTemp).max(Double::compare).orElse(0.00d))
                .attrDetails(boardRunningList.stream().map(boardRunning -> FacilityAttrDetail.builder()
                        .recordId(boardRunning.getBoardFanName())
                        .value(boardRunning.getBoardTemp())
                        .build()).collect(Collectors.toList()))
                .build());
        // The details carry each entry's whole BoardFan object. An entry whose fan is null throws
        // on getBoardFanSpeed after BOARD_TEMP has already been written, so the temperature
        // survives and the fan entry does not.
        attrMap.put(BOARD_FAN.getItemName(),
            FacilityAttrContent.builder()
                .attrData(boardRunningList.stream().map(BoardRunning::getFan).map(BoardFan::getBoardFanSpeed).max(Double::compare).orElse(0))
                .attrDetails(boardRunningList.stream().map(boardRunning -> FacilityAttrDetail.builder()
                        .recordId(boardRunning.getBoardFanName())
                        .value(boardRunning.getFan())
                        .build()).collect(Collectors.toList()))
                .build());
    }

    /**
     * Memory running data is one object; occupancy rate and available memory pass through without
     * formatting.
     */
    private static void handleMemoryRunning(JSONObject dataMap, Map<String, FacilityAttrContent> attrMap) {
        JSONObject memoryInfo = dataMap.getJSONObject(MEM_RUNNING.getItemName());
        if (Objects.isNull(memoryInfo)) {
            return;
        }
        MemoryRunning memoryRunning = JSONUtil.toBean(memoryInfo, MemoryRunning.class);
        attrMap.put(MEMORY_OCCUPY_RATE.getItemName(), FacilityAttrContent.builder().attrData(memoryRunning.getMemoryOccupyRate()).build());
        attrMap.put(MEMORY_AVAILABLE.getItemName(), FacilityAttrContent.builder().attrData(memoryRunning.getMemoryAvailable()).build());
    }

    /**
     * GPU running data is an array keyed per device by gpuIdentifier. Temperature is an integer
     * maximum, while frequency and the RAM figures are double maxima rounded by formatDoubleData
     * in both the summary and the details.
     */
    private static void handleGpuRunning(JSONObject dataMap, Map<String, FacilityAttrContent> attrMap) {
        List<GpuRunning> gpuInfos = JSONUtil.toList(dataMap.getJSONArray(GPU_RUNNING.getItemName()), GpuRunning.class);
        if (Objects.isNull(gpuInfos)) {
            return;
        }
        attrMap.put(GPU_RUNNING_NAME.getItemName(), FacilityAttrContent.builder()
                .attrData(gpuInfos.stream().map(GpuRunning::getGpuName).collect(Collectors.joining(", ")))
                .attrDetails(gpuInfos.stream()
                        .map(info -> FacilityAttrDetail.builder().recordId(info.getGpuIdentifier())
                                .value(info.getGpuName()).build())
                        .collect(Collectors.toList()))
                .build());
        attrMap.put(GPU_TEMPERATURE.getItemName(), FacilityAttrContent.builder()
                .attrData(gpuInfos.stream().map(GpuRunning::getGpuTemperature).max(Integer::compareTo).orElse(0))
                .attrDetails(gpuInfos.stream()
                        .map(info -> FacilityAttrDetail.builder().recordId(info.getGpuIdentifier())
                                .value(info.getGpuTemperature()).build())
                        .collect(Collectors.toList()))
                .build());
        // Rounds the highest frequency, so readings 1350.456 and 900.0 give 1350.46. A null
        // reading in any element throws and stops every later GPU entry.
        attrMap.put(GPU_FREQUENCY.getItemName(), FacilityAttrContent.builder()
                .attrData(formatDoubleData(gpuInfos.stream().map(GpuRunning::getGpuFrequency).max(Double::compareTo).orElse(0.0)))
                .attrDetails(gpuInfos.stream()
                        .map(info -> FacilityAttrDetail.builder().recordId(info.getGpuIdentifier())
                                .value(formatDoubleData(info.getGpuFrequency())).build())
                        .collect(Collectors.toList()))
                .build());
        attrMap.put(GPU_RAM_TOTAL_USED.getItemName(), FacilityAttrContent.builder()
                .attrData(formatDoubleData(gpuInfos.stream().map(GpuRunning::getGpuTotalRamMB).max(Double::compare).orElse(0.0)))
                .attrDetails(gpuInfos.stream()
                        .map(info -> FacilityAttrDetail.builder().recordId(info.getGpuIdentifier())
                                .value(formatDoubleData(info.getGpuTotalRamMB())).build())
                        .collect(Collectors.toList()))
                .build());
        attrMap.put(GPU_RAM_TOTAL_USED_RATE.getItemName(), FacilityAttrContent.builder()
                .attrData(formatDoubleData(gpuInfos.stream().map(GpuRunning::getGpuTotalRamUsedRate).max(Double::compare).orElse(0.0)))
                .attrDetails(gpuInfos.stream()
                        .map(info -> FacilityAttrDetail.builder().recordId(info.getGpuIdentifier())
                                .value(formatDoubleData(info.getGpuTotalRamUsedRate())).build())
                        .collect(Collectors.toList()))
                .build());
        attrMap.put(GPU_RAM_DEDICATED_USED.getItemName(), FacilityAttrContent.builder()
                .attrData(formatDoubleData(gpuInfos.stream().map(GpuRunning::getGpuDedicatedRamMBUsed).max(Double::compare).orElse(0.0)))
                .attrDetails(gpuInfos.stream()
                        .map(info -> FacilityAttrDetail.builder().recordId(info.getGpuIdentifier())
                                .value(formatDoubleData(info.getGpuDedicatedRamMBUsed())).build())
                        .collect(Collectors.toList()))
                .build());
        attrMap.put(GPU_RAM_DEDICATED_USED_RATE.getItemName(), FacilityAttrContent.builder()
                .attrData(formatDoubleData(gpuInfos.stream().map(GpuRunning::getGpuDedicatedRamUsedRate).max(Double::compare).orElse(0.0)))
                .attrDetails(gpuInfos.stream()
                        .map(info -> FacilityAttrDetail.builder().recordId(info.getGpuIdentifier())
                                .value(formatDoubleData(info.getGpuDedicatedRamUsedRate())).build())
                        .collect(Collectors.toList()))
                .build());
        attrMap.put(GPU_RAM_SHARE_USED.getItemName(), FacilityAttrContent.builder()
                .attrData(formatDoubleData(gpuInfos.stream().map(GpuRunning::getGpuShareRamMBUsed).max(Double::compare).orElse(0.0)))
                .attrDetails(gpuInfos.stream()
                        .map(info -> FacilityAttrDetail.builder().recordId(info.getGpuIdentifier())
                                .value(formatDoubleData(info.getGpuShareRamMBUsed())).build())
                        .collect(Collectors.toList()))
                .build());
        attrMap.put(GPU_RAM_SHARE_USED_RATE.getItemName(), FacilityAttrContent.builder()
                .attrData(formatDoubleData(gpuInfos.stream().map(GpuRunning::getGpuShareRamUsedRate).max(Double::compare).orElse(0.0)))
                .attrDetails(gpuInfos.stream()
                        .map(info -> FacilityAttrDetail.builder().recordId(info.getGpuIdentifier())
                                .value(formatDoubleData(info.getGpuShareRamUsedRate())).build())
                        .collect(Collectors.toList()))
                .build());
        // The summary concatenates the raw d3d JSON strings with ", ", while each detail parses
        // its string into a JSONObject, so a malformed string makes the parse throw.
        attrMap.put(GPU_RAM_LOAD.getItemName(), FacilityAttrContent.builder()
                .attrData(gpuInfos.stream().map(GpuRunning::getGpuD3dJson).collect(Collectors.joining(", ")))
                .attrDetails(gpuInfos.stream()
                        .map(info -> FacilityAttrDetail.builder().recordId(info.getGpuIdentifier())
                                .value(JSONUtil.parseObj(info.getGpuD3dJson())).build())
                        .collect(Collectors.toList()))
                .build());
    }

    /**
     * Network running data is an array keyed per interface by networkName; the summaries skip null
     * values, and most details replace null with "".
     */
    private static void handleNetworkRunning(JSONObject dataMap, Map<String, FacilityAttrContent> attrMap) {
        List<NetworkRunning> networkInfos = JSONUtil.toList(dataMap.getJSONArray(NETWORK_RUNNING.getItemName()), NetworkRunning.class);
        if (Objects.isNull(networkInfos)) {
            return;
        }
        // The summary is the highest non-null link speed, or 0 when no interface has one; the
        // details keep raw values, nulls included.
        attrMap.put(NETWORK_SPEED.getItemName(), FacilityAttrContent.builder()
                .attrData(networkInfos.stream().map(NetworkRunning::getNetworkSpeed)
                        .filter(ObjectUtil::isNotNull)
                        .max(Integer::compareTo).orElse(0))
                .attrDetails(networkInfos.stream()
                        .map(info -> FacilityAttrDetail.builder().recordId(info.getNetworkName())
                                .value(info.getNetworkSpeed()).build())
                        .collect(Collectors.toList()))
                .build());
        // Null DHCP values are dropped from the summary but become "" in the details, which keeps
        // one detail per interface.
        attrMap.put(NETWORK_DHCP_ENABLED.getItemName(), FacilityAttrContent.builder()
                .attrData(networkInfos.stream().map(NetworkRunning::getNetworkDhcpEnabled)
                        .filter(ObjectUtil::isNotNull)
                        .collect(Collectors.joining(", ")))
                .attrDetails(networkInfos.stream()
                        .map(info -> FacilityAttrDetail.builder().recordId(info.getNetworkName())
                                .value(ObjectUtil.isNotNull(info.getNetworkDhcpEnabled()) ? info.getNetworkDhcpEnabled() : "").build())
                        .collect(Collectors.toList()))
                .build());
        attrMap.put(NETWORK_IPV4_ADDRESS.getItemName(), FacilityAttrContent.builder()
                .attrData(networkInfos.stream().map(NetworkRunning::getNetworkIpv4Address)
                        .filter(ObjectUtil::isNotEmpty)
                        .collect(Collectors.joining(", ")))
                .attrDetails(networkInfos.stream()
                        .map(info -> FacilityAttrDetail.builder().recordId(info.getNetworkName())
                                .value(ObjectUtil.isNotNull(info.getNetworkIpv4Address()) ? info.getNetworkIpv4Address() : "").build())
                        .collect(Collectors.toList()))
                .build());
        attrMap.put(NETWORK_SUBNET_MASK.getItemName(), FacilityAttrContent.builder()
                .attrData(networkInfos.stream().map(NetworkRunning::getNetworkSubnetMask)
                        .filter(ObjectUtil::isNotNull)
                        .collect(Collectors.joining(", ")))
                .attrDetails(networkInfos.stream()
                        .map(info -> FacilityAttrDetail.builder().recordId(info.getNetworkName())
                                .value(ObjectUtil.isNotNull(info.getNetworkSubnetMask()) ? info.getNetworkSubnetMask() : "").build())
                        .collect(Collectors.toList()))
                .build());
        attrMap.put(NETWORK_GATEWAY.getItemName(), FacilityAttrContent.builder()
                .attrData(networkInfos.stream().map(NetworkRunning::getNetworkGateway)
                        .filter(ObjectUtil::isNotNull)
                        .collect(Collectors.joining(", ")))
                .attrDetails(networkInfos.stream()
                        .map(info -> FacilityAttrDetail.builder().recordId(info.getNetworkName())
                                .value(ObjectUtil.isNotNull(info.getNetworkGateway()) ? info.getNetworkGateway() : "").build())
                        .collect(Collectors.toList()))
                .build());
        // Send and receive rates summarise as the highest non-null value, or 0.00 when there is
        // none; unlike the GPU figures, they are not rounded.
        attrMap.put(NETWORK_REAL_TIME_RATE_SEND.getItemName(), FacilityAttrContent.builder()
                .attrData(networkInfos.stream().map(NetworkRunning::getNetworkRealTimeRateSend)
                        .filter(ObjectUtil::isNotNull)
                        .max(Double::compareTo).orElse(0.00d))
                .attrDetails(networkInfos.stream()
                        .map(info -> FacilityAttrDetail.builder().recordId(info.getNetworkName())
                                .value(info.getNetworkRealTimeRateSend()).build())
                        .collect(Collectors.toList()))
                .build());
        attrMap.put(NETWORK_REAL_TIME_RATE_RECV.getItemName(), FacilityAttrContent.builder()
                .attrData(networkInfos.stream().map(NetworkRunning::getNetworkRealTimeRateRecv)
                        .filter(ObjectUtil::isNotNull)
                        .max(Double::compareTo).orElse(0.00d))
                .attrDetails(networkInfos.stream()
                        .map(info -> FacilityAttrDetail.builder().recordId(info.getNetworkName())
                                .value(info.getNetworkRealTimeRateRecv()).build())
                        .collect(Collectors.toList()))
                .build());
        // Link status, Wi-Fi and mobile signal details keep raw values, nulls included; the two
        // signal summaries use isNotBlank, so whitespace-only strings are dropped too.
        attrMap.put(NETWORK_LINK_STATUS.getItemName(), FacilityAttrContent.builder()
                .attrData(networkInfos.stream().map(NetworkRunning::getNetworkLinkStatus)
                        .filter(ObjectUtil::isNotNull)
                        .collect(Collectors.joining(", ")))
                .attrDetails(networkInfos.stream()
                        .map(info -> FacilityAttrDetail.builder().recordId(info.getNetworkName())
                                .value(info.getNetworkLinkStatus()).build())
                        .collect(Collectors.toList()))
                .build());
        attrMap.put(NETWORK_WIFI_SIGNAL.getItemName(), FacilityAttrContent.builder()
                .attrData(networkInfos.stream().map(NetworkRunning::getNetworkWifiSignal)
                        .filter(CharSequenceUtil::isNotBlank)
                        .collect(Collectors.joining(", ")))
                .attrDetails(networkInfos.stream()
                        .map(info -> FacilityAttrDetail.builder().recordId(info.getNetworkName())
                                .value(info.getNetworkWifiSignal()).build())
                        .collect(Collectors.toList()))
                .build());
        attrMap.put(NETWORK_MOBILE_SIGNAL.getItemName(), FacilityAttrContent.builder()
                .attrData(networkInfos.stream().map(NetworkRunning::getNetworkMobileSignal)
                        .filter(CharSequenceUtil::isNotBlank)
                        .collect(Collectors.joining(", ")))
                .attrDetails(networkInfos.stream()
                        .map(info -> FacilityAttrDetail.builder().recordId(info.getNetworkName())
                                .value(info.getNetworkMobileSignal()).build())
                        .collect(Collectors.toList()))
                .build());
    }

    /**
     * Disk running data is an array keyed per disk by diskName; the SMART entry at the end reads a
     * map held by ApplicationContext instead of this array.
     */
    private static void handleDiskRunning(JSONObject dataMap, Map<String, FacilityAttrContent> attrMap) {
        List<DiskRunning> diskInfos = JSONUtil.toList(dataMap.getJSONArray(DISK_RUNNING.getItemName()), DiskRunning.class);
        if (Objects.isNull(diskInfos)) {
            return;
        }
        // Total usage is summed over all disks and rounded to two decimals, while the details keep
        // each disk's raw value.
        attrMap.put(DISK_TOTAL_USAGE.getItemName(), FacilityAttrContent.builder()
                .attrData(formatDoubleData(diskInfos.stream().mapToDouble(DiskRunning::getDiskTotalUsage).sum()))
                .attrDetails(diskInfos.stream().map(info -> FacilityAttrDetail.builder().recordId(info.getDiskName())
                        .value(info.getDiskTotalUsage()).build()).collect(Collectors.toList()))
                .build());
        // The usage percentage summary is the fullest disk rather than an average, so 40.0 and
        // 85.5 give 85.5, with no rounding.
        attrMap.put(DISK_TOTAL_USAGE_PERCENTAGE.getItemName(), FacilityAttrContent.builder()
                .attrData(diskInfos.stream().map(DiskRunning::getDiskTotalUsagePercentage).max(Double::compare).orElse(0.00d))
                .attrDetails(diskInfos.stream().map(info -> FacilityAttrDetail.builder().recordId(info.getDiskName())
                        .value(info.getDiskTotalUsagePercentage()).build()).collect(Collectors.toList()))
                .build());
        // Each disk contributes the drive letter of its most-used partition, and the details carry
        // the whole partition object. A disk with no most-used partition throws here.
        attrMap.put(DISK_MOST_USED_PARTITION.getItemName(), FacilityAttrContent.builder()
                .attrData(diskInfos.stream().map(DiskRunning::getDiskMostUsedPartition)
                        .map(DiskPartitionDetails::getDriveLetter).collect(Collectors.joining(", ")))
                .attrDetails(diskInfos.stream().map(info -> FacilityAttrDetail.builder().recordId(info.getDiskName())
                        .value(info.getDiskMostUsedPartition()).build()).collect(Collectors.toList()))
                .build());
        // The summary lists each disk with its drive letters joined by ": " in parentheses, with
        // disks separated by "; ". disk0 with C and D and disk1 with E give "disk0 (C: D); disk1
        // (E)".
        attrMap.put(DISK_PARTITION_DETAILS.getItemName(), FacilityAttrContent.builder()
                .attrData(diskInfos.stream()
                        .map(info -> info.getDiskName() + " (" + info.getDiskPartitionDetails().stream()
                                .map(DiskPartitionDetails::getDriveLetter).collect(Collectors.joining(": ")) + ")")
                        .collect(Collectors.joining("; ")))
                .attrDetails(buildDiskPartitionDetails(diskInfos))
                .build());
        // Read and write byte totals are sums across disks, rounded to two decimals, with the raw
        // per-disk values kept in the details.
        attrMap.put(DISK_TOTAL_READ_BYTES.getItemName(), FacilityAttrContent.builder()
                .attrData(formatDoubleData(diskInfos.stream().mapToDouble(DiskRunning::getDiskTotalReadBytes).sum()))
                .attrDetails(diskInfos.stream().map(info -> FacilityAttrDetail.builder().recordId(info.getDiskName())
                        .value(info.getDiskTotalReadBytes()).build()).collect(Collectors.toList()))
                .build());
        attrMap.put(DISK_TOTAL_WRITE_BYTES.getItemName(), FacilityAttrContent.builder()
                .attrData(formatDoubleData(diskInfos.stream().mapToDouble(DiskRunning::getDiskTotalWriteBytes).sum()))
                .attrDetails(diskInfos.stream().map(info -> FacilityAttrDetail.builder().recordId(info.getDiskName())
                        .value(info.getDiskTotalWriteBytes()).build()).collect(Collectors.toList()))
                .build());
        // SMART data comes from ApplicationContext rather than dataMap, keyed by disk with one
        // JSON string per disk. The summary takes the form "disk1(GOOD);disk2(CAUTION)" in the
        // map's iteration order.
        Map<String, String> diskSmartInfos = ApplicationContext.getDiskSmartInfos();
        attrMap.put(DISK_SMART_STATUS.getItemName(), FacilityAttrContent.builder()
                .attrData(diskSmartInfos.entrySet().stream()
                        .map(entry -> entry.getKey() + "(" + getSubDiskStatus(entry.getValue()).name() + ")")
                        .collect(Collectors.joining(";")))
                .attrDetails(buildDiskSmartDetails(diskSmartInfos))
                .build());
    }

    /**
     * Classifies one disk's SMART JSON. A failed self-test gives FAULT and outranks everything
     * else; otherwise any abnormal entry gives CAUTION; otherwise the result is GOOD.
     */
    private static DiskHealthStatus getSubDiskStatus(String smartDiskInfo) {
        JSONObject smartInfo = JSONUtil.parseObj(smartDiskInfo);
        // The flag is unboxed for the negation, so a report without diskHealthSelfTest throws if
        // getBool returns null, and the SMART entry is lost.
        if (!smartInfo.getBool("diskHealthSelfTest")) {
            return DiskHealthStatus.FAULT;
        }
        // A missing abnormal list and an empty one both count as no abnormality.
        JSONArray abnormalInfos = smartInfo.getJSONArray("diskSmartAbnormalInfos");
        if (CollectionUtil.isNotEmpty(abnormalInfos)) {
            return DiskHealthStatus.CAUTION;
        }
        return DiskHealthStatus.GOOD;
    }

    /**
     * Builds one detail per disk, whose value maps each "name:value" line of diskSmartInfoDetail,
     * split at the first colon: "Temperature:38" becomes Temperature to 38, and "a:b:c" becomes a
     * to b:c. Duplicate names within one disk throw from toMap, and a non-String element throws on
     * the cast.
     */
    private static List<FacilityAttrDetail> buildDiskSmartDetails(Map<String, String> diskSmartInfos) {
        return  diskSmartInfos.entrySet().stream()
                .map(entry ->
                        FacilityAttrDetail.builder().recordId(entry.getKey()).value(
                                JSONUtil.parseArray(
                                        JSONUtil.parseObj(entry.getValue()).getStr("diskSmartInfoDetail")).stream()
                                        .map(detail -> (String) detail)
                                        .collect(Collectors.toMap(
                                        detail -> StrUtil.subBefore(detail, ":", false),
                                        detail -> StrUtil.subAfter(detail, ":", false)))
                        ).build()
                )
                .collect(Collectors.toList());
    }

    /**
     * Flattens the partitions of all disks into one list and drops duplicates by
     * DiskPartitionDetails equality. It then emits one detail per partition, keyed by drive
     * letter, whose value maps the usage and usage-percentage item names to their raw values.
     */
    private static List<FacilityAttrDetail> buildDiskPartitionDetails(List<DiskRunning> diskInfos) {
        List<DiskPartitionDetails> allPartitionDetails = new ArrayList<>();
        // A disk whose partition list is null makes addAll throw, so the DISK_PARTITION_DETAILS
        // entry and every later disk entry are skipped.
        diskInfos.forEach(info -> allPartitionDetails.addAll(info.getDiskPartitionDetails()));
        // distinct() keeps the first of equal entries in encounter order, so the output follows
        // disk order, then partition order.
        return allPartitionDetails.stream().distinct()
                .map(info -> FacilityAttrDetail.builder().recordId(info.getDriveLetter())
                        .value(MapUtil.builder(new HashMap<String, Object>())
                                .put(PARTITION_USAGE.getItemName(), info.getPartitionUsage())
                                .put(PARTITION_USAGE_PERCENTAGE.getItemName(), info.getPartitionUsagePercentage()).build())
                        .build())
                .collect(Collectors.toList());
    }

    /**
     * 创建设备属性值对象列表
     * @param value 值
     * @return FacilityAttrDetail对象列表
     */
    public static List<FacilityAttrDetail> createFacilityAttrDetailList(Object value) {
        // Public helper that wraps any value as a single detail with no recordId. The returned
        // list is immutable, so callers cannot append to it.
        FacilityAttrDetail content = FacilityAttrDetail.builder().recordId(null).value(value).build();
        return Collections.singletonList(content);
    }

    /**
     * double数据格式化
     * @param originalData 原始Double值
     * @return 格式化后的Double值
     */
    private static double formatDoubleData(double originalData) {
        // Rounds to two decimals by formatting and parsing back: 3.14159 becomes "3.14" and then
        // 3.14, and 2.5 becomes "2.50" and then 2.5. DecimalFormat rounds half-even by default,
        // and the format and parse steps share the same locale symbols, so the round trip agrees.
        DecimalFormat df = new DecimalFormat("0.00");
        String formattedStr = df.format(originalData);
        double formattedDouble;
        try {
            formattedDouble = df.parse(formattedStr).doubleValue();
        } catch (ParseException e) {
            // A parse failure yields 0.0 rather than propagating to the handler.
            formattedDouble = 0.0;
        }
        return formattedDouble;
    }

    /**
     * Matches the handler signature (source JSON, shared result map) and declares no checked
     * exceptions, so handlers can throw only unchecked exceptions, which doHandle catches.
     */
    @FunctionalInterface
    private interface CatchExceptionFunction {

        void apply(JSONObject dataMap, Map<String, FacilityAttrContent> attrMap);
    }
}
