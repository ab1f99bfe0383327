/*
 * Watches disks in two ways. startTask schedules a job that first reports failed SMART self-tests
 * and abnormal SMART items taken from ApplicationContext. The same job then compares disk models
 * read through OSHI against a per-type cache that is persisted as the "hardware_warning" strategy.
 * startDiskHardwareListener is a separate blocking loop that compares SMART status per disk
 * between cycles and reports disks that were added, removed or changed. Both caches are static,
 * and the first comparison for each only seeds its cache.
 */
package com.dortavel.ipcbutlercommon.incident.job.monitor;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.dortavel.ipcbutlercommon.attributes.utils.DiskSmartUtil;
import com.dortavel.ipcbutlercommon.attributes.utils.IntegratedOshiUtil;
import com.dortavel.ipcbutlercommon.attributes.utils.IpcPublicConfigUtil;
import com.dortavel.ipcbutlercommon.common.WaitUtil;
import com.dortavel.ipcbutlercommon.context.ApplicationContext;
import com.dortavel.ipcbutlercommon.entity.Strategy;
import com.dortavel.ipcbutlercommon.entity.enums.IncidentLevelEnum;
import com.dortavel.ipcbutlercommon.incident.entity.EndpointMonitorConfig;
import com.dortavel.ipcbutlercommon.incident.entity.vo.EventMessage;
import com.dortavel.ipcbutlercommon.mqttservice.entity.data.MqttRpcDataMessage;
import com.dortavel.ipcbutlercommon.service.IStrategyService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 硬盘变化监控
 *
 */
@Component
public class MonitorHardDiskChangesJob extends MonitorJob {
	private static final Logger log = LoggerFactory.getLogger(MonitorHardDiskChangesJob.class);


	@Resource
	private IStrategyService strategyService;

	/**
	 * 按类型缓存硬盘型号与对应ID
	 */
	private static Map<String, Map<String, String>> hardwareCache = new HashMap<>();
	/**
	 * diskSmartCache，用于缓存上一次的smart结果
	 */
	private static Map<String, Integer> diskSmartCacheStatus = new HashMap<>();

	@Override
	public void startTask(EndpointMonitorConfig config) {
		if (config.getEnabled() == 0) {
			return;
		}
		executeMonitorAttrTask(config, () -> {
			try {
				Map<String, String> diskInfoFromSmart = ApplicationContext.getDiskSmartInfos();
				if (MapUtil.isNotEmpty(diskInfoFromSmart)) {
					for (Map.Entry<String, String> smartInfosEntry : diskInfoFromSmart.entrySet()) {
						JSONObject smartInfo = JSONUtil.parseObj(smartInfosEntry.getValue());
						// A failed self-test produces a single event for that disk, and continue
						// skips reporting its abnormal items.
						if (!smartInfo.getBool("diskHealthSelfTest")) {
							sendEventMessage(config, smartInfosEntry.getKey() + ":smart self-assessment failed");
							continue;
						}
						JSONArray abnormalInfos = smartInfo.getJSONArray("diskSmartAbnormalInfos");
						if (CollectionUtil.isNotEmpty(abnormalInfos)) {
							sendEventMessage(config, abnormalInfos);
						}
					}
				}
				String collectForCheck = IntegratedOshiUtil.getDiskStoresModelJsonFromOshi();
				// A raw Map parsed from the OSHI JSON, with disk names as keys and product IDs as
				// values.
				Map<String, String> hardwareCacheRefresh = JSONUtil.toBean(collectForCheck, Map.class);
				checkDiskHardware("hard_disk", hardwareCacheRefresh, config);
			} catch (Exception e) {
				log.error("MonitorHardDiskChanges error", e);
			}
		});
	}

	/**
	 * Each abnormal item becomes its own event. Its level is mapped through IncidentLevelEnum, and
	 * class, type and subtype are overwritten from the config.
	 */
	private void sendEventMessage(EndpointMonitorConfig config, JSONArray abnormalInfos) {
		abnormalInfos.stream()
			.map(info -> (JSONObject) info)
			.map(info -> EventMessage.EventMessageDetail.builder()
				.reportIncidentName(info.getStr("reportIncidentName"))
				.reportIncidentLevel(IncidentLevelEnum.getIncidentLevel(info.getStr("reportIncidentLevel")))
				.outlierDesc(info.getStr("outlierDesc"))
				.actionType(info.getStr("actionType"))
				.result(info.getStr("result"))
				.collectionTime(info.getLong("collectionTime"))
				.build())
			.forEach(info -> {
				info.setReportIncidentClass(config.getReportIncidentClass());
				info.setReportIncidentType(config.getReportIncidentType());
				info.setReportIncidentSubType(config.getReportIncidentSubType());
				EventMessage eventMessage = EventMessage.builder()
					.requestId(config.getId())
					.methodName(config.getReportIncidentIdentifier())
					.params(info)
					.build();
				sendEventMessage(eventMessage);
			});
	}

