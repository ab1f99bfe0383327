/*
 * Gathers hardware and operating-system facts about the host and returns them as strings, maps,
 * JSON text or entity objects. Most readings come from OSHI through Hutool's OshiUtil. On Windows,
 * WMI queries against Libre Hardware Monitor and Win32 driver data fill in the rest, and on Linux,
 * output from lshw, ip addr, ifconfig, inxi, sensors and sysfs does. The baseboard, BIOS and OS
 * strings are kept in static fields after the first read, and networkInfoCache keeps the first
 * physical interface list it is given. Each Windows WMI entry point creates its own handler and
 * initialises COM, and the sensor helpers it passes that handler to must run before it
 * uninitialises COM in finally.
 */
package com.dortavel.ipcbutlercommon.attributes.utils;

import cn.hutool.cache.Cache;
import cn.hutool.cache.CacheUtil;
import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;
import cn.hutool.setting.Setting;
import cn.hutool.system.oshi.CpuInfo;
import cn.hutool.system.oshi.OshiUtil;

import com.dortavel.ipcbutlercommon.attributes.entity.DriverInfo;
import com.dortavel.ipcbutlercommon.attributes.entity.FacilityAttributes;
import com.dortavel.ipcbutlercommon.attributes.entity.camera.CameraDriver;
import com.dortavel.ipcbutlercommon.attributes.entity.camera.CameraSpecifications;
import com.dortavel.ipcbutlercommon.attributes.entity.disk.DiskPartitionDetails;
import com.dortavel.ipcbutlercommon.attributes.entity.disk.DiskRunning;
import com.dortavel.ipcbutlercommon.attributes.entity.gpu.GpuRunning;
import com.dortavel.ipcbutlercommon.attributes.entity.gpu.GpuSpecifications;
import com.dortavel.ipcbutlercommon.attributes.entity.network.NetworkDriver;
import com.dortavel.ipcbutlercommon.attributes.entity.network.NetworkSpecifications;
import com.dortavel.ipcbutlercommon.attributes.enums.HardwareType;
import com.dortavel.ipcbutlercommon.attributes.enums.SensorType;
import com.dortavel.ipcbutlercommon.common.CommandExecutionUtil;
import com.dortavel.ipcbutlercommon.common.DateConvertUtil;
import com.dortavel.ipcbutlercommon.context.ApplicationContext;
import com.dortavel.ipcbutlercommon.entity.NetworkCommandPack;
import com.sun.jna.platform.win32.COM.WbemcliUtil;

import java.io.File;
import java.io.FileFilter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import oshi.hardware.CentralProcessor;
import oshi.hardware.GlobalMemory;
import oshi.hardware.HWDiskStore;
import oshi.hardware.HWPartition;
import oshi.hardware.NetworkIF;
import oshi.hardware.PhysicalMemory;
import oshi.hardware.PowerSource;
import oshi.hardware.Sensors;
import oshi.hardware.UsbDevice;
import oshi.software.os.OSFileStore;
import oshi.software.os.OperatingSystem;
import oshi.util.FormatUtil;
import oshi.util.GlobalConfig;
import oshi.util.Util;
import oshi.util.platform.windows.WmiQueryHandler;
import oshi.util.platform.windows.WmiUtil;

@Slf4j
public class IntegratedOshiUtil {

	/**
	 * LRU cache with room for 100 entries. Within this class only isConnectorPresent writes to it,
	 * under the key "physicalNetwork", and always with a List of NetworkIF.
	 */
	public static final Cache<String, Object> networkInfoCache = CacheUtil.newLRUCache(100);
	/**
	 * Filled lazily by getWinBaseboardType and never cleared here, so the first value read lasts
	 * for the life of the process.
	 */
	static String baseboard;
	static String bios;
	/**
	 * Holds the last output of either disk-model method, which overwrite it on every successful
	 * call. It is not checked before reading, so it acts as a fallback result when a later read
	 * fails.
	 */
	static String diskStoresModel;
	/**
	 * Shared by getOsWithCache and getLinuxOsWithCache, so whichever of them runs first fixes the
	 * format that both return afterwards.
	 */
	static String os;

	/**
	 * 获取主板型号，携带缓存
	 *
	 * @return 主板型号
	 */
	public static String getBaseboardWithCache() {
		// Windows reads OSHI. Other systems use CollectFromJTopInfo's value when its isJetson
		// check passes, and the Linux path otherwise.
		return ApplicationContext.isWindows() ? getWinBaseboardType()
				: CollectFromJTopInfo.isJetson() ? CollectFromJTopInfo.getJetsonBaseboardType() : getLinuxBaseboardType();
	}

	/**
	 * 获取windows主板信息
	 *
	 * @return windows主板信息
	 */
	private static String getWinBaseboardType() {
		// Whatever OSHI returns is cached, placeholder text included. The result has the form
		// "manufacturer version", with a single space between the two parts.
		if (null == baseboard) {
			baseboard =
					OshiUtil.getSystem().getBaseboard().getManufacturer() + " " + OshiUtil.getSystem().getBaseboard()
							.getVersion();
		}
		return baseboard;
	}

	/**
	 * 获取linux主板信息
	 *
	 * @return baseboard
	 */
	private static String getLinuxBaseboardType() {
		// Uses the same OSHI lookup and the same baseboard cache as the Windows path.
		return getWinBaseboardType();
	}

	/**
	 * 获取bios，携带缓存
	 *
	 * @return bios
	 */
	public static String getBiosWithCache() {
		if (null == bios) {
			bios = OshiUtil.getSystem().getFirmware().getVersion();
		}
		// The raw firmware version is cached as read. An "unknown" value is turned into an empty
		// string on each return rather than when it is stored.
		return "unknown".equals(bios) ? "" : bios;
	}

	/**
	 * 获取windows操作系统信息，携带缓存,
	 *
	 * @return 当前操作系统信息
	 */
	public static String getOsWithCache() {
		if (null == os) {
			OperatingSystem ost = OshiUtil.getOs();
			// Produces "manufacturer family version(bitness)", so a 64-bit system ends in "(64)".
			os = ost.getManufacturer() + " " + ost.getFamily() + " " + ost.getVersionInfo().getVersion() + "("
					+ ost.getBitness() + ")";
		}

		return os;
	}

	/**
	 * 获取linux操作系统信息,携带缓存
	 *
	 * @return 当前操作系统信息
	 */
	public static String getLinuxOsWithCache() {
		if (null == os) {
			OperatingSystem ost = OshiUtil.getOs();
			OperatingSystem.OSVersionInfo versionInfo = ost.getVersionInfo();

			// Produces "family version(codename)". Because os is shared, calling getOsWithCache
			// first makes this method return the Windows-style string instead.
			os = ost.getFamily() + " " + versionInfo.getVersion() + "(" + versionInfo.getCodeName() + ")";
		}
		return os;
	}

	/**
	 * 获取硬盘型号，携带缓存,
	 *
	 * @param diskInfoFromSmartMap 硬盘信息
	 * @return 硬盘型号
	 */
	public static String getDiskStoresModelFromOshi(Map<String, String> diskInfoFromSmartMap) {
		try {
			List<HWDiskStore> diskStoresFromOshi = OshiUtil.getHardware().getDiskStores();
			// For each disk, strips the generic-driver suffix in either its Chinese or English
			// form, then appends the decimal size and the SMART-derived type inside parentheses,
			// and joins the disks with commas. For example, model "ABC (Standard disk drives)" of
			// 500,107,862,016 bytes, marked solid-state in the map, gives "ABC(500.1 GB/固态硬盘)".
			// The cleaned model is also the lookup key into the SMART map.
			diskStoresModel = diskStoresFromOshi.stream().map(diskStoreFromOshi -> StrUtil
					.removeSuffix(StrUtil.removeSuffix(diskStoreFromOshi.getModel(), " (标准磁盘驱动器)"), " (Standard disk drives)")
					+ "("
					+ FormatUtil.formatBytesDecimal(diskStoreFromOshi.getSize())
					+ IntegratedOshiUtil.diskTypeFromSmart(diskInfoFromSmartMap,
					StrUtil.removeSuffix(StrUtil.removeSuffix(diskStoreFromOshi.getModel(), " (标准磁盘驱动器)"),
							" (Standard disk drives)"))
					+ ")").collect(Collectors.joining(","));
		} catch (Exception e) {
			// After a failure the previous diskStoresModel is returned, which may be null or the
			// JSON-style text left by getDiskStoresModelJsonFromOshi.
			log.error("硬盘型号数据获取失败", e);
		}
		return diskStoresModel;
	}

