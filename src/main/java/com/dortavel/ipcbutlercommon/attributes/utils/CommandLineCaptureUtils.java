/*
 * Collects host hardware, operating-system and network facts on Windows or Linux and renders most
 * of them as JSON strings, with netstat output returned as plain text. Each public getter checks
 * ApplicationContext.isWindows() and dispatches to a Windows or Linux variant. These variants run
 * shell commands through CommandExecutionUtil, read OSHI data through OshiUtil or
 * IntegratedOshiUtil, or read files under the application path, then parse the text with splits
 * and regexes. Most failures are caught and turned into "unknown", null or an empty string.
 * Network info samples traffic counters with a one-second sleep per direction, so it blocks about
 * two seconds per interface.
 */
package com.dortavel.ipcbutlercommon.attributes.utils;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.text.StrBuilder;
import cn.hutool.core.text.StrJoiner;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.XmlUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;
import cn.hutool.system.oshi.OshiUtil;

import com.dortavel.ipcbutlercommon.attributes.entity.DriverInfo;
import com.dortavel.ipcbutlercommon.attributes.entity.FacilityAttributes;
import com.dortavel.ipcbutlercommon.attributes.entity.board.BoardDriverInfo;
import com.dortavel.ipcbutlercommon.attributes.entity.board.BoardSpecifications;
import com.dortavel.ipcbutlercommon.attributes.entity.cpu.CpuDriver;
import com.dortavel.ipcbutlercommon.attributes.entity.cpu.CpuSpecifications;
import com.dortavel.ipcbutlercommon.attributes.entity.gpu.GpuRunning;
import com.dortavel.ipcbutlercommon.attributes.entity.gpu.GpuSpecifications;
import com.dortavel.ipcbutlercommon.attributes.entity.network.NetworkRunning;
import com.dortavel.ipcbutlercommon.attributes.entity.operatingSystem.OperatingSystemSpecifications;
import com.dortavel.ipcbutlercommon.common.CommandExecutionUtil;
import com.dortavel.ipcbutlercommon.context.ApplicationContext;
import com.dortavel.ipcbutlercommon.entity.NetworkCommandPack;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import oshi.hardware.GraphicsCard;
import oshi.hardware.NetworkIF;
import oshi.software.os.NetworkParams;
import oshi.software.os.OperatingSystem;

/**
 * 命令行采集使用工具
 */
public class CommandLineCaptureUtils {

    private static final Logger log = LoggerFactory.getLogger(CommandLineCaptureUtils.class);
    /**
     * Platform line separator, used both to terminate output lines and to split the cached memory
     * text into lines.
     */
    private static final String NEW_LINE = System.getProperty("line.separator");
    /**
     * The -o flag makes Windows netstat add the owning PID column.
     */
    private static final String WIN_NETSTAT_CMD = "netstat -ano";
    /**
     * The -p flag makes Linux netstat add the PID/program column, matching the header written by
     * getLinuxNetstat.
     */
    private static final String LINUX_NETSTAT_CMD = "netstat -anp";
    /**
     * Matched case-insensitively, so Linux "tcp" and "tcp6" rows also qualify.
     */
    private static final String TCP_PROTO = "TCP";
    private static final String UDP_PROTO = "UDP";
    /**
     * lshw output for display-class devices, parsed differently by getLinuxGpuModel and
     * getGraphicsCardInfoFromLshw.
     */
    private static final String LINUX_GPU_CMD = "lshw -C display";
    /**
     * The first output line is the column header "UUID", which getWinBiosSerialNumber filters out.
     */
    public static final String WMIC_CSPRODUCT_GET_UUID = "wmic csproduct get UUID";
    /**
     * The header "SerialNumber" is filtered out, and only the first disk's value is used.
     */
    public static final String WMIC_DISKDRIVE_GET_SERIALNUMBER = "wmic diskdrive get serialnumber";

    // 获取显示适配器（显卡）信息
    public static final String VIDEO_CONTROL_INFO_CMD = "wmic PATH Win32_videocontroller GET description";
    /**
     * getWinOsVersion reads the build number from the second line of this command's output.
     */
    public static final String VER = "ver";
    /**
     * Scanned by getWinBiosVersion for the line carrying the BIOS version in English or Chinese.
     */
    public static final String SYSTEMINFO = "systeminfo";
    /**
     * Fallback returned by most getters when a command, parse or file read fails.
     */
    public static final String UNKNOWN="unknown";
    // 获取主板驱动信息
    public static final String BOARD_DRIVER_VERSION = "wmic path Win32_PnPSignedDriver where \"DeviceName like '%SMBus%'\" get Description,DriverProviderName,DriverVersion";
    // 获取dxdiag 显卡信息,生成临时XML文件
    public static final String WIN_DXDIAG_OUT_XML = "dxdiag /dontskip /whql:off /x  ";
    /**
     * getWinCpuInfo reads the row columns in the order DeviceID, MaxClockSpeed (in MHz), Name.
     */
    public static final String CPU_INFO = "wmic path Win32_Processor get MaxClockSpeed,DeviceID,name";
    /**
     * The trailing space lets an interface name be appended directly.
     */
    public static final String IFCONFIG = "ifconfig ";
    public static final String IP_ADDR_SHOW = "ip addr show";
    /**
     * For each tasklist row for ssh.exe, the loop takes the second token (the PID) and force-kills
     * that process.
     */
    public static final String WINDOWS_KILL_REMOTE = "for /F \"tokens=2\" %i in ('tasklist /FI \"IMAGENAME eq ssh.exe\" ^| findstr /r \"[0-9]*\"') do (taskkill /PID %i /F )";
    /**
     * pgrep -f matches the full command line, so only ssh processes started with this exact
     * reverse-forward option string are killed with SIGKILL.
     */
    public static final String LINUX_KILL_REMOTE =  "kill -9 $(pgrep -f \"ssh -o StrictHostKeyChecking=accept-new -R\")";

    /**
     * Without colour (-c0), awk skips blank lines and prints the rest without newlines, ending a
     * line only after a line containing "IF", so each interface's details end up on one line.
     */
    public static final String INXI_N = "inxi -n -c0 | awk ' /^ *$/{next} {printf \"%s\", $0} /IF/{printf \"\\n\"}'";
    /**
     * Output is split into one block per wireless interface by getWinNetworkWifiSignal and
     * isWireLessNet.
     */
    public static final String NETSH_WLAN_SHOW_INTERFACES = "netsh wlan show interfaces";
    /**
     * The terse colon-separated nmcli rows are filtered to active networks (yes, or 是 in Chinese
     * locales) and reshaped to DEVICE=SSID:SIGNAL, for example wlan0=HomeNet:87.
     */
    public static final String NMCLI_SIGNAL_DEV_WIFI = "nmcli -t -f DEVICE,SSID,ACTIVE,SIGNAL dev wifi | grep -E ':yes:|:是:' | awk -F: '{print $1 \"=\" $2 \":\" $4}'";
    /**
     * Lists modems as D-Bus object paths whose last segment is the modem index.
     */
    public static final String MMCLI_L = "mmcli -L";
    /**
     * The trailing space lets the modem index from mmcli -L be appended.
     */
    public static final String MMCLI_M = "mmcli -m ";

    /**
     * Returned by the signal getters when nothing matches, so callers get "" rather than null.
     */
    public static final String EMPTY_STRING = "";


    /**
     * 获取网络连接信息
     *
     * @return networkConnections
     */
    public static String getNetstat() {
        // Windows and Linux differ in command flags, header text and row matching, so each has its
        // own variant.
        return ApplicationContext.isWindows() ? getWinNetstat() : getLinuxNetstat();
    }

