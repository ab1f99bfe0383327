/*
 * Gathers hardware and operating-system metrics from Sigar, OSHI (directly through hutool and
 * through IntegratedOshiUtil), command-line tools, cached SMART data, a motherboard API and Jetson
 * jtop readers, and returns them as maps keyed by item names. Three public builders produce a flat
 * metric map, a static-specification map and a runtime-usage map, and every value in them goes
 * through putData, so a failing source yields a null value instead of aborting the build. Most
 * readers choose a path by platform: Windows, then Jetson, then generic Linux. The Sigar instance,
 * the memory and file-system snapshots, the number format and the cached CPU temperature are
 * shared static state, and buildFacilityAttrData refreshes most of it.
 */
package com.dortavel.ipcbutlercommon.attributes.utils;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.io.unit.DataSizeUtil;
import cn.hutool.core.map.MapBuilder;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;
import cn.hutool.system.oshi.OshiUtil;

import com.dortavel.ipcbutlercommon.attributes.entity.CollectItems;
import com.dortavel.ipcbutlercommon.attributes.entity.FacilityAttributes;
import com.dortavel.ipcbutlercommon.attributes.entity.board.BoardFan;
import com.dortavel.ipcbutlercommon.attributes.entity.board.BoardRunning;
import com.dortavel.ipcbutlercommon.attributes.entity.cpu.CpuRunning;
import com.dortavel.ipcbutlercommon.attributes.entity.disk.DiskPartitions;
import com.dortavel.ipcbutlercommon.attributes.entity.disk.DiskSpecifications;
import com.dortavel.ipcbutlercommon.attributes.entity.gpu.GpuRunning;
import com.dortavel.ipcbutlercommon.attributes.entity.memory.MemoryRunning;
import com.dortavel.ipcbutlercommon.attributes.entity.memory.MemorySpecifications;
import com.dortavel.ipcbutlercommon.common.CommandExecutionUtil;
import com.dortavel.ipcbutlercommon.common.DateConvertUtil;
import com.dortavel.ipcbutlercommon.context.ApplicationContext;
import com.dortavel.ipcbutlercommon.context.ApplicationTaskContext;
import com.dortavel.ipcbutlercommon.incident.utils.QiIoApiUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.hyperic.sigar.CpuInfo;
import org.hyperic.sigar.FileSystem;
import org.hyperic.sigar.FileSystemUsage;
import org.hyperic.sigar.Mem;
import org.hyperic.sigar.Sigar;
import org.hyperic.sigar.SigarException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import oshi.hardware.GlobalMemory;

public class FacilityAttrInfoBuildUtil {
    private static final Logger log = LoggerFactory.getLogger(FacilityAttrInfoBuildUtil.class);
    /**
     * Shared Sigar instance, created at class load and replaced on each buildFacilityAttrData
     * call; getCpuModel, getLinuxCpuLoad, getDiskCap and getDiskFree use whichever instance is
     * current.
     */
    private static Sigar sigar;
    /**
     * Sigar memory snapshot read by getMemoryCap; it is refreshed only by buildFacilityAttrData,
     * and it stays null if the static read failed and no build has run yet.
     */
    private static Mem mem;
    /**
     * File-system list streamed by getDiskCap and getDiskFree; if neither the static read nor a
     * later refresh succeeded it is null, those methods throw, and putData records null for their
     * items.
     */
    private static FileSystem[] diskStores;
    private static Locale enlocale = new Locale("en", "US");
    /**
     * Shared formatter for CPU load, memory rate and disk usage; until buildFacilityAttrData
     * applies its pattern it keeps the default en-US number pattern.
     */
    private static DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(enlocale);
    /**
     * Last Windows CPU temperature that fell within 1 to 100; it starts at 0 and is returned in
     * place of any out-of-range reading.
     */
    private static int cacheCpuTemp;
    private static boolean hasFanRotated = false;

    static {
        // If either Sigar read throws, the error is only logged and the fields keep their previous
        // values until buildFacilityAttrData reads them again.
        sigar = new Sigar();
        try {
            mem = sigar.getMem();
            diskStores = sigar.getFileSystemList();
        } catch (SigarException e) {
            log.error("get attr info by sigar error.", e);
        }
    }

    private FacilityAttrInfoBuildUtil() {
    }