	/**
	 * 获取硬盘型号，携带缓存.
	 *
	 * @return 硬盘型号
	 */
	public static String getDiskStoresModelJsonFromOshi() {
		try {
			List<HWDiskStore> diskStoresFromOshi = OshiUtil.getHardware().getDiskStores();
			// Builds JSON object text by concatenation. Each key is the disk name with the "\\.\"
			// device prefix removed, so "\\.\PHYSICALDRIVE0" becomes "PHYSICALDRIVE0". Each value
			// is "model(serial)" with the serial trimmed, and only the Chinese driver suffix is
			// stripped from the model. No disks gives "{}".
			diskStoresModel = diskStoresFromOshi.stream()
					.map(diskStoreFromOshi -> "\"" +
							diskStoreFromOshi.getName().replace("\\\\.\\", "") + "\":\"" + StrUtil
							.removeSuffix(diskStoreFromOshi.getModel(), " (标准磁盘驱动器)") + "(" + diskStoreFromOshi.getSerial()
							.trim()
							+ ")" + "\"")
					.collect(Collectors.joining(",", "{", "}"));
		} catch (Exception e) {
			log.error("硬盘型号数据获取失败", e);
		}
		return diskStoresModel;
	}

	/**
	 * 获取硬盘分区详细信息
	 *
	 * @return 硬盘名称与其分区挂载点列表的映射
	 */
	public static Map<String, List<String>> getDiskStoresPartitionDetail() {
		List<HWDiskStore> diskStores = OshiUtil.getHardware().getDiskStores();
		// The TreeMap orders disks by name. Each value lists the partition mount points in the
		// order OSHI reports them.
		Map<String, List<String>> diskStoresDetail = new TreeMap<>();
		for (HWDiskStore diskStore : diskStores) {
			List<HWPartition> partitions = diskStore.getPartitions();
			List<String> partitionNames = new ArrayList<>();
			for (HWPartition partition : partitions) {
				partitionNames.add(partition.getMountPoint());
			}
			diskStoresDetail.put(diskStore.getName(), partitionNames);
		}
		return diskStoresDetail;
	}

	/**
	 * The model must match a map key exactly, and the map itself must not be null. A text
	 * containing "机械硬盘" (mechanical disk) is checked before "固态硬盘" (solid-state disk). The leading
	 * slash lets the result follow the size inside the parentheses. A missing model, or text
	 * containing neither phrase, gives an empty string.
	 */
	public static String diskTypeFromSmart(Map<String, String> diskInfoFromSmartMap, String diskModel) {
		String diskInfoFromSmart = diskInfoFromSmartMap.get(diskModel);
		String diskType = "";
		if (null != diskInfoFromSmart) {
			if (diskInfoFromSmart.contains("机械硬盘")) {
				diskType = "/机械硬盘";
			} else if (diskInfoFromSmart.contains("固态硬盘")) {
				diskType = "/固态硬盘";
			}
		}
		return diskType;
	}

	/**
	 * oshi获取网卡IP地址
	 *
	 * @return 网卡IP地址
	 */
	public static String getNetworkIpaddr() {
		// The interface chosen by getUsedNetwork wins when it has any IPv4 address, and all of its
		// addresses are returned in Arrays.toString form, e.g. two addresses give "[a, b]".
		// Otherwise the local host address is returned in the same bracket form. An empty string
		// is returned only when the host name cannot be resolved.
		NetworkIF usedNetwork = getUsedNetwork();
		if (usedNetwork != null) {
			String[] iPv4addr = usedNetwork.getIPv4addr();
			if (Objects.nonNull(iPv4addr) && iPv4addr.length > 0) {
				return Arrays.toString(iPv4addr);
			}
		}
		String[] ipArray = new String[1];
		try {
			ipArray[0] = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			log.error("host cannot resolve.", e);
			return "";
		}
		return Arrays.toString(ipArray);
	}

	/**
	 * oshi获取网卡连接状态
	 *
	 * @return 网卡连接状态
	 */
	public static Boolean isConnectorPresent() {
		//物理网卡为null，未查询到，默认返回false
		List<NetworkIF> physicalNetwork = getPhysicalNetwork();
		// With no physical interfaces the answer is false. The first call that finds some stores
		// them and returns true without looking at any link. Later calls answer with the connector
		// state of getUsedNetwork's interface, or false if it finds none.
		if (CollUtil.isEmpty(physicalNetwork)) {
			return false;
		} else {
			//存入缓存，返回true
			List<NetworkIF> physicalNetworkCache = (List<NetworkIF>) networkInfoCache.get("physicalNetwork");
			if (CollUtil.isEmpty(physicalNetworkCache)) {
				networkInfoCache.put("physicalNetwork", physicalNetwork);
				return true;
			} else {
				physicalNetwork.stream().forEach(networkIF -> {
					physicalNetworkCache.stream().forEach(networkIFCache -> {
						//对比缓存，如果缓存内网卡状态都Up
						if (StrUtil.equalsIgnoreCase(networkIF.getMacaddr(), networkIFCache.getMacaddr())) {
							if (!NetworkIF.IfOperStatus.UP.equals(networkIF.getIfOperStatus()) && NetworkIF.IfOperStatus.UP
									.equals(networkIFCache.getIfOperStatus())) {
							}
						}
					});
				});
				//查询使用的网卡
				NetworkIF usedNetwork = getUsedNetwork();
				if (usedNetwork != null) {
					log.info("查询到使用网卡，返回网卡连接状态");
					return usedNetwork.isConnectorPresent();
				}
				return false;
			}
		}
	}

	/**
	 * 获取使用网卡的MAC地址
	 *
	 * @return macAddress
	 */
	public static String getUsedMAC() {
		// Returns an empty string rather than null when no interface qualifies.
		NetworkIF usedNetwork = getUsedNetwork();
		if (usedNetwork != null) {
			log.debug("查询到使用网卡，返回网卡MAC");
			return usedNetwork.getMacaddr();
		}
		return "";
	}

	/**
	 * 获取使用的网卡
	 * 不确定因素，多网段，双网卡等情况
	 *
	 * @return 网卡对象
	 */
	@Deprecated
	public static NetworkIF getUsedNetwork() {
		// Takes the first interface, in OSHI's order, that does not have a known virtual-machine
		// MAC, has a connector present, and either has at least one IPv4 address or is
		// operationally UP. A null return means the list was empty or nothing qualified.
		List<NetworkIF> networkIFs = OshiUtil.getHardware().getNetworkIFs();
		if (CollectionUtil.isEmpty(networkIFs)) {
			return null;
		}
		for (NetworkIF networkIF : networkIFs) {
			log.debug("查询到网卡-MAC: {}{} ,isConnectorPresent: {} ,isKnownVmMacAddr: {} ,getIfOperStatus: {}",
					networkIF.getMacaddr(), networkIF.getIPv4addr(),
					networkIF.isConnectorPresent(), networkIF.isKnownVmMacAddr(), networkIF.getIfOperStatus());
			if (!networkIF.isKnownVmMacAddr() && networkIF.isConnectorPresent() && (networkIF.getIPv4addr().length > 0
					|| NetworkIF.IfOperStatus.UP.equals(networkIF.getIfOperStatus()))) {
				//只返回第一个符合条件的网卡，不支持双网卡
				log.debug("查询联网的到网卡-MAC: {}{} ,isConnectorPresent: {} ,IfOperStatus: {}",
						networkIF.getMacaddr(), networkIF.getIPv4addr(),
						networkIF.isConnectorPresent(), networkIF.getIfOperStatus());
				return networkIF;
			}
		}
		return null;
	}

	/**
	 * 获取物理网卡
	 *
	 * @return 网卡对象
	 */
	public static List<NetworkIF> getPhysicalNetwork() {
		List<NetworkIF> networkIFs = OshiUtil.getHardware().getNetworkIFs();
		List<NetworkIF> result = new ArrayList<>();
		if (CollectionUtil.isEmpty(networkIFs)) {
			return result;
		}
		// A display name containing any of these, ignoring case, marks an interface as virtual,
		// e.g. "virbr0" matches "virbr". Unlike getUsedNetwork, link state and addresses are not
		// checked here, so unplugged physical adapters are still returned.
		String[] vmNameIndicators = {"vbox", "vmnet", "veth", "vnic", "vboxnet", "virbr", "virtual"};
		for (NetworkIF networkIF : networkIFs) {
			log.debug("查询到网卡-MAC: {}{} ,isConnectorPresent: {} ,isKnownVmMacAddr: {} ,getIfOperStatus: {}",
					networkIF.getMacaddr(), networkIF.getIPv4addr(),
					networkIF.isConnectorPresent(), networkIF.isKnownVmMacAddr(), networkIF.getIfOperStatus());
			if (!networkIF.isKnownVmMacAddr() && !StrUtil
					.containsAnyIgnoreCase(networkIF.getDisplayName(), vmNameIndicators)) {
				log.debug("查询联网的到网卡-MAC: {}{} ,isConnectorPresent: {} ,IfOperStatus: {}",
						networkIF.getMacaddr(), networkIF.getIPv4addr(),
						networkIF.isConnectorPresent(), networkIF.getIfOperStatus());
				result.add(networkIF);
			}
		}
		return result;
	}