	/**
	 * Nothing in this class clears it, so the listener loop keeps running on its calling thread.
	 */
	private static boolean listenerFlag = true;

	/**
	 * 监听硬盘变化-使用smart数据检测并记录
	 */
	public void startDiskHardwareListener() {
		// The configured cycle is in seconds; for example, 60 becomes a 60000 ms wait between
		// passes.
		long monitorCycle = IpcPublicConfigUtil.getDiskChangeMonitoringCycle() * 1000L;
		while (listenerFlag) {
			try {
				EndpointMonitorConfig monitorConfig = ApqEndpointMonitorJob.getAttrMonitorConfigByIncidentIdentifier(strategyService,
					"DiskDisconnect");
				// Runs only under local config, and only when the DiskDisconnect entry exists with
				// enabled set to exactly 1. An exception in one pass is logged and the loop waits
				// for the next.
				if (ApplicationContext.isLocalConfigEnable() && Objects.nonNull(monitorConfig)
					&& monitorConfig.getEnabled() == 1) {
					checkDiskHardwareBySmart(monitorConfig);
				}
			} catch (Exception e) {
				log.error("DiskHardwareListener error.", e);
			}
			WaitUtil.waitMilli(monitorCycle);
		}
	}

	/**
	 * 使用smart数据检测硬盘变化
	 */
	private void checkDiskHardwareBySmart(EndpointMonitorConfig config) {
		Map<String, Integer> diskSmartCurrentStatus = DiskSmartUtil.getDiskSmartStatus();
		// The first call only seeds the snapshot. An empty previous snapshot is also just
		// replaced, so disks that appear after an empty reading are not reported as added.
		if (CollectionUtil.isEmpty(diskSmartCacheStatus)) {
			diskSmartCacheStatus = diskSmartCurrentStatus;
			return;
		}
		// Worked example: cache {A:0, B:0} and current {B:2, C:0} give add "C" and remove "A".
		// They also give change "B", because its status differs from the cached one and is
		// non-zero. If B went from 2 back to 0, no change event would be sent.
		List<Map.Entry<String, Integer>> addDisk = diskSmartCurrentStatus.entrySet()
			.stream()
			.filter(entry -> !diskSmartCacheStatus.containsKey(entry.getKey()))
			.collect(Collectors.toList());
		List<Map.Entry<String, Integer>> removeDisk = diskSmartCacheStatus.entrySet()
			.stream()
			.filter(entry -> !diskSmartCurrentStatus.containsKey(entry.getKey()))
			.collect(Collectors.toList());
		if (CollectionUtil.isNotEmpty(addDisk)) {
			log.warn("the disk is add: {}", addDisk);
			sendDiskChangeEvent(config, addDisk.stream().map(Map.Entry::getKey).collect(Collectors.joining(",")), "add");
		}
		if (CollectionUtil.isNotEmpty(removeDisk)) {
			log.warn("the disk is remove: {}", removeDisk);
			sendDiskChangeEvent(config, removeDisk.stream().map(Map.Entry::getKey).collect(Collectors.joining(",")), "remove");
		}
		// 筛选出仍存在、status不相同且当前status不为0的disk
		List<Map.Entry<String, Integer>> changeDisk = diskSmartCacheStatus.entrySet()
			.stream()
			.filter(entry -> diskSmartCurrentStatus.containsKey(entry.getKey()) &&
				!entry.getValue().equals(diskSmartCurrentStatus.get(entry.getKey())) &&
				!diskSmartCurrentStatus.get(entry.getKey()).equals(0))
			.collect(Collectors.toList());
		if (CollectionUtil.isNotEmpty(changeDisk)) {
			log.warn("the disk status is change: {}", changeDisk);
			sendDiskChangeEvent(config, changeDisk.stream().map(Map.Entry::getKey).collect(Collectors.joining(",")), "change");
		}
		// Replaced only after all three comparisons, so every comparison uses the same previous
		// snapshot.
		diskSmartCacheStatus = diskSmartCurrentStatus;
	}

	/**
	 * "add" maps to 硬盘接入, "remove" to 硬盘断开, and any other action to 硬盘状态异常. The description is the
	 * comma-joined list of disk keys.
	 */
	private void sendDiskChangeEvent(EndpointMonitorConfig config, String eventDesc, String action) {
		EventMessage eventMessage = EventMessage.builder()
			.requestId(config.getId())
			.methodName(config.getReportIncidentIdentifier())
			.params(EventMessage.EventMessageDetail.builder()
				.reportIncidentName(StringUtils.equals(action, "add") ? "硬盘接入" :
					(StringUtils.equals(action, "remove") ? "硬盘断开" : "硬盘状态异常"))
				.reportIncidentLevel(config.getReportIncidentLevel())
				.reportIncidentType(config.getReportIncidentType())
				.reportIncidentSubType(config.getReportIncidentSubType())
				.outlierDesc(eventDesc)
				.actionType("记录")
				.result("success")
				.build().init())
			.build();
		sendEventMessage(eventMessage);
		log.info("send disk change event: {}", eventMessage);
	}

