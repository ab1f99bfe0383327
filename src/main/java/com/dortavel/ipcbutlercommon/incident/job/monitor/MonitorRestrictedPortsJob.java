package com.dortavel.ipcbutlercommon.incident.job.monitor;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.system.oshi.OshiUtil;

import com.dortavel.ipcbutlercommon.incident.entity.EndpointMonitorConfig;
import com.dortavel.ipcbutlercommon.incident.entity.enums.Incident;
import com.dortavel.ipcbutlercommon.incident.entity.vo.CheckVo;
import com.dortavel.ipcbutlercommon.mqttservice.entity.data.MqttRpcDataMessage;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import oshi.software.os.InternetProtocolStats.IPConnection;
import oshi.software.os.InternetProtocolStats.TcpState;

/**
 * 受限端口访问监测：检测条件的 code 为端口或端口范围（如 "8080"、"8000-8100"），有已建立的连接访问这些本地端口时上报
 */
@Component
public class MonitorRestrictedPortsJob extends MonitorJob {
    private static final Logger log = LoggerFactory.getLogger(MonitorRestrictedPortsJob.class);

    /**
     * Kept apart from ApqEndpointMonitorJob's tasks.
     */
    private final Map<Incident, ApqEndpointMonitorJob.MonitorTask> restrictedPortsTasks = new ConcurrentHashMap<>();

    public void handleMonitorRestrictedPortsTask(MqttRpcDataMessage taskMsg, ScheduledThreadPoolExecutor schedulerExecutor) {
        handleTask(taskMsg, schedulerExecutor, restrictedPortsTasks, Incident.PORT_ACCESS.getIdentifier());
    }

    @Override
    protected void startTask(EndpointMonitorConfig config) {
        if (config.getEnabled() == 0 || CollUtil.isEmpty(config.getCheckCondition())) {
            return;
        }
        executeMonitorAttrTask(config, () -> {
            try {
                StringBuilder outlierDesc = new StringBuilder();
                for (IPConnection connection : OshiUtil.getOs().getInternetProtocolStats().getConnections()) {
                    if (connection.getState() == TcpState.ESTABLISHED && isRestricted(config, connection.getLocalPort())) {
                        outlierDesc.append("端口").append(connection.getLocalPort()).append("被")
                                .append(address(connection.getForeignAddress())).append(":").append(connection.getForeignPort())
                                .append("访问；");
                    }
                }
                if (outlierDesc.length() > 0) {
                    sendEventMessage(config, outlierDesc.toString());
                }
            } catch (Exception e) {
                log.error("MonitorRestrictedPortsJob error", e);
            }
        });
    }

    private static boolean isRestricted(EndpointMonitorConfig config, int port) {
        for (CheckVo checkVo : config.getCheckCondition()) {
            String[] range = StrUtil.splitToArray(StrUtil.trim(checkVo.getCode()), '-');
            int low = Integer.parseInt(range[0].trim());
            int high = range.length > 1 ? Integer.parseInt(range[1].trim()) : low;
            if (port >= low && port <= high) {
                return true;
            }
        }
        return false;
    }

    private static String address(byte[] address) {
        try {
            return InetAddress.getByAddress(address).getHostAddress();
        } catch (UnknownHostException e) {
            return "";
        }
    }
}