	/**
	 * Runs lshw with a timeout argument of 2 and returns null, not an empty list, when the command
	 * gives no output. Warning lines are dropped, and a new block starts at each indented
	 * "*-network" header line. Each block is then parsed by convertToList in "lshw" mode.
	 */
	public static List<NetworkCommandPack> getPhysicalNetworkLinux() {
		//将lshw命令的文本取出放入一个List
		List<String> list = CommandExecutionUtil.executeLinuxCommandWaitTimeout("lshw -C network", 2L);
		if (CollUtil.isEmpty(list)) {
			return null;
		}
		log.debug("getPhysicalNetworkLinux===networkCommandPackList:{}", list);
		//使用lambda表达式过滤含有"WARNING:"的字符串，然后筛选出"*-network"和随后一行直到下一个"*-network"出现之前的字段组合成一个字段集合
		List<List<String>> subLists = splitList(
				list.stream().filter(s -> !s.contains("WARNING:")).collect(Collectors.toList()), "^ +\\*-network.*");
		return convertToList(subLists, "lshw");
	}

	/**
	 * The grep keeps only interface header lines such as "2: eth0: <...>", "inet " lines and
	 * "link/ether" lines. splitList then starts a new block at each line that begins with digits
	 * and a colon, so each block describes one interface. Returns null when there is no output.
	 */
	public static List<NetworkCommandPack> getIpAddrShowNetworkLinux() {
		//将ip addr命令的文本取出放入一个List
		List<String> list = CommandExecutionUtil.executeLinuxCommandWaitTimeout(
				"ip addr | grep -E '^[0-9]+: ([a-zA-Z].*):|inet |link/ether'", 2L);
		if (CollUtil.isEmpty(list)) {
			return null;
		}
		log.debug("getIpAddrShowNetworkLinux===list:{}", list);
		//使用lambda表达式过滤含有"WARNING:"的字符串，然后筛选
		List<List<String>> subLists = splitList(
				list.stream().filter(s -> !s.contains("WARNING:")).collect(Collectors.toList()), "^\\d+:.*");
		return convertToList(subLists, "ipAddrShow");
	}

	/**
	 * 获取CPU温度
	 *
	 * @return CPU温度
	 */
	public static int getCpuTempByOshi() {
		Sensors sensors = OshiUtil.getHardware().getSensors();
		// The OSHI reading is truncated to an int, and 0 is taken to mean that no sensor reading
		// is available.
		int cpuSensorTemp = (int) sensors.getCpuTemperature();
		log.debug("getCpuTempByOshi-cpuSensorTemp:{} when value is 0 then will use linuxcommand", cpuSensorTemp);
		if (cpuSensorTemp != 0) {
			return cpuSensorTemp;
		}

		// The sysfs value is in thousandths of a degree, e.g. "48500" divided by 1000 with DOWN
		// rounding gives 48. Only all-digit text is accepted, so a blank or negative reading falls
		// through and the method returns 0.
		List<String> tempInfo = CommandExecutionUtil.executeLinuxCommand("cat /sys/class/thermal/thermal_zone0/temp");
		if (CollectionUtil.isNotEmpty(tempInfo)) {
			String cpuTemp = tempInfo.get(0);
			if (StrUtil.isNumeric(cpuTemp)) {
				log.debug("getCpuTempByOshi-linuxcommand thermal_zone0/temp:{} ", cpuTemp);
				//number/1000=temp
				return new BigDecimal(cpuTemp).divide(new BigDecimal(1000), 0, RoundingMode.DOWN).intValue();
			}
		}
		return 0;
	}

	/**
	 * 调用oshi获取装置的风扇信息
	 *
	 * @return 以集合的格式返回查询到的风扇信息
	 */
	public static List<Double> getFansByOshi() {
		// Only Windows reads fans, and every other platform gets an empty list. Readings of zero
		// or below, such as stopped fans, are dropped. Sensor names are discarded, and the order
		// follows HashMap iteration, so it is not defined.
		List<Double> collect = new ArrayList<>();
		if (ApplicationContext.isWindows()) {
			Map<String, Double> fans = queryFromOhm(HardwareType.SuperIO, SensorType.Fan);
			collect = fans.values().stream().filter(v -> v.compareTo(0D) > 0).collect(Collectors.toList());
		}
		return collect;
	}

	/**
	 * 获取内存模组型号
	 *
	 * @return 内存模组型号
	 */
	public static String getMemoryModel() {
		// 系统内存信息
		GlobalMemory memory = OshiUtil.getHardware().getMemory();
		// 物理内存信息
		List<PhysicalMemory> physicalMemories = memory.getPhysicalMemory();
		// Returns the toString form of OSHI's memory-module list, and uses the cached command-line
		// result only when OSHI finds no modules.
		if (CollectionUtil.isNotEmpty(physicalMemories)) {
			return physicalMemories.toString();
		}
		return CommandLineCaptureUtils.getMemoryModelByCache();
	}

	/**
	 * The int product 1,073,741,824 (2^30) fits in an int before it is widened to long, so it does
	 * not overflow.
	 */
	private static long ByteToGB = 1024 * 1024 * 1024;

	/**
	 * 获取内在的占用情况
	 *
	 * @return 内存占用情况，包含总内存和已使用内存，单位GB
	 */
	public static Map<String, Double> getMemUsed() {
		// 系统内存信息
		GlobalMemory memory = OshiUtil.getHardware().getMemory();
		long available = memory.getAvailable();
		long total = memory.getTotal();
		// Used memory is total minus available. For example, 17,179,869,184 total and
		// 4,294,967,296 available give "total" 16.0 and "used" 12.0. The values are not rounded.
		long used = total - available;

		Map<String, Double> memRunning = new HashMap<>();
		memRunning.put("total", total * 1.0 / ByteToGB);
		memRunning.put("used", used * 1.0 / ByteToGB);
		return memRunning;
	}

	/**
	 * 获取usb列表
	 *
	 * @return usb信息
	 */
	public static String getUsbDevice() {
		// false asks OSHI for a flat device list rather than a tree.
		List<UsbDevice> usbDevices = OshiUtil.getHardware().getUsbDevices(false);
		if (CollectionUtil.isEmpty(usbDevices)) {
			return "";
		}
		return usbDevices.toString();
	}

	/**
	 * 获取CPU频率
	 *
	 * @return CPU频率，单位GHz
	 */
	public static double getCpuFrequency() {
		// Returns GHz on every path, choosing the source the same way getBaseboardWithCache does.
		return ApplicationContext.isWindows() ? getWinCpuFrequency()
				: CollectFromJTopInfo.isJetson() ? CollectFromJTopInfo.getJetsonCpuFrequency() : getLinuxCpuFrequency();
	}

	/**
	 * 获取windows下的CPU频率
	 *
	 * @return CPU频率，单位GHz
	 */
	private static double getWinCpuFrequency() {
		CentralProcessor processor = OshiUtil.getHardware().getProcessor();
		Map<String, Double> freqs = queryFromOhm(HardwareType.Cpu, SensorType.Clock);
		// Sensor values are in MHz. The "Bus Speed" entry is left out so that only clock readings
		// are averaged.
		List<Double> freqsList = freqs.entrySet().stream()
				.filter(stringDoubleEntry -> !StrUtil.equalsIgnoreCase(stringDoubleEntry.getKey(), "Bus Speed"))
				.map(Map.Entry::getValue).collect(Collectors.toList());

		BigDecimal average = BigDecimal.valueOf(freqsList.stream().mapToDouble(Double::doubleValue).average()
				.orElse(0.0));
		// No readings, or an average of exactly 0.0, falls back to the vendor frequency.
		// FormatUtil.formatHertz text such as "2.9 GHz" is cut at the space, and the leading
		// number is used as-is and truncated to 2 decimals, giving 2.90.
		if (average.equals(BigDecimal.valueOf(0.0))) {
			String baseFreq = FormatUtil.formatHertz(processor.getProcessorIdentifier().getVendorFreq()).split(" ")[0];
			average = BigDecimal.valueOf(Double.valueOf(baseFreq)).setScale(2, RoundingMode.DOWN);
			log.debug("\n\tgetWinCpuFrequency-queryFromOhm is empty, use baseFreq:{}", average);
			return average.doubleValue();
		}
		// MHz to GHz with truncation. For example, readings of 3600 and 3400 average to 3500,
		// which gives 3.50.
		return average.divide(BigDecimal.valueOf(1000), 2, RoundingMode.DOWN).doubleValue();
	}

	/**
	 * 获取linux下的CPU频率
	 *
	 * @return CPU频率，单位GHz
	 */
	private static double getLinuxCpuFrequency() {
		CentralProcessor processor = OshiUtil.getHardware().getProcessor();
		// The first frequency reading is discarded, and the one taken after a one-second pause is
		// used.
		processor.getCurrentFreq();
		Util.sleep(1000);
		long[] freqs = processor.getCurrentFreq();
		BigDecimal average = BigDecimal.valueOf(Arrays.stream(freqs).average().orElse(0.0));
		if (average.equals(BigDecimal.valueOf(0.0))) {
			average = BigDecimal.valueOf(processor.getProcessorIdentifier().getVendorFreq());
		}
		// The values are in Hz. For example, cores at 2,400,000,000 and 1,800,000,000 average to
		// 2,100,000,000, which truncates to 2.10 GHz. When the average is 0.0, the vendor
		// frequency is divided instead.
		return average.divide(BigDecimal.valueOf(1000000000), 2, RoundingMode.DOWN).doubleValue();
	}