    public static Map<String, Object> buildFacilityAttrData() {
        // A fresh Sigar replaces the shared one before any reader runs, so the disk-speed and
        // ethernet lambdas read this new instance when putData invokes them.
        sigar = new Sigar();
        // The format is static and shared, so its pattern is reset to "#.00" on every build. With
        // the en-US symbols of enlocale it always writes '.' as the decimal separator, which
        // lets Double.parseDouble read the result back. For example, 37.5 becomes "37.50" and 0.5
        // becomes ".50"; both parse.
        decimalFormat.applyPattern("#.00");
        MapBuilder<String, Object> dataBuilder = MapUtil.builder();

        //系统
        putData(dataBuilder, CollectItems.OPERATING_SYSTEM.getItemName(), IntegratedOshiUtil::getOsWithCache);
        putData(dataBuilder, CollectItems.MAC.getItemName(), IntegratedOshiUtil::getUsedMAC);
        putData(dataBuilder, CollectItems.BASEBOARD.getItemName(), IntegratedOshiUtil::getBaseboardWithCache);
        //主板
        putData(dataBuilder, CollectItems.BIOS_VERSION.getItemName(), CommandLineCaptureUtils::getBiosVersion);
        putData(dataBuilder, CollectItems.BOARD_TEMP.getItemName(), IntegratedOshiUtil::getBoardTemp);
        //网络
        putData(dataBuilder, CollectItems.IP.getItemName(), IntegratedOshiUtil::getNetworkIpaddr);
        //CPU
        putData(dataBuilder, CollectItems.CPU_MODEL.getItemName(), FacilityAttrInfoBuildUtil::getCpuModel);
        putData(dataBuilder, CollectItems.CPU_FREQUENCY.getItemName(), IntegratedOshiUtil::getCpuFrequency);
        putData(dataBuilder, CollectItems.CPU_LOAD.getItemName(), FacilityAttrInfoBuildUtil::getCpuLoad);
        putData(dataBuilder, CollectItems.CPU_TEMP.getItemName(), FacilityAttrInfoBuildUtil::getCpuTemp);
        //显卡
        putData(dataBuilder, CollectItems.GPU_MODEL.getItemName(), CommandLineCaptureUtils::getGpuModel);
        putData(dataBuilder, CollectItems.GPU_TEMP.getItemName(), FacilityAttrInfoBuildUtil::getGpuTemp);
        //电池
        putData(dataBuilder, CollectItems.BATTERY_LEVEL.getItemName(), IntegratedOshiUtil::getBatteryLevelPercent);
        putData(dataBuilder, CollectItems.POWER_ON_LINE.getItemName(), IntegratedOshiUtil::isPowerOnLine);
        //内存
        try {
            mem = sigar.getMem();
            putData(dataBuilder, CollectItems.MEMORY_MODEL.getItemName(), IntegratedOshiUtil::getMemoryModel);
            putData(dataBuilder, CollectItems.MEMORY_CAP.getItemName(), () -> DataSizeUtil.format(mem.getTotal()));
            putData(dataBuilder, CollectItems.MEMORY_AVAILABLE.getItemName(), FacilityAttrInfoBuildUtil::getMemoryAvailable);
            putData(dataBuilder, CollectItems.MEMORY_OCCUPY_RATE.getItemName(), FacilityAttrInfoBuildUtil::getMemoryOccupyRate);
        } catch (Exception e) {
            log.error("SigarException", e);
        }
        //硬盘-Sigar组件
        try {
            // diskStores is refreshed here because getDiskCap and getDiskFree stream it. If this
            // call or the SMART lookup throws, the disk keys and the ethernet key are left out of
            // the map entirely.
            diskStores = sigar.getFileSystemList();
            putData(dataBuilder, CollectItems.DISK_SPEED.getItemName(), () -> SigarUtil.diskSpeed(sigar));
            // The SMART map is fetched once and shared by the disk-model and disk-temperature
            // suppliers.
            Map<String, String> diskInfoFromSmartMap = ApplicationContext.getDiskSmartInfos();
            //硬盘-Oshi组件
            putData(dataBuilder, CollectItems.DISK_MODEL.getItemName(), () -> IntegratedOshiUtil.getDiskStoresModelFromOshi(diskInfoFromSmartMap));
            putData(dataBuilder, CollectItems.DISK_CAP.getItemName(), FacilityAttrInfoBuildUtil::getDiskCap);
            putData(dataBuilder, CollectItems.DISK_FREE.getItemName(), FacilityAttrInfoBuildUtil::getDiskFree);
            putData(dataBuilder, CollectItems.DISK_TEMP.getItemName(), () -> getDiskTemp(diskInfoFromSmartMap));
            //以太网
            putData(dataBuilder, CollectItems.ETHERNET.getItemName(), () -> SigarUtil.ethernetSimple(sigar));
        } catch (Exception e) {
            log.error("硬盘数据获取失败", e);
        }
        //USB
        putData(dataBuilder, CollectItems.USB_DEVICE.getItemName(), IntegratedOshiUtil::getUsbDevice);
        //进程
        putData(dataBuilder, CollectItems.PROCESS_COUNT.getItemName(), IntegratedOshiUtil::getProcessCount);
        //驱动
        putData(dataBuilder, CollectItems.PnPDrivers.getItemName(), IntegratedOshiUtil::getDriverInfo);
        return dataBuilder.build();
    }