    /**
     * The header is written first, so on empty command output the result is just the header line.
     */
    private static String getWinNetstat() {
        List<String> infos = CommandExecutionUtil.executeWinCommand(WIN_NETSTAT_CMD);
        StringBuilder netstat = new StringBuilder();
        String title = "  Proto  Local Address          Foreign Address        State           PID";
        netstat.append(title).append(NEW_LINE);
        if (CollectionUtil.isEmpty(infos)) {
            return netstat.toString();
        }
        for (String info : infos) {
            if ((StrUtil.containsIgnoreCase(info, TCP_PROTO) && StrUtil.contains(info, "LISTEN"))
                    || StrUtil.containsIgnoreCase(info, UDP_PROTO)) {
                netstat.append(info).append(NEW_LINE);
            }
        }
        return netstat.toString();
    }

    private static String getLinuxNetstat() {
        List<String> infos = CommandExecutionUtil.executeLinuxCommand(LINUX_NETSTAT_CMD);
        StringBuilder netstat = new StringBuilder();
        String title = "Proto Recv-Q Send-Q Local Address           Foreign Address         State       PID/Program name";
        netstat.append(title).append(NEW_LINE);
        if (CollectionUtil.isEmpty(infos)) {
            return netstat.toString();
        }
        for (String info : infos) {
            // Rows must start with the protocol, which drops unix-socket rows and those with
            // "udp"/"tcp" elsewhere; LISTEN is matched case-sensitively, and UDP rows have no
            // state, so they are all kept.
            if ((StrUtil.startWithIgnoreCase(info, TCP_PROTO) && StrUtil.contains(info, "LISTEN"))
                    || StrUtil.startWithIgnoreCase(info, UDP_PROTO)) {
                netstat.append(info).append(NEW_LINE);
            }
        }
        return netstat.toString();
    }

    /**
     * 获取内存条信息 使用缓存文件中的内存信息进行解析
     *
     * @return memoryInfos
     */
    public static String getMemoryModelByCache() {
        // Reads text that has already been cached under <appPath>/tmp/.memoryconfig; nothing here
        // creates that file.
        String appPath = ApplicationContext.getAppPath();
        File file = FileUtils.getFile(appPath + "/tmp/.memoryconfig");

        // A missing cache file gives "unknown" instead of an empty JSON array.
        if (Objects.isNull(file) || !file.exists()) {
            return UNKNOWN;
        }

        // The whole file is read into one string; an empty file or any read or parse exception
        // also gives "unknown".
        try (FileReader fr = new FileReader(file); BufferedReader br = new BufferedReader(fr);) {
            String memoryInfo = IOUtils.toString(br);
            if (StrUtil.isEmpty(memoryInfo)) {
                return UNKNOWN;
            }
            return analyzeMemoryStick(memoryInfo);
        } catch (Exception e) {
            log.error("get memory config error.", e);
            return UNKNOWN;
        }
    }

    /**
     * The text is cut at every "Memory Device" heading, and each chunk becomes at most one JSON
     * object, so the result is a JSON array with one entry per populated slot, possibly "[]".
     */
    private static String analyzeMemoryStick(String memoryInfo) {
        JSONArray contents = JSONUtil.createArray();
        List<String> memoryDevices = StrUtil.split(memoryInfo, "Memory Device");
        // 解析内存条信息
        for (String memoryDevice : memoryDevices) {
            Optional<JSONObject> info = buildMemoryInfo(memoryDevice);
            info.ifPresent(contents::add);
        }
        return contents.toString();
    }

    private static Optional<JSONObject> buildMemoryInfo(String memoryDevice) {
        // Chunks without any "Size" text are skipped, such as text before the first heading.
        if (!StrUtil.contains(memoryDevice, "Size")) {
            return Optional.empty();
        }
        // Lines are split on the platform separator and trimmed, so a line's leading indentation
        // does not prevent the startWith matches below.
        List<String> infos = StrUtil.splitTrim(memoryDevice, NEW_LINE);
        // isValidMemory returns true when the slot should be skipped: its first Size line says "No
        // Module Installed", or it has no Size line at all.
        if (isValidMemory(infos)) {
            return Optional.empty();
        }
        JSONObject memoryInfo = JSONUtil.createObj();
        for (String info : infos) {
            // The prefix "Type:" includes the colon so that "Type Detail" lines are not taken;
            // other lines outside this list are ignored.
            if (!StrUtil.startWithAny(info,
                    "Bank Locator", "Locator", "Size",
                    "Speed", "Manufacturer", "Type:")) {
                continue;
            }
            // "Size: 8 GB" yields key "Size" and value "8 GB"; a value containing another colon
            // keeps only the text before it, and a line yielding fewer than two parts is skipped.
            List<String> entry = StrUtil.splitTrim(info, ":");
            if (entry.size() < 2) {
                continue;
            }
            // A repeated key overwrites the earlier value in the same object.
            memoryInfo.set(entry.get(0), entry.get(1));
        }
        return Optional.of(memoryInfo);
    }

    private static boolean isValidMemory(List<String> infos) {
        for (String info : infos) {
            // Only the first line starting with "Size" decides the result; later Size lines are
            // not looked at.
            if (StrUtil.startWith(info, "Size")) {
                return StrUtil.contains(info, "No Module Installed");
            }
        }
        // A device with no Size line is treated as a slot to skip.
        return true;
    }

    private static String getLinuxGpuModel() {
        List<String> infos = CommandExecutionUtil.executeLinuxCommand(LINUX_GPU_CMD);
        StringBuilder gpuModel = new StringBuilder();
        for (String info : infos) {
            // Unlike the structured lshw parser, this keeps the raw trimmed product/vendor/version
            // lines and joins them as plain text, each followed by a comma, so the result is not
            // JSON and is "" when nothing matches.
            if (!StrUtil.containsAny(info, "product:", "vendor:", "version:")) {
                continue;
            }
            gpuModel.append(StrUtil.trim(info)).append(",");
        }
        return gpuModel.toString();
    }

    /**
     * 获取主板SN
     *
     * @return
     */
    public static String getBiosSerialNumber() {
        return ApplicationContext.isWindows() ? getWinBiosSerialNumber() : getLinuxBiosSerialNumber();
    }

    private static String getLinuxBiosSerialNumber() {
        // On Linux the baseboard serial comes from OSHI rather than a command.
        return OshiUtil.getSystem().getBaseboard().getSerialNumber();
    }

    private static String getWinBiosSerialNumber() {
        List<String> biosSerialNumberList = CommandExecutionUtil.executeWinCommand(WMIC_CSPRODUCT_GET_UUID);
        if (CollUtil.isEmpty(biosSerialNumberList)) {
            return null;
        }
        // Trims each line and drops blank lines and the "UUID" header, so the first remaining
        // value is the UUID; null is returned if nothing remains.
        List<String> filteredList = biosSerialNumberList.stream().map(String::trim).filter(s -> !s.isEmpty() && !"UUID".equals(s)).collect(Collectors.toList());
        if (CollUtil.isEmpty(filteredList)) {
            return null;
        }
        return filteredList.get(0);
    }

    /**
     * 获取磁盘SN
     *
     * @return
     */
    public static String getDiskSerialNumber() {
        return ApplicationContext.isWindows() ? getWinDiskSerialNumber() : getLinuxDiskSerialNumber();
    }

    /**
     * 获取磁盘SN
     *
     * @return
     */
    private static String getLinuxDiskSerialNumber() {
        /*
          1.从SMART信息中读取磁盘信息
          2.从Oshi中读取磁盘信息
         */
        Map<String, String> diskInfoFromSmart = ApplicationContext.getDiskSmartInfos();
        // SMART data and OSHI data name disks differently, so the convert map translates each
        // SMART disk name into the matching OSHI key before the two descriptions are combined.
        Map<String, String> oshiInfos = IntegratedOshiUtil.getDiskStaticInfoFromOshi();
        // 构建磁盘名称转换Map
        Map<String, String> nameConvertMap = FacilityAttrInfoBuildUtil.buildDiskNameConvertMap(new ArrayList<>(diskInfoFromSmart.keySet()), new ArrayList<>(oshiInfos.keySet()));
        for (Map.Entry<String, String> smartInfoEntry : diskInfoFromSmart.entrySet()) {
            String smartInfo = smartInfoEntry.getValue();
            String oshiInfo = oshiInfos.get(nameConvertMap.get(smartInfoEntry.getKey()));
            // Returns the first non-null serial in the SMART map's iteration order, so on
            // multi-disk hosts only one disk's serial is reported; an empty SMART map gives null.
            String serialNumber = FacilityAttrInfoBuildUtil.getSerialNumber(smartInfo, oshiInfo);
            if (ObjectUtil.isNotNull(serialNumber)){
                return serialNumber;
            }
        }
        return null;
    }