	/**
	 * 获取当前进程数
	 *
	 * @return 进程数
	 */
	public static int getProcessCount() {
		return OshiUtil.getOs().getProcessCount();
	}

	/**
	 * 获取电池电量百分比
	 * <p>
	 * 当前电池剩余百分比 = getCurrentCapacity() / getMaxCapacity() * 100
	 *
	 * @return 电池电量百分比
	 */
	public static double getBatteryLevelPercent() {
		double percent = 0;
		List<PowerSource> powerSources = OshiUtil.getHardware().getPowerSources();
		if (CollectionUtil.isEmpty(powerSources)) {
			log.warn("can not find powerSources!");
			return percent;
		}

		log.info("find powerSources: {}", powerSources);
		// Only the first power source is read, even if OSHI reports more than one.
		PowerSource powerSource = powerSources.get(0);
		//满电电量容量
		if (powerSource.getMaxCapacity() > 1) {
			// The ratio is truncated to 2 decimals before it is multiplied by 100, so the result
			// is a whole percentage. For example, 4321 of 5000 gives 0.8642, then 0.86, then 86.0.
			// A maximum capacity of 1 or less leaves the result at 0.
			percent = new BigDecimal(powerSource.getCurrentCapacity()).divide(
							new BigDecimal(powerSource.getMaxCapacity()), 2,
							RoundingMode.DOWN)
					.multiply(new BigDecimal("100.00"))
					.doubleValue();
		}
		return percent;
	}

	/**
	 * 电池充电状态
	 *
	 * @return Boolean true = 充电，false = 放电
	 */
	public static boolean isPowerOnLine() {
		List<PowerSource> powerSource = OshiUtil.getHardware().getPowerSources();
		// With no power source, such as a machine without a battery, the answer is false.
		if (CollectionUtil.isEmpty(powerSource)) {
			return false;
		}
		PowerSource powerSource1 = powerSource.get(0);
		return powerSource1.isPowerOnLine();
	}

	/**
	 * Filled only by getSensorFilesFromPath, which maps a sensor name to the path of its file in
	 * the last matching thermal_zone directory.
	 */
	private static final Map<String, String> sensorsMap = new HashMap<>();

	/**
	 * 获取主板温度,即SuperIO温度
	 *
	 * @return 主板温度
	 */
	public static double getBoardTemp() {
		// Chooses the source the same way getBaseboardWithCache does. Every path yields degrees as
		// a double.
		return ApplicationContext.isWindows() ? getWinBoardTemp()
				: CollectFromJTopInfo.isJetson() ? CollectFromJTopInfo.getJetsonBoardTemp() : getLinuxBoardTemp();
	}

	/**
	 * 获取Windows主板温度,即SuperIO温度
	 *
	 * @return 主板温度
	 */
	private static double getWinBoardTemp() {
		Map<String, Double> doubles = queryFromOhm(HardwareType.SuperIO, SensorType.Temperature);
		// Returns the highest SuperIO temperature, or 0 when no readings came back.
		Double max = doubles.values().stream().max((a, b) -> a > b ? 1 : -1).orElse(0D);
		log.info("getBoardTempFromOhm:max:{}, orig:{}", max, doubles);
		return max;
	}

	/**
	 * 获取Linux主板温度
	 *
	 * @return 主板温度
	 */
	private static double getLinuxBoardTemp() {
		try {
			// Each qualifying line from every chip in the sensors output counts, and the highest
			// wins. For example, lines reading +45.0°C and +55.0°C give 55.0, and lines containing
			// "disabled" are skipped.
			List<String> list = CommandExecutionUtil.executeLinuxCommandWaitTimeout("sensors", 2L);
			// Only temp lines with a signed "°C" reading count, so an N/A reading is skipped. Any
			// failure, including an empty result, is caught and returns 0 for the whole call.
			List<String> tempList = list.stream().filter(s -> s.matches("^temp\\d+:\\s*[+-][0-9.]+°C.*")).collect(Collectors.toList());
			// temp1:       +55.0°C
			return tempList.stream()
					.filter(s -> !s.contains("disabled"))
					.mapToDouble(IntegratedOshiUtil::extractTemperature)
					.max().orElse(0);
		} catch (Exception e) {
			log.error("获取主板温度报错：", e);
			return 0;
		}
	}

	private static double extractTemperature(String line) {
		// Extracts the signed number before "°C". For example, "temp1:       +55.0°C" gives
		// 55.0.
		return Double.parseDouble(line.replaceAll("^.*?([+-][0-9.]+)°C.*$", "$1"));
	}

	/**
	 * Walks thermal_zone0, thermal_zone1 and onward, recording any zone that has a file named
	 * "temp".
	 */
	public static void populateSensorsMapFromThermalZone() {
		getSensorFilesFromPath("/sys/class/thermal/thermal_zone", "temp",
				f -> f.getName().equals("temp"));
	}

	/**
	 * Gets sensor files from path.
	 *
	 * @param sensorPath       the sensor path
	 * @param sensor           the sensor
	 * @param sensorFileFilter the sensor file filter
	 */
	private static void getSensorFilesFromPath(String sensorPath, String sensor, FileFilter sensorFileFilter) {
		// The loop stops at the first missing index, so with zones 0 and 2 only zone 0 is seen.
		// Each match overwrites the same key, so for example zones 0 and 1 both having temp leave
		// ".../thermal_zone1/temp".
		for (int i = 0;
				Paths.get(sensorPath + i).toFile().isDirectory();
				i++) {
			String path = sensorPath + i;
			File dir = new File(path);
			File[] matchingFiles = dir.listFiles(sensorFileFilter);
			if ((matchingFiles != null) && (matchingFiles.length > 0)) {
				sensorsMap.put(sensor, String.format("%s/%s", path, sensor));
			}
		}
	}

	/**
	 * 基于COM连接，从 Libre Hardware Monitor 中查询所有的聚合数据
	 *
	 * @param hardwareType 硬件类型
	 * @param sensorType   感应器类型
	 * @return 聚合数据
	 */
	public static Map<String, Double> queryFromOhm(HardwareType hardwareType, SensorType sensorType) {
		// A fresh handler is used for every call. COM is uninitialised in finally only when
		// initCOM succeeded.
		WmiQueryHandler h = Objects.requireNonNull(WmiQueryHandler.createInstance());
		boolean comInit = false;
		Map<String, Double> result = new HashMap<>();
		try {
			comInit = h.initCOM();
			List<Map<String, String>> hardware = queryHardwareFromOhm(h, hardwareType);
			String identifier = "";
			// Only the first hardware entry of the requested type is used. When none is found the
			// identifier stays empty, and getSensorFromOhm returns an empty map.
			if (!hardware.isEmpty()) {
				identifier = hardware.get(0).get("Identifier");
			}

			return getSensorFromOhm(h, sensorType, identifier);
		} catch (Exception e) {
			// Any failure is logged, and the empty result map is returned instead of throwing.
			log.error("queryFromOhm exception: {}", e.getMessage(), e);
		} finally {
			if (comInit) {
				h.unInitCOM();
			}
		}
		return result;
	}

	/**
	 * 查询硬件
	 *
	 * @param h            h
	 * @param hardwareType 硬件类型
	 * @return 字符串
	 */
	private static List<Map<String, String>> queryHardwareFromOhm(WmiQueryHandler h, HardwareType hardwareType) {
		// Each entry has the keys "name" and "Identifier", with that capital I. getD3DInfo and
		// queryFromOhm read them by these exact names.
		List<Map<String, String>> hardwares = new ArrayList<>();
		WbemcliUtil.WmiResult<LibreHardwareMonitorWMI.IdentifierProperty> ohmHardware = LibreHardwareMonitorWMI.queryHwIdentifier(h,
				hardwareType.name());
		if (ohmHardware.getResultCount() > 0) {
			// Yup, we've got Libre Hardware Monitor running. Dig out some HardwareType sensors.
			for (int i = 0; i < ohmHardware.getResultCount(); i++) {
				String identifier = WmiUtil.getString(ohmHardware, LibreHardwareMonitorWMI.IdentifierProperty.IDENTIFIER, i);
				String name = WmiUtil.getString(ohmHardware, LibreHardwareMonitorWMI.IdentifierProperty.NAME, i);
				Map<String, String> hardware = MapUtil.<String, String>builder("name", name)
						.put("Identifier", identifier)
						.build();
				hardwares.add(hardware);
			}
			log.info("Found {} HardwareType data {} in Libre Hardware Monitor", hardwareType.name(), hardwares);
		}
		return hardwares;
	}