    /**
     * 构建设备属性静态指标属性
     */
    public static Map<String, Object> buildFacilityAttributesSpecifications() {
        // LinkedHashMap keeps the specification keys in the order they are inserted below; each
        // value is a JSON string, another returned value, or null when its supplier failed.
        Map<String, Object> attributesSpecifications = new LinkedHashMap<>();
        //平台基本信息
        putData(attributesSpecifications, FacilityAttributes.OPERATING_SYSTEM_SPECIFICATIONS.getItemName(), CommandLineCaptureUtils::getOsInfo);
        putData(attributesSpecifications, FacilityAttributes.CPU_SPECIFICATIONS.getItemName(), CommandLineCaptureUtils::getCpuInfo);
        putData(attributesSpecifications, FacilityAttributes.BOARD_SPECIFICATIONS.getItemName(), CommandLineCaptureUtils::getBiosSpecificationsInfo);
        putData(attributesSpecifications, FacilityAttributes.MEM_SPECIFICATIONS.getItemName(), FacilityAttrInfoBuildUtil::buildMemorySpecifications);
        // The graphics-card and network-card results are serialized to JSON here, while the other
        // suppliers return their own final values.
        putData(attributesSpecifications, FacilityAttributes.GPU_SPECIFICATIONS.getItemName(), () -> JSONUtil.toJsonStr(CommandLineCaptureUtils.getGraphicsCardInfo()));
        putData(attributesSpecifications, FacilityAttributes.NETWORK_SPECIFICATIONS.getItemName(), () -> JSONUtil.toJsonStr(IntegratedOshiUtil.getNetworkCardIndicators()));
        putData(attributesSpecifications, FacilityAttributes.CAMERA_SPECIFICATIONS.getItemName(), IntegratedOshiUtil::getCameraInfo);
        putData(attributesSpecifications, FacilityAttributes.DISK_SPECIFICATIONS.getItemName(), FacilityAttrInfoBuildUtil::buildDiskStaticInfo);
        return attributesSpecifications;
    }

    /**
     * 构建设备属性动态指标属性
     */
    public static Map<String, Object> buildFacilityAttributesUsage() {
        // Insertion order is kept as in the specification map; failing suppliers leave a null
        // value under their key.
        Map<String, Object> attributesUsage = new LinkedHashMap<>();
        putData(attributesUsage, FacilityAttributes.CPU_RUNNING.getItemName(), FacilityAttrInfoBuildUtil::buildCpuRuntimeInfo);
        putData(attributesUsage, FacilityAttributes.BOARD_RUNNING.getItemName(), FacilityAttrInfoBuildUtil::buildBoardRuntimeInfo);
        putData(attributesUsage, FacilityAttributes.MEM_RUNNING.getItemName(), FacilityAttrInfoBuildUtil::buildMemoryRunning);
        putData(attributesUsage, FacilityAttributes.GPU_RUNNING.getItemName(), FacilityAttrInfoBuildUtil::buildGpuRuntimeInfo);
        putData(attributesUsage, FacilityAttributes.NETWORK_RUNNING.getItemName(), CommandLineCaptureUtils::getNetworkInfo);
        putData(attributesUsage, FacilityAttributes.DISK_RUNNING.getItemName(), IntegratedOshiUtil::buildDiskRuntimeInfo);
        return attributesUsage;
    }

    /**
     * Windows readings go through getWinCpuTemp and its cache; Jetson boards read jtop; any other
     * system reads the OSHI CPU sensor.
     */
    public static int getCpuTemp() {
        return ApplicationContext.isWindows() ? getWinCpuTemp()
                : CollectFromJTopInfo.isJetson() ? CollectFromJTopInfo.getCpuTempByJtop() : IntegratedOshiUtil.getCpuTempByOshi();
    }