    private static String getWinDiskSerialNumber() {
        List<String> diskSerialnumberList = CommandExecutionUtil.executeWinCommand(WMIC_DISKDRIVE_GET_SERIALNUMBER);
        if (CollUtil.isEmpty(diskSerialnumberList)) {
            return null;
        }
        log.debug("the diskSerialnumberList: {}", diskSerialnumberList);
        // Same filtering as the UUID query; with several disks, only the first serial listed is
        // returned.
        List<String> filteredList = diskSerialnumberList.stream().map(String::trim).filter(s -> !s.isEmpty() && !"SerialNumber".equals(s)).collect(Collectors.toList());
        if (CollUtil.isEmpty(filteredList)) {
            return null;
        }
        return filteredList.get(0);
    }

    /**
     * 获取GPU型号
     *
     * @return graphicsCardInfos JSONString
     */
    public static String getGpuModel() {
        return ApplicationContext.isWindows() ? getWinGpuModel() : getLinuxGpuModel();
    }

    private static String getWinGpuModel() {
        // OSHI's card list is preferred; wmic is only run, with a 3-second wait, when OSHI reports
        // no cards.
        List<GraphicsCard> graphicsCards = OshiUtil.getHardware().getGraphicsCards();
        if (CollectionUtil.isEmpty(graphicsCards)) {
            List<String> infos = CommandExecutionUtil.executeWinCommandWaitTimeout(VIDEO_CONTROL_INFO_CMD, 3L);
            //显示适配器（GPU）信息
            if (CollectionUtil.isEmpty(infos)) {
                return UNKNOWN;
            }
            // Each wmic line that is not the header and not empty becomes an object with one
            // "name" field, for example "Intel(R) UHD Graphics  " becomes {"name":"Intel(R) UHD
            // Graphics"}.
            return JSONUtil.toJsonStr(infos.stream()
                    .filter(info -> !StrUtil.contains(info, "Description") && StrUtil.isNotEmpty(info))
                    .map(info -> {
                        JSONObject entry = new JSONObject();
                        entry.putOnce("name", StrUtil.trim(info));
                        return entry;
                    }).collect(Collectors.toList()));

        }
        // OSHI GraphicsCard objects are serialised by Hutool's bean-to-JSON conversion, so the
        // fields depend on that conversion rather than on a fixed schema here.
        return JSONUtil.toJsonStr(graphicsCards);
    }

    /**
     * 获取操作系统信息
     *
     * @return osInfo
     */
    public static String getOsInfo() {
        return ApplicationContext.isWindows() ? getWinOsInfo() : getLinuxOsInfo();
    }

    private static String getLinuxOsInfo() {
        try {
            // Combines cached OSHI OS details with a version string; any exception from either
            // source gives "unknown" rather than partial JSON.
            OperatingSystemSpecifications osInfo = OperatingSystemSpecifications.builder().operatingSystemInfo(IntegratedOshiUtil.getLinuxOsWithCache()).operatingSystemVersion(getLinuxOsVersion()).build();
            return JSONUtil.toJsonStr(osInfo);
        } catch (Exception e) {
            log.error("获取操作系统信息报错：", e);
            return UNKNOWN;
        }
    }

    private static String getWinOsInfo(){
        try {
            // The Windows variant differs from Linux only in its cached OSHI source and in taking
            // the build number from "ver".
            OperatingSystemSpecifications osInfo = OperatingSystemSpecifications.builder().operatingSystemInfo(IntegratedOshiUtil.getOsWithCache()).operatingSystemVersion(getWinOsVersion()).build();
            return JSONUtil.toJsonStr(osInfo);
        } catch (Exception e) {
            log.error("获取操作系统信息报错：", e);
            return UNKNOWN;
        }
    }

    private static String getWinOsVersion() {
        List<String> infos = CommandExecutionUtil.executeWinCommandWaitTimeout(VER, 3L);

        // Fewer than two lines means the version line is missing, so "unknown" is returned without
        // parsing.
        if (CollectionUtil.isEmpty(infos) || infos.size() < 2) {
            return UNKNOWN;
        }

        try {
            String line = infos.get(1);
            // "Microsoft Windows [Version 10.0.19045.3930]" splits into four tokens; the fourth,
            // "10.0.19045.3930]", loses its bracket. A line with fewer tokens throws and falls
            // through to "unknown".
            String[] versionParts = line.split("\\s+");
            String buildNumber = versionParts[3].trim().replace("]", "");
            return buildNumber;
        } catch (Exception e) {
            log.error("获取操作系统内部版本号报错：", e);
            return UNKNOWN;
        }
    }

    private static String getLinuxOsVersion() {
        OperatingSystem os = OshiUtil.getOs();
        OperatingSystem.OSVersionInfo versionInfo = os.getVersionInfo();
        // Version "22.04" with code name "jammy" gives "22.04 (jammy)"; a null code name becomes
        // the text "null" inside the parentheses.
        return versionInfo.getVersion() + " (" + versionInfo.getCodeName() + ")";
    }

    /**
     * 获取显卡信息
     *
     * @return
     */
    public static List<GpuSpecifications> getGraphicsCardInfo() {
        return ApplicationContext.isWindows() ? getWinGraphicsCardInfo() : getLinuxGraphicsCardInfo();
    }

    /**
     * 获取显卡信息
     *
     * @return
     */
    public static List<GpuSpecifications> getLinuxGraphicsCardInfo() {
        // jtop is consulted only when lshw produced no card, so lshw results take priority.
        List<GpuSpecifications> graphicsCardsList = new ArrayList<>();
        // 1.尝试使用lshw命令获取显卡信息
        getGraphicsCardInfoFromLshw(graphicsCardsList);
        // 2.临时使用jtop命令获取显卡信息
        if (graphicsCardsList.isEmpty()) {
            CollectFromJTopInfo.getGraphicsCardInfoFromJTop(graphicsCardsList);
        }
        return graphicsCardsList;
    }

    // 获取显卡使用信息
    public static List<GpuRunning> getLinuxGpuRunning() {
        List<GpuRunning> gpuRunningList = new ArrayList<>();
        // The list was just created and is always empty here, so the jtop collector is always
        // called to fill it.
        if (gpuRunningList.isEmpty()){
            CollectFromJTopInfo.getGpuRunningFromJTop(gpuRunningList);
        }
        return gpuRunningList;
    }