	/**
	 * 查询感应器数据
	 *
	 * @param h          h
	 * @param sensorType 感应器类型
	 * @param identifier 标识符
	 * @return map
	 */
	private static Map<String, Double> getSensorFromOhm(WmiQueryHandler h, SensorType sensorType, String identifier) {
		// A blank identifier skips the query and returns an empty map.
		Map<String, Double> result = new HashMap<>();
		Map<String, Integer> count = new HashMap<>();
		if (StrUtil.isNotBlank(identifier)) {
			WbemcliUtil.WmiResult<LibreHardwareMonitorWMI.ValueProperty> ohmSensors = LibreHardwareMonitorWMI
					.querySensorValue(h, identifier, sensorType.name());
			if (ohmSensors.getResultCount() > 0) {
				// Yup, we've got Libre Hardware Monitor running. Dig out some HardwareType sensors.
				for (int i = 0; i < ohmSensors.getResultCount(); i++) {
					String sensorName = WmiUtil.getString(ohmSensors, LibreHardwareMonitorWMI.ValueProperty.NAME, i);
					Double v = (double) WmiUtil.getFloat(ohmSensors, LibreHardwareMonitorWMI.ValueProperty.VALUE, i);
					// Repeated sensor names stay distinct. The first keeps its name, and later
					// ones get a counter suffix starting at 1, so three sensors named "Fan" become
					// "Fan", "Fan1" and "Fan2".
					Integer counter = count.get(sensorName);
					if (counter == null) {
						counter = 0;
						count.put(sensorName, counter);
						result.put(sensorName, v);
					} else {
						counter++;
						count.put(sensorName, counter);
						result.put(sensorName + counter, v);
					}
				}
			}
		}
		return result;
	}

	/**
	 * WQL 语句有双引号时无法执行，处理一下
	 *
	 * @param queryStr 查询语句
	 * @return 字符串
	 */
	public static String dealWQL(String queryStr) {
		// Backslashes are escaped first so that the backslashes added before quotes are not
		// doubled again. For example, C:\x becomes C:\\x, and a"b becomes a\"b.
		return queryStr.replace("\\", "\\\\")
				.replace("'", "\\'")
				.replace("\"", "\\\"");
	}

	/**
	 * 获取CPU使用情况
	 * <p>
	 * CPULoad= 100 – free
	 *
	 * @return CPU使用情况
	 */
	public static Double getCpuLoadByOshi() {
		//让oshi允许使用更耗时更完整的方式来查询 CPU
		GlobalConfig.set("oshi.os.windows.cpu.utility", true);
		CpuInfo cpuInfo = OshiUtil.getCpuInfo();
		double free = cpuInfo.getFree();
		// For example, 87.5 percent free gives a load of 12.5. The GlobalConfig flag set above
		// applies to OSHI for the whole process, not just this call.
		return 100 - free;
	}


	/**
	 * 获取驱动信息
	 *
	 * @return 驱动信息
	 */
	public static List<DriverInfo> getDriverInfo() {
		// A null class leads to a query for every driver whose deviceClass is not null.
		return getDriverInfo(null);
	}

	/**
	 * 获取驱动信息
	 *
	 * @param driverClass 驱动类别
	 * @return 驱动信息
	 */
	public static List<DriverInfo> getDriverInfo(String driverClass) {
		// For example, "NET" gives the condition where deviceClass = "NET", and a blank class
		// gives where deviceClass is not null. Non-Windows systems get an immutable empty list.
		if (ApplicationContext.isWindows()) {
			StringBuilder sb =
					(new StringBuilder(" where deviceClass ")).append(StrUtil.isBlank(driverClass) ?
							" is not null" : ("= \"" + driverClass + '"'));
			return getDriverInfoByCondition(sb.toString());
		}
		return Collections.emptyList();
	}

