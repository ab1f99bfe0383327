/*
 * Detects network interfaces that go from connected to down or disappear, and reports the outage
 * as one event once some interface is connected again. Each scheduled run probes the interfaces,
 * OSHI NetworkIF on Windows and IntegratedOshiUtil's Linux probe otherwise, and reduces them to an
 * id-to-connected map. judgeDisconnected compares that map with the previous run's, kept in
 * IntegratedOshiUtil.networkInfoCache, and stamps newly lost interfaces in a shared disconnected
 * cache. dealDisconnection marks an outage with a flag file, then sends the event when the MQTT
 * client is connected and clears the flag and the cache.
 */
package com.dortavel.ipcbutlercommon.incident.job.monitor;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;

import com.dortavel.ipcbutlercommon.attributes.utils.IntegratedOshiUtil;
import com.dortavel.ipcbutlercommon.context.ApplicationContext;
import com.dortavel.ipcbutlercommon.entity.NetworkCommandPack;
import com.dortavel.ipcbutlercommon.incident.entity.EndpointMonitorConfig;
import com.github.rholder.retry.RetryException;
import com.github.rholder.retry.Retryer;
import com.github.rholder.retry.RetryerBuilder;
import com.github.rholder.retry.StopStrategies;
import com.github.rholder.retry.WaitStrategies;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Component;

import oshi.hardware.NetworkIF;

@Slf4j
@Component
public class MonitorNetDisconnectJob extends MonitorJob {

	@Override
	public void startTask(EndpointMonitorConfig config) {
		if (config.getEnabled() == 0) {
			return;
		}
		executeMonitorAttrTask(config, () -> {
			// Exceptions are caught inside the task because scheduleAtFixedRate suppresses all
			// later runs once a run throws.
			try {
				String appPath = ApplicationContext.getAppPath();
				// The flag is on disk, so an unreported outage survives a restart, and its
				// last-modified time is the outage time sent in the event.
				File flag = FileUtil.newFile(appPath + File.separator + "disconnectionFlag");
				if (ApplicationContext.isWindows()) {
					this.doNetDisconnectWindows(config, flag);
				} else {
					this.doNetDisconnectLinux(config, flag);
				}
			} catch (Exception e) {
				log.error("MonitorNetDisconnectJob error", e);
			}
		});
	}

	private void doNetDisconnectWindows(EndpointMonitorConfig config, File flag) throws IOException {
		boolean hasConnector = false;
		boolean disConnector = false;
		List<NetworkIF> physicalNetwork = IntegratedOshiUtil.getPhysicalNetwork();
		if (CollUtil.isEmpty(physicalNetwork)) return;

		// hasConnector decides in dealDisconnection whether this run may report or can only mark
		// the outage.
		if (physicalNetwork.stream().anyMatch(networkIf -> NetworkIF.IfOperStatus.UP.equals(networkIf.getIfOperStatus()))) {
			hasConnector = true;
		}

		Map<String, Boolean> networkStatusMap = physicalNetwork.stream().collect(HashMap::new,
				(map, networkIF) -> {
					// Keyed by MAC address; two interfaces with the same address keep the later
					// status.
					map.put(networkIF.getMacaddr(), NetworkIF.IfOperStatus.UP.equals(networkIF.getIfOperStatus()));
				},
				HashMap::putAll);


		log.info("networkStatusMap: {}", networkStatusMap);

		disConnector = judgeDisconnected(networkStatusMap);

		dealDisconnection(config, flag, disConnector, hasConnector);
	}

	private void doNetDisconnectLinux(EndpointMonitorConfig config, File flag) throws IOException {
		boolean hasConnector = false;
		boolean disConnector = false;
		List<NetworkCommandPack> physicalNetwork = IntegratedOshiUtil.getIpAddrShowNetworkLinux();
		if (CollUtil.isEmpty(physicalNetwork)) return;

		// An interface counts as connected only when its link status equals "已连接" exactly.
		if (physicalNetwork.stream().anyMatch(networkCommandPack -> StrUtil.equals(networkCommandPack.getNetworkLinkStatus(),"已连接"))) {
			hasConnector = true;
		}

		Map<String, Boolean> networkStatusMap = physicalNetwork.stream().collect(HashMap::new,
				(map, networkCommandPack) -> {
					map.put(networkCommandPack.getSerial(), StrUtil.equals(networkCommandPack.getNetworkLinkStatus(),"已连接"));
				},
				HashMap::putAll);
		log.info("networkStatusMap: {}", networkStatusMap);

		disConnector = judgeDisconnected(networkStatusMap);

		dealDisconnection(config, flag, disConnector, hasConnector);
	}