    /**
     * Walks the lshw lines in order, remembering the latest product name and bus address. Each
     * "resources" line emits one card using those remembered values, so each device's product and
     * bus lines must come before its resources line.
     */
    private static void getGraphicsCardInfoFromLshw(List<GpuSpecifications> graphicsCardsList) {
        List<String> gpuList = CommandExecutionUtil.executeLinuxSh(LINUX_GPU_CMD);
        String gpuDeviceName = null;
        String gpuDeviceKey = null;
        for (String line : gpuList) {
            if (StrUtil.contains(line, "product")) {
                // Takes the text after the first colon, keeping its leading space; a product text
                // containing another colon is cut there.
                gpuDeviceName = line.split(":")[1];
            }
            if (StrUtil.contains(line, "bus info")) {
                // Splits on colon-plus-space so the colons inside the address survive: "bus info:
                // pci@0000:01:00.0" gives "pci@0000:01:00.0".
                gpuDeviceKey = line.split(": ")[1];
            }
            if (StrUtil.contains(line, "resources")) {
                //memory:de000000-dfffffff memory:c0000000-cfffffff ioport:f0a00000(size=128) ioport:f0a00000(size=128) memory:c0000-dffff iomemory:c0000-dffff memory:c0000-dffff iomemory:c0000-dffff

                String[] split = line.split("ioport")[0].trim().split("(?<!io)memory:");

                // Only the text before the first "ioport" is used, split on "memory:" (not
                // "iomemory:"). Index 0 is the prefix, index 1 the first range (taken as dedicated)
                // and index 2 the second (taken as shared). A missing range counts as 0 MB.
                String[] gpuDedicatedRamMBSplit = split.length > 1 ? split[1].trim().split("-") : new String[] {"0", "0"};

                String[] gpuShareRamMBSplit = split.length > 2 ? split[2].trim().split("-") : new String[] {"0", "0"};

                // The range width is end minus start in bytes, divided by 1024² and rounded
                // half-up; with the sample line, dfffffff−de000000 is 33554431 bytes, which rounds
                // to 32 MB, and cfffffff−c0000000 is 268435455, which rounds to 256 MB.
                int gpuDedicatedRamMB = new BigDecimal(Long.parseLong(gpuDedicatedRamMBSplit[1], 16) - Long.parseLong(gpuDedicatedRamMBSplit[0], 16))
                        .divide(BigDecimal.valueOf(Math.pow(1024, 2)), 0, RoundingMode.HALF_UP).intValue();
                int gpuShareRamMB = new BigDecimal(Long.parseLong(gpuShareRamMBSplit[1], 16) - Long.parseLong(gpuShareRamMBSplit[0], 16))
                        .divide(BigDecimal.valueOf(Math.pow(1024, 2)), 0, RoundingMode.HALF_UP).intValue();
                // The total is the sum of both ranges, 288 MB in the sample; a line with no memory
                // ranges yields 0 for all three.
                int gpuVideoRamMB = gpuDedicatedRamMB + gpuShareRamMB;
                // lshw does not provide driver details in this parse, so the driver fields are
                // empty strings rather than null.
                GpuSpecifications build = GpuSpecifications.builder()
                        .gpuDeviceName(gpuDeviceName)
                        .gpuDriverDescription(EMPTY_STRING)
                        .gpuDeviceKey(gpuDeviceKey)
                        .gpuDriverProviderName(EMPTY_STRING)
                        .gpuDriverVersion(EMPTY_STRING)
                        .gpuShareRamMB(gpuShareRamMB)
                        .gpuVideoRamMB(gpuVideoRamMB)
                        .gpuDedicatedRamMB(gpuDedicatedRamMB).build();
                graphicsCardsList.add(build);

            }
        }
        log.debug("getGraphicsCardInfoFromLshw: {}", graphicsCardsList);
    }

    public static List<GpuSpecifications> getWinGraphicsCardInfo() {
        List<GpuSpecifications> graphicsCardsList = new ArrayList<>();
        // XMl文件路径
        String xmlFilePath = ApplicationContext.getAppPath() + File.separator + "graphicsInfo-.xml";
        File xmlFile = FileUtil.file(xmlFilePath);
        int timeoutSeconds = 15;

        try {
            // 执行dxdiag命令，将信息导出到XML文件
            CommandExecutionUtil.executeWinCommandWaitTimeout(WIN_DXDIAG_OUT_XML + "\"" + xmlFilePath + "\"", timeoutSeconds);

            if (!xmlFile.exists()) {
                Thread.sleep(timeoutSeconds * 1000);
            }
        } catch (Exception e) {
            log.error("执行命令 [{}] 出错 {}", WIN_DXDIAG_OUT_XML + xmlFilePath, e.getMessage());
        }

        // If no report file exists, an empty list is returned.
        if (xmlFile.exists()) {
            Document docResult = XmlUtil.readXML(xmlFilePath);
            // 遍历xml文件，获取到显卡信息
            Node graphicsCards = XmlUtil.getNodeByXPath("//DxDiag/DisplayDevices", docResult);
            // 获取DisplayDevices下所有子节点
            NodeList childNodes = graphicsCards.getChildNodes();
            for (int i = 0; i < childNodes.getLength(); i++) {
                Node node = childNodes.item(i);
                buildGraphicsCardsList(graphicsCardsList, node);
            }

            log.info("dxdiag 解析显卡 信息:{} ", graphicsCardsList);

            // 非调试模式下使用完以后删除文件
            if (!log.isDebugEnabled()) {
                xmlFile.delete();
            }
            return graphicsCardsList;
        }
        return graphicsCardsList;
    }

    public static void buildGraphicsCardsList(List<GpuSpecifications> graphicsCardsList, Node node) {
        // Converts the display-device node's child elements into a map keyed by element name, for
        // example CardName, ChipType and DedicatedMemory.
        Map<String, Object> displayDevice = XmlUtil.xmlToMap(node);
        // dxdiag信息内包含了虚拟驱动，需要排除掉虚拟驱动的信息
        String cardName = (String) displayDevice.get("CardName");
        String chipType = (String) displayDevice.get("ChipType");
        log.debug("获取到的 显示设备信息: {}，chipType：{}", cardName, chipType);
        // A missing or "Unknown" chip type marks a device without real hardware, which is skipped.
        if (chipType == null || "Unknown".equals(chipType)) {
            return;
        }
        // dxdiag has no separate driver description here, so the card name fills both the name and
        // the description.
        GpuSpecifications build = GpuSpecifications.builder()
                // 显卡设备型号
                .gpuDeviceName(cardName)
                .gpuDriverDescription(cardName)
                .gpuDeviceKey((String) displayDevice.get("DeviceKey"))
                .gpuDriverProviderName((String) displayDevice.get("Manufacturer"))
                .gpuDriverVersion((String) displayDevice.get("DriverVersion"))
                .gpuShareRamMB(parseGpuMemory(displayDevice, "SharedMemory"))
                .gpuVideoRamMB(parseGpuMemory(displayDevice, "DisplayMemory"))
                .gpuDedicatedRamMB(parseGpuMemory(displayDevice, "DedicatedMemory"))
                .build();
        graphicsCardsList.add(build);
    }

    private static int parseGpuMemory(Map<String, Object> displayDevice, String memoryType) {
        try {
            // Strips "MB" and whitespace, so "4096 MB" gives 4096; a value that does not parse as
            // an int is logged and gives 0.
            return Integer.parseInt(StrUtil.toString(displayDevice.get(memoryType)).replace("MB", "").trim());
        } catch (NumberFormatException e) {
            log.error("parse gpu memory  error, memoryType: {}, value: {}", memoryType, displayDevice.get(memoryType));
        }
        return 0;
    }

    /**
     * 获取主板配置信息
     *
     * @return
     */
    public static String getBiosSpecificationsInfo() {
        return ApplicationContext.isWindows() ? getWinBiosSpecificationsInfo() : getLinuxBiosSpecificationsInfo();
    }

    private static String getLinuxBiosSpecificationsInfo() {
        try {
            // Linux board info has no driver part; the BIOS comes from OSHI's cached firmware data
            // rather than a command.
            BoardSpecifications boardSpecifications = BoardSpecifications.builder()
                    .boardType(IntegratedOshiUtil.getBaseboardWithCache())
                    .boardVersion(IntegratedOshiUtil.getBiosWithCache())
                    .build();
            return JSONUtil.toJsonStr(boardSpecifications);
        } catch (Exception e) {
            log.error("获取主板配置信息报错：", e);
            return UNKNOWN;
        }
    }

    private static String getWinBiosSpecificationsInfo() {
        try {
            // On Windows the BIOS version comes from systeminfo and the driver info from wmic; a
            // null driver result leaves that field empty.
            BoardSpecifications boardSpecifications = BoardSpecifications.builder()
                    .boardType(IntegratedOshiUtil.getBaseboardWithCache())
                    .boardVersion(getBiosVersion())
                    .boardDriverInfo(getBoardDriverVersion())
                    .build();
            return JSONUtil.toJsonStr(boardSpecifications);
        } catch (Exception e) {
            log.error("获取主板配置信息报错：", e);
            return UNKNOWN;
        }
    }