	/**
	 * 根据条件获取驱动信息
	 *
	 * @param queryStr 查询条件
	 * @return 驱动信息
	 */
	private static List<DriverInfo> getDriverInfoByCondition(String queryStr) {
		List<DriverInfo> driverInfos = new ArrayList<>();
		WmiQueryHandler h = Objects.requireNonNull(WmiQueryHandler.createInstance());
		boolean comInit = false;
		try {
			comInit = h.initCOM();

			// A blank condition is replaced with the one that matches every driver with a class.
			if (StrUtil.isBlank(queryStr)) {
				queryStr = " where deviceClass is not null";
			}

			// 查询获取数据
			WbemcliUtil.WmiResult<Win32PnPSignedDriver.DriveProperty> drivePropertyWmiResult = Win32PnPSignedDriver.queryPnPDrive(h, queryStr);
			int resultCount = drivePropertyWmiResult.getResultCount();
			if (resultCount > 0) {
				if (log.isDebugEnabled()) {
					log.debug("Found Win32PnPSignedDriver data in WMI");
				}
				// 循环封装数据
				for (int i = 0; i < resultCount; i++) {
					DriverInfo driverInfo = DriverInfo.builder()
							//构建所需类的实例
							.deviceClass(WmiUtil.getString(drivePropertyWmiResult, Win32PnPSignedDriver.DriveProperty.DeviceClass, i))
							.deviceName(WmiUtil.getString(drivePropertyWmiResult, Win32PnPSignedDriver.DriveProperty.DeviceName, i))
							.driverVersion(WmiUtil.getString(drivePropertyWmiResult, Win32PnPSignedDriver.DriveProperty.DriverVersion, i))
							.driverProviderName(WmiUtil.getString(drivePropertyWmiResult, Win32PnPSignedDriver.DriveProperty.DriverProviderName, i))
							.friendlyName(WmiUtil.getString(drivePropertyWmiResult, Win32PnPSignedDriver.DriveProperty.FriendlyName, i)).build();
					driverInfos.add(driverInfo);
				}
				// Duplicates are removed through DriverInfo's equals, keeping the first of each in
				// WMI order.
				driverInfos = driverInfos.stream().distinct().collect(Collectors.toList());
			}
		} catch (Exception e) {
			// After a failure the list may hold entries added before it, which have not yet been
			// de-duplicated.
			log.warn("COM exception: {}", e.getMessage());
			return driverInfos;
		} finally {
			if (comInit) {
				h.unInitCOM();
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("getDriverInfo: " + driverInfos);
		}
		return driverInfos;
	}

	/**
	 * 获取硬盘信息
	 *
	 * @return 硬盘信息
	 */
	public static Map<String, String> getDiskStaticInfoFromOshi() {
		// The TreeMap is keyed by disk name. Each value is JSON text with the cleaned model,
		// serial, size in bytes and a partition array. No disks gives an empty map.
		List<HWDiskStore> diskStores = OshiUtil.getHardware().getDiskStores();
		Map<String, String> diskStoresDetail = new TreeMap<>();
		if (CollectionUtil.isEmpty(diskStores)) {
			return diskStoresDetail;
		}
		for (HWDiskStore diskStore : diskStores) {
			JSONObject diskInfo = new JSONObject();
			diskInfo.set("modelName", StrUtil
					.removeSuffix(StrUtil.removeSuffix(diskStore.getModel(), " (标准磁盘驱动器)"), " (Standard disk drives)"));
			diskInfo.set("serialNumber", diskStore.getSerial());
			diskInfo.set("diskCap", diskStore.getSize());
			diskInfo.set("diskPartitions", buildDiskPartitionsInfo(diskStore));
			diskStoresDetail.put(diskStore.getName(), diskInfo.toString());
		}
		return diskStoresDetail;
	}

	/**
	 * Each partition becomes an object with its mount point and size in bytes. A disk with no
	 * partitions gives an empty array.
	 */
	private static JSONArray buildDiskPartitionsInfo(HWDiskStore diskStore) {
		List<HWPartition> partitions = diskStore.getPartitions();
		JSONArray partitionList = new JSONArray();
		if (CollectionUtil.isEmpty(partitions)) {
			return partitionList;
		}
		for (HWPartition partition : partitions) {
			JSONObject diskPartition = new JSONObject();
			diskPartition.set("partitionName", partition.getMountPoint());
			diskPartition.set("partitionCap", partition.getSize());
			partitionList.add(diskPartition);
		}
		return partitionList;
	}

	/**
	 * 获取摄像头信息
	 *
	 * @return 摄像头信息
	 */
	public static String getCameraInfo() {
		// Outside Windows getDriverInfo returns nothing, so the JSON holds an empty driver list. A
		// driver is kept when "Camera" appears, ignoring case, in either its class or its device
		// name.
		List<DriverInfo> driverInfos = getDriverInfo();
		CameraSpecifications cameraSpecifications = CameraSpecifications.builder()
				.cameraDrivers(driverInfos.stream()
						.filter(camera -> StrUtil.containsIgnoreCase(camera.getDeviceClass(), "Camera")
								|| StrUtil.containsIgnoreCase(camera.getDeviceName(), "Camera"))
						.map(
								info -> CameraDriver.builder().friendlyName(info.getFriendlyName())
										.cameraDriverVersion(info.getDriverVersion())
										.cameraDeviceName(info.getDeviceName())
										.cameraDriverProviderName(info.getDriverProviderName()).build())
						.collect(Collectors.toList()))
				.build();
		log.debug("camera driverList: {}", cameraSpecifications);
		return JSONUtil.toJsonStr(cameraSpecifications);

	}

	/**
	 * 构建磁盘信息
	 *
	 * @return 磁盘信息
	 */
	public static String buildDiskRuntimeInfo() {
		// Physical disks are joined to file-system usage by name. Partition mount points and
		// file-store mounts both have ":\" removed, so "C:\" matches on "C", and a mount such as
		// "/home" matches unchanged.
		List<HWDiskStore> diskStores = OshiUtil.getHardware().getDiskStores();
		JSONArray allDetails = buildAllDiskPartitionDetails();
		List<DiskRunning> diskRunningList = new ArrayList<>();
		for (HWDiskStore diskStore : diskStores) {
			// 容量为0的磁盘（如未启用的zram）没有使用率
			if (diskStore.getSize() == 0) {
				continue;
			}
			//分区名称
			List<String> partitionNames = diskStore
					.getPartitions()
					.stream()
					.map(p -> StrUtil.replace(p.getMountPoint(), ":\\", ""))
					.collect(Collectors.toList());
			log.debug("the disk detail:{}, the disk partition: {}", allDetails, partitionNames);
			// A disk with no matching file store gets zero usage and an empty most-used partition.
			JSONArray singleDiskPartitionDetails = getSingleDiskPartitionDetails(allDetails, partitionNames);
			//计算单个盘的使用空间
			long diskTotalUsage = buildDiskTotalUsage(singleDiskPartitionDetails);
			// The usage rate uses FLOOR to 3 decimals before it is multiplied by 100. For example,
			// 250 of 1000 bytes gives 0.250, then 25.0.
			DiskRunning diskRunning = DiskRunning.builder()
					.diskName(StrUtil.replace(diskStore.getName(), "\\\\.\\", "")) //磁盘名称
					.diskTotalUsage(DateConvertUtil.convertByteToGb(diskTotalUsage))//磁盘总使用空间
					.diskTotalUsagePercentage(BigDecimal.valueOf(diskTotalUsage).divide(BigDecimal.valueOf(diskStore.getSize()), 3, RoundingMode.FLOOR)
							.multiply(BigDecimal.valueOf(100L)).doubleValue())//磁盘总使用率
					.diskMostUsedPartition(getMostUsedPartitionDetail(singleDiskPartitionDetails))//使用率最高的分区详情
					.diskPartitionDetails(getDiskPartitionDetails(singleDiskPartitionDetails)) //分区详情集合
					.diskTotalReadBytes(DateConvertUtil.convertByteToGb(diskStore.getReadBytes()))
					.diskTotalWriteBytes(DateConvertUtil.convertByteToGb(diskStore.getWriteBytes())).build();
			diskRunningList.add(diskRunning);
		}
		return JSONUtil.toJsonStr(diskRunningList);
	}

	/**
	 * These literal keys must equal the FacilityAttributes item names used in
	 * buildAllDiskPartitionDetails, or the values read back as null. Usage is converted from bytes
	 * by DateConvertUtil.
	 */
	private static List<DiskPartitionDetails> getDiskPartitionDetails(JSONArray singleDiskPartitionDetails) {
		return singleDiskPartitionDetails
				.stream()
				.map(detail -> ((JSONObject) detail))
				.map(detail -> DiskPartitionDetails.builder()
						.driveLetter(detail.getStr("driveLetter"))
						.partitionUsage(DateConvertUtil.convertByteToGb(detail.getLong("partitionUsage")))
						.partitionUsagePercentage(detail.getDouble("partitionUsagePercentage"))
						.build())
				.collect(Collectors.toList());
	}

	/**
	 * Keeps the file-store entries whose drive letter is among this disk's stripped mount points,
	 * in their original order.
	 */
	private static JSONArray getSingleDiskPartitionDetails(JSONArray allDetails, List<String> partitionNames) {
		JSONArray singleDiskPartitionDetails = new JSONArray();
		allDetails
				.stream()
				.map(detail -> ((JSONObject) detail))
				.filter(detail -> partitionNames.contains(detail.getStr(FacilityAttributes.DRIVE_LETTER.getItemName())))
				.forEach(singleDiskPartitionDetails::add);

		return singleDiskPartitionDetails;
	}

	/**
	 * 计算当前磁盘分区使用空间总和
	 *
	 * @param singleDiskPartitionDetails json
	 * @return 当前磁盘分区使用空间总和
	 */
	private static long buildDiskTotalUsage(JSONArray singleDiskPartitionDetails) {
		// Sums the used bytes of the disk's matched partitions. An empty array gives 0.
		Long totalUsageSpace = 0L;
		for (int index = 0; index < singleDiskPartitionDetails.size(); index++) {
			JSONObject singleDiskPartitionDetail = singleDiskPartitionDetails.getJSONObject(index);
			totalUsageSpace += singleDiskPartitionDetail.getLong(FacilityAttributes.PARTITION_USAGE.getItemName());
		}
		return totalUsageSpace;
	}

	/**
	 * 获取使用率最高的磁盘分区
	 *
	 * @param singleDiskPartitionDetails json
	 * @return 使用率最高的分区详情
	 */
	private static DiskPartitionDetails getMostUsedPartitionDetail(JSONArray singleDiskPartitionDetails) {
		// Among partitions with equal rates the first is kept, because the stream's max keeps the
		// earlier element on a tie.
		JSONObject partitionDetails = singleDiskPartitionDetails
				.stream()
				.map(detail -> ((JSONObject) detail))
				.max(Comparator.comparingDouble(detail -> detail.getDouble(FacilityAttributes.PARTITION_USAGE_PERCENTAGE.getItemName())))
				.orElse(null);
		// With no partitions, an empty builder result is returned instead of null.
		if (JSONUtil.isNull(partitionDetails)) {
			return DiskPartitionDetails.builder().build();
		}

		return DiskPartitionDetails.builder()
				.driveLetter(partitionDetails.getStr("driveLetter"))
				.partitionUsage(DateConvertUtil.convertByteToGb(partitionDetails.getLong("partitionUsage")))
				.partitionUsagePercentage(partitionDetails.getDouble("partitionUsagePercentage"))
				.build();
	}

	/**
	 * 获取所有磁盘分区信息
	 *
	 * @return json
	 */
	private static JSONArray buildAllDiskPartitionDetails() {
		List<OSFileStore> fileStores = OshiUtil.getOs().getFileSystem().getFileStores();
		JSONArray partitionDetails = new JSONArray();
		for (OSFileStore fileStore : fileStores) {
			// 容量为0的分区（如未插入介质的光驱）没有使用率
			if (fileStore.getTotalSpace() == 0) {
				continue;
			}
			JSONObject partitionInfo = new JSONObject();
			partitionInfo.set(FacilityAttributes.DRIVE_LETTER.getItemName(), StrUtil.replace(fileStore.getMount(), ":\\", ""));
			// Used space is total minus free. For example, 101 used of 300 total gives 0.33666,
			// which CEILING rounds to 0.337, recorded as 33.7.
			long usageSpace = fileStore.getTotalSpace() - fileStore.getFreeSpace();
			partitionInfo.set(FacilityAttributes.PARTITION_USAGE.getItemName(), usageSpace);
			// The partition rate rounds up (CEILING), while the disk rate rounds down.
			partitionInfo.set(FacilityAttributes.PARTITION_USAGE_PERCENTAGE.getItemName(),
					BigDecimal.valueOf(usageSpace).divide(BigDecimal.valueOf(fileStore.getTotalSpace()), 3, RoundingMode.CEILING)
							.multiply(BigDecimal.valueOf(100L)).doubleValue());
			partitionDetails.add(partitionInfo);
		}
		return partitionDetails;
	}

	/**
	 * 获取显卡3D信息
	 *
	 * @return List<GpuRunning>
	 */
	public static List<GpuRunning> getD3DInfo() {
		// A single COM session covers all three GPU type queries. Results are appended in
		// GpuIntel, GpuAmd, GpuNvidia order.
		WmiQueryHandler h = Objects.requireNonNull(WmiQueryHandler.createInstance());
		boolean comInit = false;
		List<GpuRunning> result = new ArrayList<>();
		try {
			comInit = h.initCOM();
			List<GpuSpecifications> graphicsCardInfo = CommandLineCaptureUtils.getGraphicsCardInfo();

			//---Intel 显卡信息
			List<Map<String, String>> intelHardware = queryHardwareFromOhm(h, HardwareType.GpuIntel);
			// The same result list is filled in place and returned, so if a later step fails, the
			// catch still returns the cards already added.
			result = getGraphicsCard3DS(h, result, graphicsCardInfo, intelHardware);
			log.debug("intelHardware : {},result:{} ", intelHardware, result);

			List<Map<String, String>> amdHardware = queryHardwareFromOhm(h, HardwareType.GpuAmd);
			//---AMD 显卡信息
			result = getGraphicsCard3DS(h, result, graphicsCardInfo, amdHardware);
			log.debug("amdHardware : {},result:{} ", amdHardware, result);

			List<Map<String, String>> nvidiaHardware = queryHardwareFromOhm(h, HardwareType.GpuNvidia);
			//---Nvidia 显卡信息
			result = getGraphicsCard3DS(h, result, graphicsCardInfo, nvidiaHardware);
			log.debug("nvidiaHardware : {},result:{} ", nvidiaHardware, result);
			return result;

		} catch (Exception e) {
			log.warn("COM exception: {}", e.getMessage());
			return result;
		} finally {
			if (comInit) {
				h.unInitCOM();
			}
		}
	}

	private static List<GpuRunning> getGraphicsCard3DS(WmiQueryHandler h, List<GpuRunning> result,
													   List<GpuSpecifications> graphicsCardInfo, List<Map<String, String>> hardwares) {
		if (CollectionUtil.isNotEmpty(hardwares)) {
			// Each call works on its own copy of the specifications, so removing matched cards
			// does not affect other calls or the caller's list.
			List<GpuSpecifications> cardInfos = BeanUtil.copyToList(graphicsCardInfo, GpuSpecifications.class);
			for (Map<String, String> hardware : hardwares) {
				String identifier = hardware.get("Identifier");
				String cardName = hardware.get("name");
				Map<String, Double> d3dTemp = getSensorFromOhm(h, SensorType.Temperature, identifier);
				Map<String, Double> d3dFreq = getSensorFromOhm(h, SensorType.Clock, identifier);
				Map<String, Double> d3dLoad = getSensorFromOhm(h, SensorType.Load, identifier);
				Map<String, Double> d3dMem = getSensorFromOhm(h, SensorType.SmallData, identifier);

				int temp = 0;
				if (!d3dTemp.isEmpty()) {
					for (Map.Entry<String, Double> entry : d3dTemp.entrySet()) {
						// When several entries contain "GPU Core", the last one in HashMap order
						// wins. The value is rounded UP to a whole degree, so 54.2 becomes 55.
						if (entry.getKey().contains("GPU Core")) {
							temp = BigDecimal.valueOf(entry.getValue()).setScale(0, RoundingMode.UP).intValue();
						}
					}
				}
				double freq = 0;
				if (!d3dFreq.isEmpty()) {
					for (Map.Entry<String, Double> entry : d3dFreq.entrySet()) {
						if (entry.getKey().contains("GPU Core")) {
							// Rounds the "GPU Core" clock HALF_UP to 2 decimals, and as with
							// temperature the last matching entry wins.
							freq = BigDecimal.valueOf(entry.getValue()).setScale(2, RoundingMode.HALF_UP).doubleValue();
						}
					}
				}
				Double shareMem = 0D;
				Double dedicateMem = 0D;
				Double shareMemRate = 0D;
				Double dedicateMemRate = 0D;
				Double vMem = 0D;
				Double vMemRate = 0D;
				String deviceKey = "";

				// Memory figures are filled only when memory sensors exist and a specification's
				// device name equals the sensor hardware name exactly. Otherwise every memory
				// value stays 0 and the identifier stays empty.
				if (!d3dMem.isEmpty()) {
					log.debug("使用 cardName：{} 查找 graphicsCardInfo {} ", cardName, cardInfos);
					if (!cardInfos.isEmpty()) {
						GpuSpecifications cardInfo = cardInfos.stream()
								.filter(
										graphicsCard -> cardName
												.equals(graphicsCard.getGpuDeviceName()))
								.findFirst().orElse(null);
						if (cardInfo != null) {
							log.debug("使用 cardname：{} 查找到 CardInfo {} ，开始计算显存使用率", cardName, cardInfo);
							//移除已匹配的显卡，避免同名显卡重复匹配
							cardInfos = cardInfos.stream()
									.filter(ci -> !ci.getGpuDeviceKey()
											.equals(cardInfo.getGpuDeviceKey()))
									.collect(Collectors.toList());

							deviceKey = cardInfo.getGpuDeviceKey();
							for (Map.Entry<String, Double> entry : d3dMem.entrySet()) {
								if (entry.getKey().contains("D3D Shared Memory Used")) {
									shareMem = BigDecimal.valueOf(entry.getValue()).setScale(2, RoundingMode.HALF_UP)
											.doubleValue();
									shareMemRate = calculatePercentage(shareMem, cardInfo.getGpuShareRamMB());
								}
								if (entry.getKey().contains("D3D Dedicated Memory Used")) {
									dedicateMem = BigDecimal.valueOf(entry.getValue()).setScale(2, RoundingMode.HALF_UP)
											.doubleValue();
									dedicateMemRate = calculatePercentage(dedicateMem,
											cardInfo.getGpuDedicatedRamMB());
								}
							}
							// Total video memory is shared plus dedicated, and its rate is
							// measured against the specification's total video RAM.
							vMem = shareMem + dedicateMem;
							vMemRate = calculatePercentage(vMem, cardInfo.getGpuVideoRamMB());

						}

					}
				}
				// The load sensors are stored whole as JSON text, keyed by their de-duplicated
				// sensor names.
				GpuRunning card3D = GpuRunning.builder()
						.gpuIdentifier(deviceKey).gpuName(cardName)
						.gpuTemperature(temp)
						.gpuFrequency(freq)
						.gpuD3dJson(JSONUtil.toJsonStr(d3dLoad))
						.gpuDedicatedRamMBUsed(dedicateMem)
						.gpuDedicatedRamUsedRate(dedicateMemRate)
						.gpuShareRamMBUsed(shareMem)
						.gpuShareRamUsedRate(shareMemRate)
						.gpuTotalRamMB(vMem)
						.gpuTotalRamUsedRate(vMemRate)
						.build();
				result.add(card3D);
			}
		}
		return result;
	}

	/**
	 * 计算显存占用率的公式
	 *
	 * @param divisor     已使用量
	 * @param dividendStr 总量
	 * @return 占用百分比
	 */
	private static Double calculatePercentage(Double divisor, Integer dividendStr) {
		try {
			// Divides used by total to 3 decimals with HALF_UP, then multiplies by 100. For
			// example, 512.5 of 2048 gives 0.25024, then 0.250, then 25.0. A null or zero total
			// throws inside the try, and the method returns 0.
			BigDecimal result = BigDecimal.valueOf(divisor).divide(BigDecimal.valueOf(dividendStr.intValue()), 3, RoundingMode.HALF_UP);
			BigDecimal percentage = result.multiply(BigDecimal.valueOf(100));
			return percentage.doubleValue();
		} catch (Exception e) {
			log.error("the valueStr: {} not a abnormal number.", dividendStr);
			return 0D;
		}
	}

	/**
	 * 获取网卡指标
	 *
	 * @return 网卡指标
	 */
	public static List<NetworkSpecifications> getNetworkCardIndicators() {
		// Every system other than Windows takes the Linux command-based path.
		return ApplicationContext.isWindows() ? getWinNetworkCardIndicators() : getLinuxNetworkCardIndicators();
	}

	public static List<NetworkSpecifications> getWinNetworkCardIndicators() {
		List<NetworkIF> physicalNetwork = getPhysicalNetwork();
		// Reads the settings file again on every call. The "net" group maps text found in a name
		// to a classification, and the first matching entry in the map's iteration order wins,
		// with an empty string when none match.
		Setting setting = getSettings("custom.setting");
		Map<String, String> netTypeMapping = setting.getMap("net");
		//网卡驱动的列表
		List<DriverInfo> driverInfos = getDriverInfo("NET");

		List<NetworkSpecifications> result = new ArrayList<>();
		for (NetworkIF nwIF : physicalNetwork) {
			String modelName = nwIF.getDisplayName();
			// The driver must have a device name exactly equal to the adapter's display name. With
			// no match the driver field is left null.
			DriverInfo nwIFDriver = driverInfos.stream()
					.filter(driver -> StrUtil.equals(driver.getDeviceName(), modelName)).findFirst()
					.orElse(null);
			String netType = netTypeMapping.entrySet().stream()
					.filter(typeMapping -> StrUtil.contains(modelName, typeMapping.getKey())).map(Map.Entry::getValue)
					.findFirst().orElse("");
			NetworkSpecifications cardIndicator = NetworkSpecifications.builder()
					//网卡名称
					.networkModelName(modelName)
					//网卡mac
					.networkMac(nwIF.getMacaddr())
					//网卡驱动+网卡名称+网卡驱动提供商名称
					.networkDriver(
							Objects.nonNull(nwIFDriver) ? NetworkDriver.builder().networkDriverVersion(
											nwIFDriver.getDriverVersion())
									.networkDriverDesc(nwIFDriver.getDeviceName())
									.networkDriverProviderName(nwIFDriver.getDriverProviderName()).build()
									: null)
					.networkClassification(
							netType
					)
					.build();
			result.add(cardIndicator);
		}
		return result;
	}

	public static List<NetworkSpecifications> getLinuxNetworkCardIndicators() {
		// A null result from ip addr makes the requireNonNull in the loop throw a
		// NullPointerException.
		List<NetworkCommandPack> physicalNetwork = getIpAddrShowNetworkLinux();

		//将inxi命令的文本取出放入一个List
		List<String> inxiList = CommandExecutionUtil.executeLinuxCommandWaitTimeout(
				CommandLineCaptureUtils.INXI_N, 2L);

		Setting setting = getSettings("custom.setting");
		Map<String, String> netTypeMapping = setting.getMap("net");

		List<NetworkSpecifications> result = new ArrayList<>();
		String networkModelName = "";
		for (NetworkCommandPack networkCommandPack : Objects.requireNonNull(physicalNetwork)) {
			if (CollUtil.isNotEmpty(inxiList)) {
				String inxiLine = inxiList.stream().filter(s -> s.contains(networkCommandPack.getLogicalName()))
						.findFirst().orElse("");

				log.info("inxiLine : {}", inxiLine);
				if (inxiLine.contains("Network:")) {
					// The model name is the text before "driver:", taken after the second colon
					// when the line contains "Network:" and after the first colon otherwise. For
					// example, "Network: Device-1: Foo Ethernet driver: x" gives "Foo Ethernet",
					// and "Device-2: Bar Wireless driver: y" gives "Bar Wireless".
					networkModelName = inxiLine.split("driver:", 2)[0].trim().split(":", 3)[2].trim();
				} else {
					networkModelName = inxiLine.contains("driver:") ? inxiLine.split("driver:", 2)[0].trim()
							.split(":", 2)[1].trim() : "";
				}
			}
			List<String> ifconfigList = CommandExecutionUtil
					.executeLinuxCommandWaitTimeout("ifconfig " + networkCommandPack.getLogicalName(), 2L);
			log.debug("ifconfigList: {}", ifconfigList);
			// Finds the ifconfig line that contains this interface's MAC, or an empty string if
			// there is none.
			String lineHasSerial = ifconfigList.stream().filter(s -> s.contains(networkCommandPack.getSerial()))
					.findFirst().orElse("");
			log.debug("lineHasSerial: {}", lineHasSerial);
			String finalNetworkModelName = networkModelName;
			// Wireless models are classified by matching the setting keys against the model name.
			// All others are matched against the ifconfig line that carries the MAC.
			String netType = netTypeMapping.entrySet().stream()
					.filter(
							typeMapping -> finalNetworkModelName.contains(
											"Wireless") ? finalNetworkModelName.contains(
											typeMapping.getKey()) :
									lineHasSerial.contains(
											typeMapping.getKey()))
					.map(Map.Entry::getValue)
					.findFirst().orElse("");
			NetworkSpecifications cardIndicator = NetworkSpecifications.builder()
					//网卡名称
					.networkModelName(networkModelName)
					//网卡mac
					.networkMac(networkCommandPack.getSerial())
					//网卡驱动
					.networkDriver(null)
					.networkClassification(
							netType
					)
					.build();
			result.add(cardIndicator);
		}
		return result;
	}

	/**
	 * Creates a new Setting on every call, so the file is read again each time.
	 */
	public static Setting getSettings(String srcFile) {
		return new Setting(srcFile);
	}

	/**
	 * Every line whose whole text matches the pattern starts a new block that includes it. Lines
	 * before the first match form their own block. For example, ["x", "2: a:", "inet", "3: b:"]
	 * gives [["x"], ["2: a:", "inet"], ["3: b:"]]. Empty input gives an empty list.
	 */
	public static List<List<String>> splitList(List<String> list, String regex) {
		List<List<String>> subLists = new ArrayList<>();
		Pattern pattern = Pattern.compile(regex);

		List<String> subList = new ArrayList<>();

		for (String line : list) {
			Matcher matcher = pattern.matcher(line);
			if (matcher.matches()) {
				if (!subList.isEmpty()) {
					subLists.add(subList);
				}
				subList = new ArrayList<>();
			}
			subList.add(line);
		}
		if (!subList.isEmpty()) {
			subLists.add(subList);
		}
		log.debug("splitList===subLists:{}", subLists);
		return subLists;
	}

	public static List<NetworkCommandPack> convertToList(List<List<String>> subLists, String command) {
		List<NetworkCommandPack> networkCommandPackList = new ArrayList<>();

		for (List<String> subList : subLists) {
			// Skips the loopback block, whose first line contains "lo:", and any block with no
			// "link/ether" line.
			if (subList.get(0).contains("lo:") || subList.stream().noneMatch(s -> s.contains("link/ether"))) {
				continue;
			}
			NetworkCommandPack networkCommandPack = new NetworkCommandPack();
			for (String line : subList) {
				switch (command) {
					case "lshw":
						parseLineLshw(networkCommandPack, line);
						break;
					case "ipAddrShow":
						parseLineIpAddrShow(networkCommandPack, line);
						break;
					// An unknown command name leaves the pack empty, but it is still added to the
					// list.
					default:
						break;
				}
			}
			networkCommandPackList.add(networkCommandPack);
		}
		log.debug("convertToList===networkCommandPackList:{}", networkCommandPackList);
		networkCommandPackList.forEach(networkCommandPack -> {
			// A pack without an IPv4 address is marked "已断开" (disconnected), which overrides any
			// status set from its header line.
			if (ObjectUtil.isEmpty(networkCommandPack.getNetworkIpv4Address())) {
				networkCommandPack.setNetworkLinkStatus("已断开");
			}
		});

		return networkCommandPackList;
	}

	private static void parseLineLshw(NetworkCommandPack networkCommandPack, String line) {
		// The header line is skipped. Every other line must contain a colon, because parts[1] is
		// read for each one. It is split at the first colon only, so "logical name: eth0" gives
		// the key "logical name" and the value "eth0".
		if (!line.contains(" *-network")) {
			String[] parts = line.split(":", 2);
			String key = parts[0].trim();
			String value = parts[1].trim();
			switch (key) {
				case "description":
					networkCommandPack.setDescription(value);
					break;
				case "product":
					networkCommandPack.setProduct(value);
					break;
				case "vendor":
					networkCommandPack.setVendor(value);
					break;
				case "physical id":
					networkCommandPack.setPhysicalId(value);
					break;
				case "bus info":
					networkCommandPack.setBusInfo(value);
					break;
				case "logical name":
					networkCommandPack.setLogicalName(value);
					break;
				case "version":
					networkCommandPack.setVersion(value);
					break;
				case "serial":
					networkCommandPack.setSerial(value);
					break;
				case "size":
					networkCommandPack.setSize(value);
					break;
				case "capacity":
					networkCommandPack.setCapacity(value);
					break;
				case "width":
					networkCommandPack.setWidth(value);
					break;
				case "clock":
					networkCommandPack.setClock(value);
					break;
				case "capabilities":
					networkCommandPack.setCapabilities(value);
					break;
				case "configuration":
					networkCommandPack.setConfiguration(value);
					break;
				case "resources":
					networkCommandPack.setResources(value);
					break;
				default:
					break;
			}
		}
	}

	private static void parseLineIpAddrShow(NetworkCommandPack networkCommandPack, String line) {
		log.info("parseLineIpAddrShow========line : {}", line);
		Pattern pattern = Pattern.compile("^\\d+:.*");
		if (pattern.matcher(line).matches()) {
			// For a header such as "2: eth0: <...> mtu 1500 ... qlen 1000", the logical name is
			// "eth0". The number after "qlen" is stored as networkSpeed and must be the last text
			// on the line, and a line without "qlen" stores 0.
			networkCommandPack.setLogicalName(line.split(":", 3)[1].trim());
			networkCommandPack.setNetworkSpeed(line.contains("qlen") ? Integer.valueOf(line.split("qlen")[1].trim()) : 0);
			// The status is "已连接" (connected) unless DOWN, UNKNOWN or DORMANT appears anywhere on
			// the line.
			networkCommandPack.setNetworkLinkStatus(
					StrUtil.containsAny(line, "DOWN", "UNKNOWN", "DORMANT") ? "已断开" : "已连接"
			);
		} else if (line.contains("inet ")) {
			// The DHCP label is set even when the regex below fails. With several inet lines, each
			// later line overwrites the earlier values.
			networkCommandPack.setNetworkDhcpEnabled(line.contains("dynamic") ? "DHCP" : "手动");
			String regexInet = "\\s*inet (\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})/(\\d+) brd (\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})";
			Pattern patternInet = Pattern.compile(regexInet);
			Matcher matcher = patternInet.matcher(line);
			// Only lines that include "brd" match, so an address without a broadcast stays unset
			// and the interface is later marked disconnected. Group 2 is the prefix length, such
			// as "24", not a dotted mask.
			if (matcher.find()) {
				networkCommandPack.setNetworkIpv4Address(matcher.group(1));
				networkCommandPack.setNetworkSubnetMask(matcher.group(2));
				// The gateway is the system's default gateway, as on Windows.
				networkCommandPack.setNetworkGateway(OshiUtil.getOs().getNetworkParams().getIpv4DefaultGateway());
			}
		} else if (line.contains("link/ether")) {
			networkCommandPack.setSerial(extractMacAddress(line));
		}
	}

	/**
	 * find returns the first MAC-shaped text. On a "link/ether" line the interface's own MAC comes
	 * before the brd broadcast MAC, so the own MAC is the one returned. Returns null when no MAC
	 * is found.
	 */
	private static String extractMacAddress(String input) {
		// MAC地址的匹配模式
		String macAddressPattern = "([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})";
		Pattern pattern = Pattern.compile(macAddressPattern);
		Matcher matcher = pattern.matcher(input);
		if (matcher.find()) {
			return matcher.group();
		}
		return null;
	}
}