    /**
     * CoreTempUtil is tried first, and its result also counts as missing when it returns 0. The
     * OSHI sensor is then read, and any result outside 1..100 is replaced by cacheCpuTemp. For
     * example, readings of 55, then 0 from both sources, then 120 return 55, 55 and 55; a failure
     * on the first call returns 0.
     */
    private static int getWinCpuTemp() {
       int cpuTemp = 0;
        try{
            cpuTemp = CoreTempUtil.getCpuTemp();
            log.info("\ngetWinCpuTemp[coretemputil]-CPU Temp: "+cpuTemp);
        }catch (Exception e){
            log.error("getWinCpuTemp-get core temp error.",e);
        }
        if (cpuTemp == 0){
            // The cast truncates the sensor value, so 47.9 becomes 47.
            cpuTemp = (int) OshiUtil.getHardware().getSensors().getCpuTemperature();
            log.info("\ngetWinCpuTemp[Oshi]-CPU Temp: "+cpuTemp);
        }
        if (cpuTemp > 0 && cpuTemp <= 100) {
            cacheCpuTemp = cpuTemp;
        } else {
            log.warn("CPU TEMP excp {}. will used cachedTemp temp: {}", cpuTemp, cacheCpuTemp);
            cpuTemp = cacheCpuTemp;
        }
        return cpuTemp;
    }

    private static int getGpuTemp() throws Exception {
        return ApplicationContext.isWindows() ? CoreTempUtil.getGpuTemp() : IntegratedOshiUtil.getCpuTempByOshi();
    }

    /**
     * On systems other than Windows the disk temperature is always the string "0".
     */
    private static String getDiskTemp(Map<String, String> diskInfoFromSmartMap) {
        return ApplicationContext.isWindows() ? DiskSmartUtil.getDeviceTemp(diskInfoFromSmartMap) : "0";
    }

    /**
     * Lets suppliers throw checked exceptions such as SigarException so that putData can catch
     * them in one place.
     */
    @FunctionalInterface
    private interface ExceptionSupplier<T> {
        T get() throws Exception;
    }

    /**
     * Catches Throwable, so even errors from native libraries are logged, and the key is always
     * stored, with null when the supplier failed.
     */
    private static void putData(Map<String, Object> attr, String key, ExceptionSupplier<Object> supplier) {
        Object value = null;
        try {
            value = supplier.get();
        } catch (Throwable e) {
            log.error("get PC data error, the error item: {}", key, e);
        }
        attr.put(key, value);
    }

    /**
     * Unlike the map overload, this one catches only Exception, so an Error thrown by a supplier
     * leaves buildFacilityAttrData. The true condition makes the builder always store the key,
     * with null when the supplier failed.
     */
    private static void putData(MapBuilder<String, Object> builder, String key, ExceptionSupplier<Object> supplier) {
        Object value = null;
        try {
            value = supplier.get();
        } catch (Exception e) {
            log.error("get PC data error, the error item: {}", key, e);
        }
        builder.put(true, key, value);
    }

    /**
     * Only the first entry of Sigar's CPU list is used, giving "vendor model"; an empty list
     * throws, and putData then stores null.
     */
    private static String getCpuModel() throws SigarException {
        CpuInfo cpuInfo = sigar.getCpuInfoList()[0];
        return cpuInfo.getVendor() + " " + cpuInfo.getModel();
    }

    /**
     * 获取Cpu负载
     */
    public static double getCpuLoad() {
        // Windows and generic Linux share getLinuxCpuLoad; only Jetson boards use the jtop
        // reading, which skips the fallback and the floor of 1.
        return ApplicationContext.isWindows() ? getWinCpuLoad()
                : CollectFromJTopInfo.isJetson() ? CollectFromJTopInfo.getJetsonCpuLoad() : getLinuxCpuLoad();
    }


    public static double getWinCpuLoad() {
        return getLinuxCpuLoad();
    }

    /**
     * The OSHI value is formatted to two decimals and parsed back. A result of 0, from either an
     * exception or a true zero, triggers the Sigar fallback, whose combined fraction is multiplied
     * by 100, so 0.123 becomes 12.30. The result is at least 1, so an idle or unreadable CPU
     * reports 1.0.
     */
    public static double getLinuxCpuLoad() {
        double cpuLoad = 0d;
        try {
            cpuLoad = Double.parseDouble(decimalFormat.format(IntegratedOshiUtil.getCpuLoadByOshi()));
        } catch (Exception e) {
            log.error("get cpu load by oshi error.", e);
        }
        if (cpuLoad == 0d) {
            try {
                cpuLoad = Double.parseDouble(decimalFormat.format(sigar.getCpuPerc().getCombined() * 100));
            } catch (Exception e) {
                log.error("get cpu load by sigar error.", e);
            }
        }
        return Math.max(cpuLoad, 1);
    }

    /**
     * Sums every OSHI fan speed and reports stopped only when the total is exactly 0, which is
     * also the case for an empty fan list.
     */
    private static boolean isFanStop() {
        Double sum = 0d;
        List<Double> fans = IntegratedOshiUtil.getFansByOshi();
        log.debug("fans: {}", fans);
        for (Double fan : fans) {
            sum = sum + fan;
        }
        return (sum == 0d) ;
    }