    public static String getBiosVersion() {
        return ApplicationContext.isWindows() ? getWinBiosVersion() : getLinuxBiosVersion();
    }

    private static String getWinBiosVersion() {
        try {
            List<String> infos = CommandExecutionUtil.executeWinCommandWaitTimeout(SYSTEMINFO, 3L);
            // 过滤出包含 "BIOS 版本" 的字符串，只有第一个元素。
            Optional<String> optional = infos.stream().filter(s -> StrUtil.containsAnyIgnoreCase(s, "BIOS 版本", "BIOS Version")).findFirst();
            if (!optional.isPresent()) {
                return UNKNOWN;
            }
            String biosLine = optional.get();
            // Keeps the text between the first and second colon, so "BIOS Version:   ABC 1.07"
            // gives "ABC 1.07"; a version containing a colon is cut there.
            String[] parts = biosLine.split(":");
            return parts[1].trim();
        } catch (Exception e) {
            log.error("获取主板BIOS版本报错：", e);
            return UNKNOWN;
        }
    }

    private static String getLinuxBiosVersion() {
        // Linux 暂不获取BIOS版本信息
        return UNKNOWN;
    }

    public static BoardDriverInfo getBoardDriverVersion() {
        return ApplicationContext.isWindows() ? getWinBoardDriverVersion() : getLinuxBoardDriverVersion();
    }

    private static BoardDriverInfo getWinBoardDriverVersion() {
        // 获取主板驱动信息  中根据信息去获取具体的主板信息。
        try {
            List<String> infos = CommandExecutionUtil.executeWinCommandWaitTimeout(BOARD_DRIVER_VERSION, 3L);
            // 获取第三行信息
            String originalString = infos.get(2);

            // Columns are separated by two or more spaces, so single spaces inside a description
            // or provider name stay intact.
            String[] parts = originalString.split("\\s{2,}");

            if (parts.length < 3) {
                return null;
            }
            BoardDriverInfo boardDriverInfo = BoardDriverInfo.builder()
                    .boardDriverVersion(parts[2])
                    .boardDriverDesc(parts[0])
                    .boardDriverProvider(parts[1])
                    .build();
            return boardDriverInfo;
        } catch (Exception e) {
            log.error("获取主板驱动版本信息报错：", e);
            return null;
        }
    }

    private static BoardDriverInfo getLinuxBoardDriverVersion() {
        // Linux 暂不获取主板驱动信息
        return null;
    }

    /**
     * 获取CPU信息
     *
     * @return
     */
    public static String getCpuInfo() {
        // On Linux, Jetson boards are read through jtop, and other hosts use /proc/cpuinfo.
        return ApplicationContext.isWindows() ? getWinCpuInfo() :
                CollectFromJTopInfo.isJetson() ? CollectFromJTopInfo.getJetsonCpuInfo() : getLinuxCpuInfo();
    }

    private static String getWinCpuInfo() {

        try {
            List<String> infos = CommandExecutionUtil.executeWinCommandWaitTimeout(CPU_INFO, 3L);
            // Drops blank lines and the header row by matching its column names
            // case-insensitively.
            List<String> cpuInfos = infos.stream().filter(s -> StrUtil.isNotEmpty(s) && !StrUtil.containsAnyIgnoreCase(s, "MaxClockSpeed", "DeviceID", "name")).collect(Collectors.toList());
            log.info("cpuInfos: {}", cpuInfos);

            List<DriverInfo> cpuDriverInfos = IntegratedOshiUtil.getDriverInfo("PROCESSOR");
            log.debug("cpuDriverInfos: {}", cpuDriverInfos);
            List<CpuSpecifications> cpuSpecificationsList = new ArrayList<>();

            for (String cpuInfo : cpuInfos) {
                // A row "CPU0  3600  Some CPU" splits into id, clock in MHz and name.
                String[] parts = cpuInfo.split("\\s{2,}");
                String cpuName = StrUtil.trim(parts[2]);

                // A CPU is reported only if a PROCESSOR driver has the same trimmed friendly name;
                // rows without a match are dropped, which can leave "[]".
                Optional<DriverInfo> driverInfoOptional = cpuDriverInfos.stream().filter(driver -> StrUtil.equals(StrUtil.trim(driver.getFriendlyName()), cpuName)).findFirst();
                if (driverInfoOptional.isPresent()) {
                    DriverInfo cpuDriverInfo = driverInfoOptional.get();
                    CpuSpecifications cpuSpecifications = CpuSpecifications.builder()
                            .cpuId(parts[0])
                            .cpuName(cpuDriverInfo.getFriendlyName())
                            .cpuBaseSpeed(new BigDecimal(Long.parseLong(parts[1]))
                                    .divide(new BigDecimal(1000), 2, RoundingMode.HALF_UP)
                                    .doubleValue())
                            .cpuDriver(CpuDriver.builder()
                                    .cpuDriverVersion(cpuDriverInfo.getDriverVersion())
                                    .cpuDriverDesc(cpuDriverInfo.getDeviceName())
                                    .cpuDriverProvider(cpuDriverInfo.getDriverProviderName())
                                    .build())
                            .build();
                    cpuSpecificationsList.add(cpuSpecifications);
                }
            }
            // An exception anywhere, including a row with fewer than three columns, gives
            // "unknown" instead of the partial list.
            return JSONUtil.toJsonStr(cpuSpecificationsList);
        } catch (Exception e) {
            log.error("获取CPU信息报错：", e);
        }
        return UNKNOWN;
    }

    private static String getLinuxCpuInfo() {
        try {
            List<String> list = CommandExecutionUtil.executeLinuxSh("cat /proc/cpuinfo");

            List<String> cpuInfos = list.stream()
                    .filter(s -> Objects.nonNull(s) && !s.isEmpty() && StrUtil.containsIgnoreCase(s, "model name"))
                    .map(s -> s.split(":")[1].trim())
                    .collect(Collectors.toList());
            int i = 0;
            List<CpuSpecifications> cpuSpecificationsList = new ArrayList<>();
            for (String cpuInfo : cpuInfos) {
                // /proc/cpuinfo has one "model name" per logical processor, so ids run CPU0, CPU1…
                // per thread. The speed is the text after "@": "Some CPU @ 3.20GHz" gives 3.2. A
                // name without "@" (e.g. "AMD EPYC") gives 0.
                double cpuBaseSpeed = cpuInfo.contains("@") ? extractCpuBaseSpeed(cpuInfo.split("@")[1]) : 0;
                CpuSpecifications cpuSpecifications = CpuSpecifications.builder()
                        .cpuId("CPU" + i)
                        .cpuName(cpuInfo)
                        .cpuBaseSpeed(cpuBaseSpeed)
                        .cpuDriver(null)
                        .build();
                cpuSpecificationsList.add(cpuSpecifications);
                i++;
            }
            // No driver info is available from /proc/cpuinfo, so cpuDriver stays null for every
            // entry.
            return JSONUtil.toJsonStr(cpuSpecificationsList);
        } catch (Exception e) {
            log.error("获取CPU信息报错：", e);
        }
        return UNKNOWN;
    }

    public static String getNetworkInfo() {
        return ApplicationContext.isWindows() ? getWinNetworkInfo() : getLinuxNetworkInfo();
    }