	/**
	 * Returns true when an interface connected in the previous run is now down or absent; an empty
	 * or missing cache is only seeded, returning false. Example: previous {a=true, b=true,
	 * c=false} and current {a=true, b=false}. b is stamped because it went down, and c is ignored
	 * because it was already down. The result is true.
	 */
	private static boolean judgeDisconnected(Map<String, Boolean> networkStatusMap) {

		// AtomicBoolean because the flag is set inside forEach lambdas, which cannot assign a
		// local variable.
		AtomicBoolean disConnector = new AtomicBoolean(false);

		Map<String, Boolean> networkStatusCacheMap = (HashMap) IntegratedOshiUtil.networkInfoCache.get("networkIFStatusCache");

		if (networkStatusCacheMap == null || networkStatusCacheMap.isEmpty()) {
			IntegratedOshiUtil.networkInfoCache.put("networkIFStatusCache", networkStatusMap);
		} else {
			Map<String, String> disconnected = (HashMap) IntegratedOshiUtil.networkInfoCache.get("disconnectedCache");
			if (disconnected == null) {
				disconnected = new HashMap<>();
			}

			Map<String, String> finalDisconnected = disconnected;
			networkStatusCacheMap.forEach((serial, status) -> {
				// 网卡断网或被删除
				if (status && !networkStatusMap.containsKey(serial)) {
					// putIfAbsent keeps the first detection time until a successful report clears
					// the cache.
					finalDisconnected.putIfAbsent(serial, DateUtil.now());
					disConnector.set(true);
				}
			});

			networkStatusMap.forEach((serial, status) -> {
				// 网卡断网
				if (networkStatusCacheMap.get(serial) != null && networkStatusCacheMap.get(serial) && !status) {
					finalDisconnected.putIfAbsent(serial, DateUtil.now());
					disConnector.set(true);
				}
			});

			log.info("disconnected: {}", disconnected);

			IntegratedOshiUtil.networkInfoCache.put("disconnectedCache", disconnected);
			// The current map becomes the next baseline, so a drop is detected only on the run
			// where it first appears.
			IntegratedOshiUtil.networkInfoCache.put("networkIFStatusCache", networkStatusMap);
		}

		return disConnector.get();
	}

	private void dealDisconnection(EndpointMonitorConfig config, File flag, boolean disConnector, boolean hasConnector) throws IOException {
		// 存在已连接的网卡，说明网络可用
		if (hasConnector) {
			log.info("Network connection is normal.");

			// createNewFile leaves an existing flag, and so its time, untouched.
			if (disConnector) {
				if (!flag.canWrite()) {
					flag.setWritable(true);
				}
				boolean newFile = flag.createNewFile();
				log.info("创建断网标志文件是否成功: {}", newFile);
			}


			log.info("网络恢复，检查MqttClient().isConnected():{}", mqttServiceContext.getMqttClient().isConnected());

			// Without a flag or a connected MQTT client nothing is sent, and a later run tries
			// again.
			if (FileUtil.exist(flag) && mqttServiceContext.getMqttClient().isConnected()) {
				Object disconnectedCache = IntegratedOshiUtil.networkInfoCache.get("disconnectedCache");
				Map<String, String> disconnected = disconnectedCache != null ? (HashMap) disconnectedCache : null;
				if(disconnected == null || disconnected.isEmpty()){
					// Nothing to report (e.g. after a restart): the stale flag goes, so a later
					// disconnection gets its own time.
					log.warn("existed Disconnected flag file ,but disconnected cache is null");
					FileUtil.del(flag);
					return;
				}

				StringBuffer sb = new StringBuffer();
				disconnected.forEach((serial, time) -> sb.append("网卡：" + serial + " 断网时间：" + time + ";"));

				String flagTime = DateUtil.format(new Date(flag.lastModified()), "yyyy-MM-dd HH:mm:ss");
				log.info("发送断网事件flagTime:{}, disconnected info :{}",flagTime, sb.toString());
				// Up to 3 attempts in total, 3 seconds apart, retried on any exception.
				Retryer retryer = RetryerBuilder.newBuilder()
						//retryIf 重试条件
						.retryIfExceptionOfType(Exception.class)
						.withStopStrategy(StopStrategies.stopAfterAttempt(3))
						.withWaitStrategy(WaitStrategies.fixedWait(3000, TimeUnit.MILLISECONDS))
						.build();
				try {
					retryer.call(() -> {
						sendEventMessage(config, "断网时间：" + flagTime + ";" + sb.toString());
						return null;
					});
					// Flag and cache are cleared only after a successful send; on failure both
					// stay, so a later run reports the same outage.
					FileUtil.del(flag);
					IntegratedOshiUtil.networkInfoCache.put("disconnectedCache", new HashMap<>());
				} catch (RetryException | ExecutionException e) {
					log.error("发送断网事件，重试3次后仍失败");
				}
			}
		} else {
			// With no interface up, a newly detected drop only creates the flag, and reporting
			// waits for a run with a connected interface.
			if (!FileUtil.exist(flag) && disConnector) {
				if (!flag.canWrite()) {
					flag.setWritable(true);
				}
				boolean newFile = flag.createNewFile();
				log.info("创建断网标志文件是否成功: {}", newFile);
			}
		}
	}


}