    public static String getMemoryCap() {
        return DataSizeUtil.format(mem.getTotal());
    }

    /**
     * Returns used memory (total minus available) in GiB, rounded half-up to two decimals. For
     * example, with 16 GiB total and 6 GiB available it returns 10.00. Jetson boards take their
     * value from jtop instead.
     */
    private static Double getMemoryAvailable() {
        if (!ApplicationContext.isWindows()) {
            if (CollectFromJTopInfo.isJetson()){
                return CollectFromJTopInfo.getMemoryAvailable();
            }
        }
        GlobalMemory memory = OshiUtil.getMemory();
        long available = memory.getAvailable();
        long total = memory.getTotal();
        long used = total - available;
        return new BigDecimal(used).divide(BigDecimal.valueOf(Math.pow(1024D, 3D)), 2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Used memory as a percentage of total, formatted through the shared formatter. For example,
     * with 16 GiB total and 4 GiB available it returns 75.0.
     */
    public static double getMemoryOccupyRate() {
        if (!ApplicationContext.isWindows()) {
            if (CollectFromJTopInfo.isJetson()){
                return CollectFromJTopInfo.getMemoryOccupyRate();
            }
        }

        GlobalMemory memory = OshiUtil.getMemory();
        long available = memory.getAvailable();
        long total = memory.getTotal();
        long used = total - available;
        return Double.parseDouble(decimalFormat.format(used * 1d / total * 100));
    }

    /**
     * Only local disks with a non-blank device name are kept. Sigar reports totals in KB, so they
     * are multiplied by 1024 before formatting. The result is an object string built by hand,
     * keyed by the device name without a trailing ":\" plus "盘", such as "C盘":"100 GB"; names
     * without that suffix, such as /dev/sda1, stay unchanged.
     */
    public static String getDiskCap() {
        return Arrays.stream(diskStores)
                .filter(partition -> StrUtil.isNotBlank(partition.getDevName()))
                .filter(partition -> FileSystem.TYPE_LOCAL_DISK == partition.getType())
                .map(partition -> {
                    FileSystemUsage usage;
                    try {
                        usage = sigar.getFileSystemUsage(partition.getDirName());
                        return "\"" + StrUtil.removeSuffix(partition.getDevName(), ":\\") + "盘\":\"" + DataSizeUtil.format(usage.getTotal() * 1024L) + "\"";
                    } catch (SigarException e) {
                        log.error("SigarException: {}", e.getMessage());
                    }
                    // A partition whose usage cannot be read contributes an empty string to the
                    // joined output.
                    return "";
                }).collect(Collectors.joining(",", "{", "}"));
    }

    /**
     * Despite its name, this reports the percentage of each local disk that is used, (total -
     * free) / total * 100. For example, a total of 1000 KB with 250 KB free gives "75.00%".
     */
    public static String getDiskFree() {
        return Arrays.stream(diskStores)
                .filter(partition -> StrUtil.isNotBlank(partition.getDevName()))
                .filter(partition -> FileSystem.TYPE_LOCAL_DISK == partition.getType())
                .map(partition -> {
                    FileSystemUsage usage;
                    try {
                        usage = sigar.getFileSystemUsage(partition.getDirName());
                        return "\"" + StrUtil.removeSuffix(partition.getDevName(), ":\\") + "盘\":\"" + decimalFormat.format(100.0 * (usage.getTotal() - usage.getFree()) / usage.getTotal()) + "%\"";
                    } catch (SigarException e) {
                        log.error("SigarException: {}", e.getMessage());
                    }
                    return "";
                }).collect(Collectors.joining(",", "{", "}"));
    }

    /**
     * Builds one entry for each SMART disk, pairing it with an OSHI disk by position. Model and
     * serial number prefer SMART and fall back to OSHI, capacity and partitions come only from
     * OSHI, and type and protocol come only from SMART, so they are absent when the SMART values
     * are the placeholder "{}".
     */
    public static String buildDiskStaticInfo() {
        Map<String, String> diskInfoFromSmart = ApplicationContext.getDiskSmartInfos();
        Map<String, String> oshiInfos = IntegratedOshiUtil.getDiskStaticInfoFromOshi();
        // 无SMART信息（如未安装smartctl）时，按OSHI识别的磁盘构建
        if (diskInfoFromSmart.isEmpty()) {
            diskInfoFromSmart = oshiInfos.keySet().stream().collect(Collectors.toMap(name -> name, name -> "{}", (a, b) -> a, TreeMap::new));
        }
        //oshi组件与diskInfo名称映射
        Map<String, String> nameConvertMap = buildDiskNameConvertMap(
                new ArrayList<>(diskInfoFromSmart.keySet()),
                new ArrayList<>(oshiInfos.keySet()));
        List<DiskSpecifications> diskSpecificationsList = new ArrayList<>();
        for (Map.Entry<String, String> smartInfoEntry : diskInfoFromSmart.entrySet()) {
            String smartInfo = smartInfoEntry.getValue();
            // The OSHI record is looked up through the positional name map. A SMART disk with no
            // partner gets a null oshiInfo, so its capacity is 0 and it has no partitions.
            String oshiInfo = oshiInfos.get(nameConvertMap.get(smartInfoEntry.getKey()));
            DiskSpecifications diskStaticInfo = DiskSpecifications.builder()
                    .diskModel(getDiskModel(smartInfo, oshiInfo))
                    .diskSN(getSerialNumber(smartInfo, oshiInfo))
                    .diskCap(DateConvertUtil.convertByteToGb(JSONUtil.parseObj(oshiInfo).getLong("diskCap", 0L)))
                    .diskType(JSONUtil.parseObj(smartInfo).getStr("diskType"))
                    .diskProtocol(JSONUtil.parseObj(smartInfo).getStr("diskProtocol"))
                    .diskPartitions(getDiskPartitions(oshiInfo))
                    .build();
            diskSpecificationsList.add(diskStaticInfo);
        }
        return JSONUtil.toJsonStr(diskSpecificationsList);
    }

    /**
     * blankToDefault uses the SMART model name unless it is missing or blank, and only then the
     * OSHI name.
     */
    private static String getDiskModel(String smartInfo, String oshiInfo) {
        return StrUtil.blankToDefault(JSONUtil.parseObj(smartInfo).getStr("modelName"), JSONUtil.parseObj(oshiInfo).getStr("modelName"));
    }

    /**
     * Uses the same rule as getDiskModel: the SMART serial number unless it is blank, else the
     * OSHI one.
     */
    public static String getSerialNumber(String smartInfo, String oshiInfo) {
        return StrUtil.blankToDefault(JSONUtil.parseObj(smartInfo).getStr("serialNumber"), JSONUtil.parseObj(oshiInfo).getStr("serialNumber"));
    }

    /**
     * CollectionUtil.size counts a missing partition array as 0, so a disk without OSHI partitions
     * yields an empty list.
     */
    private static List<DiskPartitions> getDiskPartitions(String oshiInfo) {
        JSONArray diskPartitions = JSONUtil.parseObj(oshiInfo).getJSONArray("diskPartitions");
        List<DiskPartitions> diskPartitionsList = new ArrayList<>();
        for (int index = 0; index < CollectionUtil.size(diskPartitions); index++) {
            JSONObject partition = diskPartitions.getJSONObject(index);
            diskPartitionsList.add(DiskPartitions.builder()
                    .partitionName(StrUtil.replace(partition.getStr("partitionName"), ":\\", ""))
                    .partitionCap(DateConvertUtil.convertByteToGb(partition.getLong("partitionCap")).doubleValue())
                    .build());
        }
        return diskPartitionsList;
    }

    /**
     * Pairs the two name lists by index after cutting the longer one to the shorter length. For
     * example, SMART [a, b, c] and OSHI [x, y] give {a=x, b=y}, so disk c has no partner and
     * buildDiskStaticInfo finds no OSHI record for it. The TreeMap sorts entries by SMART name,
     * but the pairing still follows list order.
     */
    public static Map<String, String> buildDiskNameConvertMap(List<String> smartNames, List<String> oshiNames) {
        if (CollectionUtil.size(smartNames) != CollectionUtil.size(oshiNames)) {
            int size = Math.min(CollectionUtil.size(smartNames), CollectionUtil.size(oshiNames));
            smartNames = ListUtil.sub(smartNames, 0, size);
            oshiNames = ListUtil.sub(oshiNames, 0, size);
        }
        Map<String, String> nameConvertMap = new TreeMap<>();
        for (int index = 0; index < smartNames.size(); index++) {
            nameConvertMap.put(smartNames.get(index), oshiNames.get(index));
        }
        return nameConvertMap;
    }

    public static Map<String, String> getMemRunning() {
        Map<String, Double> memUsed = IntegratedOshiUtil.getMemUsed();
        // This local format rounds to one decimal with grouping and uses the default locale's
        // symbols, leaving the shared formatter untouched. For example, 7.46 GB used out of 16
        // gives "7.5GB" and "46.6%".
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.#");
        return MapUtil.builder("memUsed", decimalFormat.format(memUsed.get("used")) + "GB")
                .put("memUsedRate", decimalFormat.format(memUsed.get("used") / memUsed.get("total") * 100) + "%")
                .build();
    }

    /**
     * The board temperature is read once through OSHI and passed to every platform branch; the
     * Jetson branch builds its own result and does not use the builder.
     */
    public static String buildBoardRuntimeInfo() {
        double boardTemp = IntegratedOshiUtil.getBoardTemp();
        BoardRunning.BoardRunningBuilder builder = BoardRunning.builder();
        return ApplicationContext.isWindows() ? getWinBoardRunningBuilderStr(boardTemp, builder)
                : CollectFromJTopInfo.isJetson() ? CollectFromJTopInfo.getJetsonBoardRunningBuilderStr(boardTemp) : getLinuxBoardRunningBuilderStr(boardTemp, builder);
    }

    /**
     * The motherboard API is queried before anything else, and its values are used when the OSHI
     * temperature is exactly 0 or when no OSHI fan is spinning.
     */
    private static String getWinBoardRunningBuilderStr(double boardTemp, BoardRunning.BoardRunningBuilder builder) {
        Map<String, Integer> ipcMotherboardRuntimeInfo = QiIoApiUtil.getIpcMotherboardRuntimeInfo();
        log.info("the ipc mother board info: {}", ipcMotherboardRuntimeInfo);
        //温度优先使用本地获取
        if (Double.compare(boardTemp, 0d) == 0) {
            Integer ipcBoardTemp = ipcMotherboardRuntimeInfo.get("ipcBoardTemp");
            // A reading of 255 from the API is treated as no temperature and reported as 0.
            if (ipcBoardTemp == 255) {
                ipcBoardTemp = 0;
            }
            builder.boardTemp(Double.parseDouble(String.format("%.1f", ipcBoardTemp.doubleValue())));
        } else {
            //主板温度获取优先使用本地获取
            builder.boardTemp(boardTemp);
        }
        //风扇转速优先使用oshi获取
        List<Double> fans = IntegratedOshiUtil.getFansByOshi();
        log.info("the fan speed by wmi info: {}", fans);
        List<BoardFan> boardFans = new ArrayList<>();
        // This branch runs when no OSHI fan reports above 0, including when the list is empty. API
        // fan 1 is always added, named with "(CPU)" and 0 if missing, while fans 2 and 3 are added
        // only when present, named with suffixes "1" and "2". OSHI fans are named with suffixes
        // 1..n, so the two schemes do not produce the same names.
        if (fans.stream().noneMatch(boardFan -> boardFan > 0d)) {
            Integer ipcBoardFan1 = ipcMotherboardRuntimeInfo.get("ipcBoardFan1");
            boardFans.add(BoardFan.builder()
                    .boardFanName(FacilityAttributes.BOARD_FAN.getItemName() + "(CPU)")
                    .boardFanSpeed(ipcBoardFan1 != null ? ipcBoardFan1 : 0)
                    .build());
            Integer ipcBoardFan2 = ipcMotherboardRuntimeInfo.get("ipcBoardFan2");
            if (Objects.nonNull(ipcBoardFan2)) {
                boardFans.add(BoardFan.builder()
                        .boardFanName(FacilityAttributes.BOARD_FAN.getItemName() + "1")
                        .boardFanSpeed(ipcBoardFan2)
                        .build());
            }
            Integer ipcBoardFan3 = ipcMotherboardRuntimeInfo.get("ipcBoardFan3");
            if (Objects.nonNull(ipcBoardFan3)) {
                boardFans.add(BoardFan.builder()
                        .boardFanName(FacilityAttributes.BOARD_FAN.getItemName() + "2")
                        .boardFanSpeed(ipcBoardFan3)
                        .build());
            }
            log.debug("the fan speed by wmi info is empty, will used ipc dll info {},{},{}", ipcBoardFan1, ipcBoardFan2, ipcBoardFan3);
        } else {
            for (int index = 0; index < fans.size(); index++) {
                boardFans.add(BoardFan.builder()
                        .boardFanName(FacilityAttributes.BOARD_FAN.getItemName()  + (index + 1))
                        .boardFanSpeed(fans.get(index).intValue())
                        .build());
            }
        }

        // 若曾经转过,但目前转速不足则填充至0
        Map<String, Boolean> fanHasRotatedMap = ApplicationTaskContext.getInstance().getFanHasRotatedMap();
        // Any fan name recorded in the task context's rotated-fan map but missing from this
        // reading is added with speed 0. For example, if the map holds names ending in 1 and 2 and
        // only fan 1 was read, fan 2 is appended at 0, so a fan that once spun keeps appearing.
        if (fanHasRotatedMap != null && !fanHasRotatedMap.isEmpty()) {
            log.debug("boardFans before diff fanHasRotatedMap  is {} ", boardFans);
            List<String> difference = CollUtil.subtractToList(fanHasRotatedMap.keySet(), boardFans.stream().map(BoardFan::getBoardFanName).collect(Collectors.toList()));
            log.debug("the fanHasRotatedMap and boardFans difference: {}", difference);
            if (!difference.isEmpty()) {
                boardFans.addAll(difference.stream().map(fanName -> BoardFan.builder()
                        .boardFanName(fanName).boardFanSpeed(0).build()).collect(Collectors.toList()));
            }
            log.debug("boardFans after diff fanHasRotatedMap  is {} ", boardFans);
        }

        builder.boardFan(boardFans);
        return JSONUtil.toJsonStr(builder.build());
    }

    private static String getLinuxBoardRunningBuilderStr(double boardTemp, BoardRunning.BoardRunningBuilder builder) {
        //通过sensors命令获取风扇转速
        try {
            // Runs "sensors" with a wait limit of 2 and keeps only lines beginning with "fanN:".
            List<String> list = CommandExecutionUtil.executeLinuxCommandWaitTimeout("sensors", 2L);

            List<String> fanList = list.stream()
                    .filter(s -> s.matches("^fan\\d+:.*"))
                    .collect(Collectors.toList());
            List<BoardFan> boardFanList = ListUtil.list(false);
            // 定义正则表达式模式
            Pattern pattern = Pattern.compile("fan\\d+:\\s+(\\d+) RPM");
            // The counter advances for every fan line, matched or not, so names keep the line's
            // position. For example, "fan1: 1200 RPM", "fan2: N/A", "fan3: 900 RPM" give boardFan1
            // and boardFan3.
            int i = 1;
            for (String fanLine : fanList) {
                // 创建Matcher对象
                Matcher matcher = pattern.matcher(fanLine);
                // 查找匹配项
                if (matcher.find()) {
                    BoardFan fan = BoardFan.builder()
                            .boardFanName("boardFan" + i)
                            .boardFanSpeed(Integer.parseInt(matcher.group(1)))
                            .build();
                    boardFanList.add(fan);
                }
                i++;
            }
            // If the command or parsing throws, no fan list is set, but the board temperature
            // below is still written.
            builder.boardFan(boardFanList);
        } catch (Exception e) {
            log.error("获取主板风扇报错：", e);
        }
        builder.boardTemp(boardTemp);
        return JSONUtil.toJsonStr(builder.build());
    }

    public static String buildCpuRuntimeInfo() {
        // The CPU load is rounded up, so 12.3 becomes 13, and outside Jetson it is never below 1
        // because getLinuxCpuLoad returns at least 1.
        CpuRunning cpuRunning = CpuRunning.builder()
                .cpuFrequency(IntegratedOshiUtil.getCpuFrequency())
                //此处向上取整
                .cpuLoad((int) Math.ceil(getCpuLoad()))
                .cpuTemp(getCpuTemp())
                .build();
        return JSONUtil.toJsonStr(cpuRunning);
    }

    private static String buildMemorySpecifications() {
        GlobalMemory memory = OshiUtil.getMemory();
        // Total memory in GiB, rounded half-up to two decimals; 17179869184 bytes gives 16.00.
        MemorySpecifications memorySpecifications = MemorySpecifications.builder().memoryCap(new BigDecimal(memory.getTotal())
                .divide(BigDecimal.valueOf(Math.pow(1024D, 3D)), 2, RoundingMode.HALF_UP).doubleValue()).build();
        return JSONUtil.toJsonStr(memorySpecifications);
    }

    private static String buildMemoryRunning() {
        // The value stored as memoryAvailable is the used-memory figure from getMemoryAvailable,
        // in GiB.
        MemoryRunning memoryRunning = MemoryRunning.builder().memoryAvailable(getMemoryAvailable()).memoryOccupyRate(getMemoryOccupyRate()).build();
        return JSONUtil.toJsonStr(memoryRunning);
    }

    public static String buildGpuRuntimeInfo() {
        // Windows reads D3D adapter data through OSHI; every other system, Jetson included, uses
        // command-line capture.
        List<GpuRunning> gpuRunning = ApplicationContext.isWindows() ? IntegratedOshiUtil.getD3DInfo()
                : CommandLineCaptureUtils.getLinuxGpuRunning();
        return JSONUtil.toJsonStr(gpuRunning);
    }


}