    public static String getWinNetworkInfo() {
        try {
            // An empty physical-interface list gives null, unlike the "unknown" returned on
            // exceptions.
            List<NetworkIF> networkIFs = IntegratedOshiUtil.getPhysicalNetwork();
            if (CollUtil.isEmpty(networkIFs)) {
                log.error("获取的物理网卡数量为0");
                return null;
            }
            // The default gateway is read once for the host and reported the same for every
            // interface.
            NetworkParams networkParams = OshiUtil.getOs().getNetworkParams();
            log.debug("networkParams: {}", networkParams);
            log.debug("networkIFs: {}", networkIFs);
            List<NetworkRunning> networkRunningList = new ArrayList<>();
            int i = 0;
            // Each interface costs about two seconds, because receive and send rates are sampled
            // one after the other with a one-second sleep each, and each also runs ipconfig and
            // netsh once.
            for (NetworkIF net : networkIFs) {
                NetworkRunning networkRunning = NetworkRunning.builder()
                        .networkName(StrBuilder.create(FacilityAttributes.NETWORK.getItemName(), StrUtil.toString(i)).toString())
                        .networkSpeed((int) (net.getSpeed() / 1000000))
                        .networkDhcpEnabled(getWinIpDhcpIsEnabled(net))
                        .networkIpv4Address(extractIpAddress(Arrays.toString(net.getIPv4addr())))
                        // 子网掩码
                        .networkSubnetMask(convertToDecimal(extractSubnetMaskLength(Arrays.toString(net.getSubnetMasks()))))
                        .networkGateway(networkParams.getIpv4DefaultGateway())
                        .networkRealTimeRateRecv(getBytesRecvOrSend(net, true))
                        .networkRealTimeRateSend(getBytesRecvOrSend(net, false))
                        .networkLinkStatus(StrUtil.contains(net.getIfOperStatus().toString(), "UP") ? "已连接" : "已断开")
                        .networkWifiSignal(getWinNetworkWifiSignal(net))
                        .networkMobileSignal(getWinNetworkMobileSignal(net))
                        .build();
                networkRunningList.add(networkRunning);
                i++;
            }
            return JSONUtil.toJsonStr(networkRunningList);
        } catch (Exception e) {
            log.error("获取网卡信息报错：", e);
        }
        return UNKNOWN;
    }

    private static String getLinuxNetworkInfo() {
        try {
            // Interfaces come pre-parsed from "ip addr show"; none at all gives null.
            List<NetworkCommandPack> networkCommandPacksIpAddr = IntegratedOshiUtil.getIpAddrShowNetworkLinux();
            if (CollUtil.isEmpty(networkCommandPacksIpAddr)) {
                log.error("获取的物理网卡数量为0");
                return null;
            }
            List<NetworkRunning> networkRunningList = new ArrayList<>();
            int i = 0;
            for (NetworkCommandPack net : networkCommandPacksIpAddr) {
                NetworkRunning networkRunning = NetworkRunning.builder()
                        .networkName(StrBuilder.create(FacilityAttributes.NETWORK.getItemName(), StrUtil.toString(i)).toString())
                        .networkSpeed(getNetworkSpeed(net))
                        .networkDhcpEnabled(net.getNetworkDhcpEnabled())
                        .networkIpv4Address(net.getNetworkIpv4Address())
                        .networkSubnetMask(ObjectUtil.isNull(net.getNetworkSubnetMask()) ? net.getNetworkSubnetMask() : convertToDecimal(Integer.parseInt(net.getNetworkSubnetMask())))
                        .networkGateway(net.getNetworkGateway())
                        .networkRealTimeRateRecv(getBytesRecvOrSend(net, true))
                        .networkRealTimeRateSend(getBytesRecvOrSend(net, false))
                        .networkLinkStatus(net.getNetworkLinkStatus())
                        .networkWifiSignal(getLinuxNetworkWifiSignal(net))
                        .networkMobileSignal(getLinuxNetworkMobileSignal(net))
                        .build();
                networkRunningList.add(networkRunning);
                i++;
            }
            log.info("getLinuxNetworkInfo: {}", networkRunningList);
            return JSONUtil.toJsonStr(networkRunningList);
        } catch (Exception e) {
            log.error("获取网卡信息报错：", e);
        }
        return UNKNOWN;
    }

    /**
     * Takes one counter reading, sleeps one second, then looks the interface up again by MAC and
     * reads the same counter; if the interface has vanished, the new value is 0 and calculateRate
     * returns 0.
     */
    private static Double getBytesRecvOrSend(NetworkIF net, boolean recv) {
        // The counters are refreshed before the first reading.
        net.updateAttributes();
        long networkRealTimeRateOld = recv ? net.getBytesRecv() : net.getBytesSent();
        long currentTimeMillisOld = System.currentTimeMillis();
        try {
            Thread.sleep(1 * 1000);
        } catch (InterruptedException e) {
            // An interrupt during the sleep is rethrown unchecked, which getWinNetworkInfo
            // catches, so it returns "unknown".
            throw new RuntimeException(e);
        }

        List<NetworkIF> networkIFs = IntegratedOshiUtil.getPhysicalNetwork();
        NetworkIF netNew = networkIFs.stream().filter(networkIF -> StrUtil.equalsIgnoreCase(networkIF.getMacaddr(), net.getMacaddr())).findFirst().orElse(null);
        long networkRealTimeRateNew;
        if (ObjectUtil.isNull(netNew)) {
            networkRealTimeRateNew = 0;
        } else {
            networkRealTimeRateNew = recv ? netNew.getBytesRecv() : netNew.getBytesSent();
        }
        long currentTimeMillisNew = System.currentTimeMillis();
        return calculateRate(networkRealTimeRateOld, networkRealTimeRateNew, currentTimeMillisOld, currentTimeMillisNew);
    }