	/**
	 * 与缓存的硬盘型号/ID比对，有变化时上报告警并持久化缓存
	 */
	private void checkDiskHardware(String type, Map<String, String> hardwareCacheRefresh, EndpointMonitorConfig config) {
		try {
			// The persisted cache is loaded only while the in-memory cache is empty. A load
			// failure is logged and the cache stays empty, which makes this run seed it.
			if (hardwareCache.isEmpty()) {
				try {
					Strategy strategy = strategyService.getStrategyByMethod("hardware_warning");
					if (null != strategy) {
						MqttRpcDataMessage body = JSONUtil.toBean(strategy.getMqttRpcDataMessage(), MqttRpcDataMessage.class);
						String params = body.getParams();
						if (StrUtil.isNotBlank(params)) {
							Map<String, Map<String, String>> hardwareCacheFromPersistence = JSONUtil.toBean(params, Map.class);
							hardwareCache.putAll(hardwareCacheFromPersistence);
						}
					}
				} catch (Exception e) {
					log.error("采集数据异常", e);
				}
			}
			Map<String, String> hardwareCache4ThisTypeMap = hardwareCache.get(type);
			// With no prior entry for this type, the else branch seeds and persists the refresh
			// without reporting anything.
			if (null != hardwareCache4ThisTypeMap && !hardwareCache4ThisTypeMap.isEmpty()) {
				Map<String, Object> mapRequest = new HashMap<>();
				//如果新一次采集的硬件不存在于上一次的采集结果，则增加动作类型Add
				hardwareCacheRefresh.forEach((k, v) -> {
					//v为产品ID
					if (!hardwareCache4ThisTypeMap.containsValue(v)) {
						// Disks are compared by product ID, not by name, so a renamed disk with
						// the same ID raises nothing.
						Map<String, String> mapRequestDetail = new HashMap<>();
						mapRequestDetail.put("name", k);
						mapRequestDetail.put("value", v);
						mapRequestDetail.put("type", "Add");
						mapRequest.put(k, mapRequestDetail);
					}
				});
				//如果上一次采集的硬件不存在于新一次的采集结果，则增加动作类型Reduce
				hardwareCache4ThisTypeMap.forEach((k, v) -> {
					// The Reduce pass runs second and is keyed by name. A disk whose name stayed
					// but whose ID changed, such as cache {"disk0":"X"} and refresh {"disk0":"Y"},
					// first gets Add with Y, which Reduce with X then replaces.
					if (!hardwareCacheRefresh.containsValue(v)) {
						Map<String, String> mapRequestDetail = new HashMap<>();
						mapRequestDetail.put("name", k);
						mapRequestDetail.put("value", v);
						mapRequestDetail.put("type", "Reduce");
						mapRequest.put(k, mapRequestDetail);
					}
				});
				if (!mapRequest.isEmpty()) {
					mapRequest.put("type", type);
					EventMessage eventMessage = EventMessage.builder()
						.requestId(config.getId())
						.methodName(config.getReportIncidentIdentifier())
						.params(EventMessage.EventMessageDetail.builder()
							.reportIncidentName(config.getReportIncidentName())
							.reportIncidentLevel(config.getReportIncidentLevel())
							.reportIncidentType(config.getReportIncidentType())
							.reportIncidentSubType(config.getReportIncidentSubType())
							.outlierDesc(JSONUtil.toJsonStr(mapRequest))
							.actionType("记录")
							.result("success")
							.build()
							.init()
							.addMessageDetails(mapRequest))
						.build();
					sendEventMessage(eventMessage);
					log.info("存在硬件扫描告警，上报告警事件: mapData:{}", eventMessage);
					// The cache is updated and persisted only when a change was reported. If
					// persisting fails, the error is logged and the in-memory cache keeps the new
					// values.
					hardwareCache.put(type, hardwareCacheRefresh);
					try {
						MqttRpcDataMessage mqttRpcDataMessage = MqttRpcDataMessage.builder()
							.sendTime(System.currentTimeMillis())
							.method("hardware_warning")
							.params(JSONUtil.toJsonStr(hardwareCache))
							.build();
						strategyService.addOrUpdateStrategy(mqttRpcDataMessage,"hardware_warning");
					} catch (Exception e) {
						log.error("采集数据异常", e);
					}
				}
			} else {
				// Seeds this type and persists the whole cache, so later runs have a baseline to
				// compare against.
				hardwareCache.put(type, hardwareCacheRefresh);
				try {
					MqttRpcDataMessage mqttRpcDataMessage = MqttRpcDataMessage.builder()
						.sendTime(System.currentTimeMillis())
						.method("hardware_warning")
						.params(JSONUtil.toJsonStr(hardwareCache))
						.build();
					strategyService.addOrUpdateStrategy(mqttRpcDataMessage,"hardware_warning");
				} catch (Exception e) {
					log.error("采集数据异常", e);
				}
			}
		} catch (Exception e) {
			log.error("硬盘型号/ID变化后报警异常", e);
		}
	}
}