    private static Double getBytesRecvOrSend(NetworkCommandPack net, boolean recv) {
        List<String> listOld = CommandExecutionUtil.executeLinuxCommandWaitTimeout(IFCONFIG + net.getLogicalName(), 2L);
        if (CollUtil.isEmpty(listOld)) {
            return 0.0D;
        }
        // From a line like "RX packets 120  bytes 567890 (567.8 KB)", the text after "bytes" is
        // trimmed and cut at the first space, giving 567890; a missing RX or TX line throws, and
        // the caller turns that into "unknown".
        long bytesRecvOld = Long.parseLong(listOld.stream().filter(s -> s.contains("RX packets")).findFirst().get().split("bytes")[1].trim().split(" ", 2)[0].trim());
        long bytesSentOld = Long.parseLong(listOld.stream().filter(s -> s.contains("TX packets")).findFirst().get().split("bytes")[1].trim().split(" ", 2)[0].trim());
        // Both counters are parsed on every call even though only the one selected by recv is
        // used.
        long networkRealTimeRateOld = recv ? bytesRecvOld : bytesSentOld;
        long currentTimeMillisOld = System.currentTimeMillis();
        try {
            Thread.sleep(1 * 1000);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        List<String> listNew = CommandExecutionUtil.executeLinuxCommandWaitTimeout(IFCONFIG + net.getLogicalName(), 2L);
        // Empty ifconfig output on either sample gives a rate of 0.0 rather than an error.
        if (CollUtil.isEmpty(listNew)) {
            return 0.0D;
        }
        long bytesRecvNew = Long.parseLong(listNew.stream().filter(s -> s.contains("RX packets")).findFirst().get().split("bytes")[1].trim().split(" ", 2)[0].trim());
        long bytesSentNew = Long.parseLong(listNew.stream().filter(s -> s.contains("TX packets")).findFirst().get().split("bytes")[1].trim().split(" ", 2)[0].trim());
        long networkRealTimeRateNew = recv ? bytesRecvNew : bytesSentNew;
        long currentTimeMillisNew = System.currentTimeMillis();
        return calculateRate(networkRealTimeRateOld, networkRealTimeRateNew, currentTimeMillisOld, currentTimeMillisNew);
    }

    private static Double calculateRate(long oldRate, long newRate, long currentTimeMillisOld, long currentTimeMillisNew) {
        log.debug("oldRate:{},newRate:{},upsertTime:{},localTime:{}", oldRate, newRate, currentTimeMillisOld, currentTimeMillisNew);
        // A zero counter on either side means no reading, so the rate is reported as 0.0.
        if (oldRate == 0 || newRate == 0) {
            return 0.0D;
        }
        long elapsedTime = currentTimeMillisNew - currentTimeMillisOld;
        // The byte difference times 8 is divided by 1000 and then by the elapsed seconds, each
        // rounded to two decimals; 125000 bytes over 1000 ms give 1000000 → 1000.00 → 1000.00 per
        // second. A counter that drops between readings gives a negative rate.
        double kiloBytes = (newRate - oldRate) * 8.0;
        double seconds = (double) elapsedTime / 1000;
        return BigDecimal.valueOf(kiloBytes).divide(BigDecimal.valueOf(1000), 2, RoundingMode.HALF_UP).divide(BigDecimal.valueOf(seconds), 2, RoundingMode.HALF_UP).doubleValue();
    }

    private static String getWinIpDhcpIsEnabled(NetworkIF net) {
        // 获取 ipconfig/all 内容，并解析物理地址和DHCP状态
        Map<String, String> resultMap = getIpDhcpIsEnabledMap();

        // 根据物理地址匹配网卡的DHCP状态
        for (String key : resultMap.keySet()) {
            if (StrUtil.equalsIgnoreCase(key, net.getMacaddr())) {
                // The MAC comparison ignores case, so OSHI's "00:1a:2b:3c:4d:5e" matches
                // ipconfig's converted "00:1A:2B:3C:4D:5E"; Yes or 是 gives "DHCP", any other value
                // gives "手动", and no match gives "unknown".
                return StrUtil.equalsAnyIgnoreCase(resultMap.get(key), "是", "Yes") ? "DHCP" : "手动";
            }
        }
        return UNKNOWN;
    }

    private static String getLinuxIpDhcpIsEnabled(NetworkIF net) {
        List<String> list = CommandExecutionUtil.executeLinuxSh(IP_ADDR_SHOW);
        // Finds the first "ip addr show" line containing this interface's IPv4 text; "dynamic" in
        // that line marks a DHCP lease.
        Optional<String> optional = list.stream().filter(s -> StrUtil.isNotEmpty(s) && StrUtil.containsIgnoreCase(s, extractIpAddress(Arrays.toString(net.getIPv4addr())))).findFirst();
        if (optional.isPresent()) {
            String line = optional.get();
            if (StrUtil.contains(line, "dynamic")) {
                return "DHCP";
            } else {
                return "手动";
            }
        }
        return UNKNOWN;
    }

    // 使用正则表达式从字符串中提取IP地址
    private static String extractIpAddress(String ipAddressString) {
        // 定义正则表达式模式，匹配中括号内的内容
        Pattern pattern = Pattern.compile("^\\[(.*)\\]$");
        // 创建匹配器
        Matcher matcher = pattern.matcher(ipAddressString);
        // 查找匹配
        if (matcher.find()) {
            // 提取匹配的字符串
            return matcher.group(1);
        }
        // Arrays.toString of a null array yields "null", which has no brackets and so gives null
        // here.
        return null; // 如果没有匹配到IP，返回null
    }


    private static Map<String, String> getIpDhcpIsEnabledMap() {
        // 首先执行 ipconfig/all 命令，解析出其中所有的 DHCP 已启用 和 物理地址
        List<String> executed = ApplicationContext.isWindows() ?  CommandExecutionUtil.executeWinCommandWaitTimeout("ipconfig /all", 3L) : Collections.emptyList();
        // Keeps only physical-address and DHCP lines in English or Chinese and reduces each to its
        // value, in output order.
        List<String> list = executed.stream().filter(s -> StrUtil.containsAnyIgnoreCase(s, "DHCP Enabled","DHCP 已启用", "Physical Address","物理地址")).map(CommandLineCaptureUtils::extractValue).collect(Collectors.toList());
        // 在list每两个里面进行分割，取值，凑成Map
        Map<String, String> resultMap = IntStream.range(0, list.size() - 1)
                .filter(i -> i % 2 == 0)
                .boxed()
                .collect(Collectors.toMap(
                        i -> list.get(i), // Physical Address
                        i -> list.get(i + 1), // DHCP Enabled
                        (v1, v2) -> v1, // 如果有重复的 Key，保留第一个
                        LinkedHashMap::new
                ));
        return resultMap;
    }

    public static String extractValue(String input) {
        if (input.contains("Physical Address") || input.contains("物理地址")) {
            // Physical addresses use hyphens, so splitting on colon leaves the whole value;
            // "00-1A-2B-3C-4D-5E" becomes "00:1A:2B:3C:4D:5E" to match OSHI's format.
            String[] parts = input.split(":");
            if (parts.length > 1) {
                return parts[1].trim().replace("-", ":");
            }
        } else if (input.contains("DHCP 已启用") || input.contains("DHCP Enabled")) {
            String[] parts = input.split(":");
            if (parts.length > 1) {
                return parts[1].trim();
            }
        }
        // Null is returned for lines with neither label or with nothing after the colon.
        return null;
    }

    public static String convertToDecimal(int subnetMaskLength) {
        StringBuilder binarySubnetMask = new StringBuilder();
        // Builds the 32-bit mask as text: prefix 20 gives twenty 1s followed by twelve 0s.
        for (int i = 0; i < 32; i++) {
            if (i < subnetMaskLength) {
                binarySubnetMask.append("1");
            } else {
                binarySubnetMask.append("0");
            }
        }

        // 分割为四部分
        String[] parts = new String[4];
        for (int i = 0; i < 4; i++) {
            parts[i] = binarySubnetMask.substring(i * 8, (i + 1) * 8);
        }

        // 转换为十进制
        StringBuilder decimalSubnetMask = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            int decimal = Integer.parseInt(parts[i], 2);
            decimalSubnetMask.append(decimal);
            if (i < 3) {
                decimalSubnetMask.append(".");
            }
        }

        return decimalSubnetMask.toString();
    }

    public static int extractSubnetMaskLength(String input) {
        // Matches only a number directly inside brackets, so "[24]" gives 24, while "[24, 64]" and
        // "[]" give -1.
        Pattern pattern = Pattern.compile("\\[(\\d+)\\]");
        Matcher matcher = pattern.matcher(input);
        if (matcher.find()) {
            return Integer.parseInt(matcher.group(1));
        }
        return -1;
    }

    public static double extractCpuBaseSpeed(String str) {
        // Takes the first decimal number: " 3.20GHz" gives 3.2, while a whole number like "3GHz"
        // has no decimal point and gives 0.0.
        Pattern pattern = Pattern.compile("(\\d+\\.\\d+)");
        Matcher matcher = pattern.matcher(str);
        if (matcher.find()) {
            return new BigDecimal(matcher.group()).setScale(2, RoundingMode.HALF_UP).doubleValue();
        }
        return 0.0;
    }

    private static Integer getNetworkSpeed(NetworkCommandPack net) {
        // The grep runs in the command string, and the Speed line is also filtered here.
        List<String> list = CommandExecutionUtil.executeLinuxCommandWaitTimeout("ethtool " + net.getLogicalName() + " | grep \"Speed\"", 2L);
        if (CollUtil.isEmpty(list)) {
            return 0;
        }
        String speed = list.stream().filter(s -> s.contains("Speed")).findFirst().orElse(EMPTY_STRING).trim();
        // "Speed: 1000Mb/s" gives 1000; "Speed: Unknown!" has no digits and gives 0.
        Integer speedValue = getStringToInteger(speed);
        if (speedValue != null) {
            return speedValue;
        }
        return 0;
    }

    private static Integer getStringToInteger(String speed) {
        Pattern pattern = Pattern.compile("(\\d+)");
        Matcher matcher = pattern.matcher(speed);
        if (matcher.find()) {
            return Integer.valueOf(matcher.group(1));
        }
        return null;
    }

    public static String getWinNetworkWifiSignal(NetworkIF net) {
        // netsh is run on every call, once per interface checked by getWinNetworkInfo.
        List<String> list = CommandExecutionUtil.executeWinCommandWaitTimeout(NETSH_WLAN_SHOW_INTERFACES, 2L);
        if (CollUtil.isEmpty(list)) {
            return EMPTY_STRING;
        }

        // 按“名称/Name”行将 netsh 输出拆分为每个无线接口的信息块
        List<List<String>> wifiList = IntegratedOshiUtil.splitList(list.stream().filter(s -> !StrUtil.containsAnyIgnoreCase(s, "系统上有", "interfaces on the system") && StrUtil.isNotBlank(s)).collect(Collectors.toList()), "\\s*(名称|Name)\\s*:\\s*");
        for (int i = 0; i < wifiList.size(); i++) {
            List<String> wifi = wifiList.get(i);
            // A block belongs to this interface when any of its lines contains the MAC, ignoring
            // case.
            if (wifi.stream().anyMatch(s -> StrUtil.containsAnyIgnoreCase(s, net.getMacaddr()))) {
                String signalLine = wifi.stream().filter(s -> StrUtil.containsAnyIgnoreCase(s, "信号", "Signal")).findFirst().orElse(EMPTY_STRING);
                String ssidLine = wifi.stream().filter(s -> StrUtil.containsAnyIgnoreCase(s, "SSID")).findFirst().orElse(EMPTY_STRING);
                if (StrUtil.isAllNotBlank(signalLine, ssidLine)) {
                    // Each value is the text between the first and second colon, giving a result
                    // like "HomeNet:87%"; a block lacking either line, or with a blank value,
                    // gives "".
                    String wifiSignal = signalLine.split(":")[1].trim();
                    String wifiSsid = ssidLine.split(":")[1].trim();
                    return StrUtil.isAllNotBlank(wifiSignal, wifiSsid) ? (wifiSsid + ":" + wifiSignal) : EMPTY_STRING;
                }
            }
        }
        return EMPTY_STRING;
    }

    public static boolean isWireLessNet(String macAddr) {
        // Uses the same netsh block split as getWinNetworkWifiSignal; true when any block mentions
        // the MAC, false when netsh returns nothing.
        List<String> list = CommandExecutionUtil.executeWinCommandWaitTimeout(NETSH_WLAN_SHOW_INTERFACES, 2L);
        if (!CollUtil.isEmpty(list)) {
            List<List<String>> wifiList = IntegratedOshiUtil.splitList(list.stream().filter(s -> !StrUtil.containsAnyIgnoreCase(s, "系统上有", "interfaces on the system") && StrUtil.isNotBlank(s)).collect(Collectors.toList()), "\\s*(名称|Name)\\s*:\\s*");
            if (wifiList.stream().anyMatch(sub -> sub.stream().anyMatch(s -> StrUtil.containsAnyIgnoreCase(s, macAddr)))) {
                return true;
            }
        }
        return false;
    }

    private static String getWinNetworkMobileSignal(NetworkIF net) {
        // Windows mobile signal is not collected, so this is always "".
        return EMPTY_STRING;
    }


    private static String getLinuxNetworkWifiSignal(NetworkCommandPack net) {
        List<String> list = CommandExecutionUtil.executeLinuxCommandWaitTimeout(NMCLI_SIGNAL_DEV_WIFI, 2L);
        if (CollUtil.isEmpty(list)) {
            return EMPTY_STRING;
        }
        log.info("get wifilist:{}", list);
        Optional<String> signal = list.stream()
                .filter(s -> StrUtil.containsIgnoreCase(s, net.getLogicalName()))
                .map(s -> {
                    String[] parts = s.split("=");
                    return parts.length > 1 ? parts[1] : EMPTY_STRING;
                }).findFirst();
        log.info("networkIf 匹配到WiFi:{}", signal);
        return signal.isPresent() ? signal.get() : EMPTY_STRING;
    }

    /**
     * Compared against the whole mmcli -L output, so it matches only when that output is exactly
     * this single line.
     */
    private static List<String> noModemsFound = new ArrayList<String>() {
        {
            add("No modems were found");
        }
    };

    private static String getLinuxNetworkMobileSignal(NetworkCommandPack net) {
        // No mmcli output means no modem information, so the result is "".
        List<String> modemList = CommandExecutionUtil.executeLinuxCommandWaitTimeout(MMCLI_L, 2L);
        if (CollUtil.isEmpty(modemList)) {
            return EMPTY_STRING;
        }
        // mmcli -L 每行形如 /org/freedesktop/ModemManager1/Modem/0 [厂商] 型号，无调制解调器时为 "No modems were found"
        for (String modem : modemList) {
            //  `--\t/org/freedesktop/ModemManager1/Modem/0 [Quectel] RM500Q-GL]

            String[] modemSplit = modem.trim().split("\\s+");
            if (modemSplit.length == 0) {
                return EMPTY_STRING;
            }
            // The first token's path "/org/freedesktop/ModemManager1/Modem/0" splits on "/" and
            // its last segment "0" is the modem index.
            String[] split = modemSplit[0].split("/");

            if (split.length == 0) {
                return EMPTY_STRING;
            }

            String num = split[split.length - 1];

            // When no modem exists, the index is "No" from the message line; the command still
            // runs, and the check after it returns "".
            List<String> mobileInfoList = CommandExecutionUtil.executeLinuxCommandWaitTimeout(MMCLI_M + num, 2L);
            if (CollUtil.isEmpty(mobileInfoList) || noModemsFound.equals(modemList)) {
                // Empty detail output for any modem ends the search at once, so later modems are
                // not tried.
                return EMPTY_STRING;
            }
            // The modem is matched to this interface when its detail output mentions the
            // interface's logical name anywhere.
            if (mobileInfoList.stream().anyMatch(s -> StrUtil.containsAnyIgnoreCase(s, net.getLogicalName()))){
                StringBuffer mobileInfo = new StringBuffer(net.getLogicalName());

                Optional<String> operatorSignalQuality = Optional.empty();

                // 从 mmcli -m 输出中提取运营商名称和信号质量
                List<String> collect = mobileInfoList.stream()
                        .filter(s-> StrUtil.containsAnyIgnoreCase(s,"operator name","signal quality"))
                        .map(s->{
                            // "operator name: OpA" becomes "OpA"; a line without a value becomes
                            // "".
                            if(StrUtil.containsIgnoreCase(s,"operator name")){
                                String[] manufacturerSplit = s.split(":");
                                s = manufacturerSplit.length > 1 ? manufacturerSplit[1] : "";
                            }

                            if(StrUtil.containsIgnoreCase(s,"signal quality")){
                                String[] signalQualitySplit = s.split(":");
                                // "signal quality: 75% (recent)" becomes "75%", keeping only the
                                // first word after the colon.
                                s = signalQualitySplit.length > 1 ? signalQualitySplit[1].trim().split("\\s+")[0] : "";
                            }
                            return s.trim();
                        })
                        .collect(Collectors.toList());

                if (collect.size() == 1){
                    // A single value is prefixed with "+", for example "+75%", because an empty
                    // first element is joined in.
                    operatorSignalQuality= Optional.of(StrJoiner.of("+").append(EMPTY_STRING).append(collect).toString());
                } else if (collect.size() == 2){
                    // Two values are joined in reverse of their output order: [75%, OpA] becomes
                    // "OpA+75%".
                    operatorSignalQuality= Optional.of(StrJoiner.of("+").append(CollUtil.reverse(collect)).toString());
                }

                mobileInfo.append(":");
                // No values, or more than two, fall back to "+0%", so the result looks like
                // "wwan0:+0%".
                mobileInfo.append(operatorSignalQuality.orElse("+0%"));
                log.info("net.getLogicalName():{} 匹配到移动信号:{}",net.getLogicalName(), operatorSignalQuality);
                return mobileInfo.toString();
            }
        }
        // Also reached when no modem's details mention this interface.
        return EMPTY_STRING;
    }

}
