/*
 * Stops software link port control by deleting Windows firewall rules with netsh. A stop command
 * carries a JSON array of port entries, and each valid entry leads to two deletions: one for the
 * tcp rule and one for the udp rule, both named from the entry value and action type. The stored
 * start strategy is then saved with null params so it counts as stopped, and a success or failure
 * reply is sent. The bulk stop does the same for every stored start strategy that still has
 * params; a failed deletion is logged and the record is cleared anyway.
 */
package com.dortavel.ipcbutlercommon.incident.handle.stop;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.dortavel.ipcbutlercommon.entity.Strategy;
import com.dortavel.ipcbutlercommon.incident.entity.NetPortControllerDto;
import com.dortavel.ipcbutlercommon.incident.entity.enums.RemoteRpcTask;
import com.dortavel.ipcbutlercommon.incident.handle.RpcCommandHandler;
import com.dortavel.ipcbutlercommon.incident.utils.WinExecuteUtils;
import com.dortavel.ipcbutlercommon.mqttservice.entity.data.MqttRpcDataMessage;
import com.dortavel.ipcbutlercommon.mqttservice.impl.MqttServiceImpl;
import com.dortavel.ipcbutlercommon.service.IStrategyService;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Component;

/**
 * @Description 端口控制停止命令处理器
 */
@Slf4j
@Component
public class PortControlStopHandler implements RpcCommandHandler {

    @Resource
    private IStrategyService strategyService;

    @Override
    public void handle(int requestId, String bizId, MqttRpcDataMessage dataMessage, MqttServiceImpl mqttService) {
        String method = dataMessage.getMethod();
        if(!StrUtil.equals(method, RemoteRpcTask.PORT_CONTROL_STOP.getMethod())) {
            return;
        }
        String params = dataMessage.getParams();
        if(StrUtil.isEmpty(params)) {
            log.info("未获取到获取硬件RESET监控配置");
            return;
        }

        try {
            // 处理下发端口控制策略
            processSoftwareLinkPortPolicies(dataMessage, params);

            MqttRpcDataMessage resetMqttRpcDataMessage = MqttRpcDataMessage.builder().sendTime(System.currentTimeMillis()).method(RemoteRpcTask.PORT_CONTROL_START.getMethod()).params(null).build();
            // As in the other stop handlers, the key is the start method plus the part of bizId
            // before its first "_ALLOW", and saving it with null params marks that stored port
            // strategy as stopped.
            strategyService.addOrUpdateStrategy(resetMqttRpcDataMessage, RemoteRpcTask.PORT_CONTROL_START.getMethod() + "_" + StrUtil.subBefore(bizId, "_ALLOW", false));

            // Sent only after all deletions and the save return; an IOException from a command or
            // a JSON parse error goes to the failure branch.
            mqttService.onDeviceRpcCommonResponse(true, requestId, bizId, method);
        } catch (Exception e) {
            log.error("Failed to process rpc command persistent ", e);
            mqttService.onDeviceRpcCommonResponse(false, requestId, bizId, method);
        }

    }

    /**
     * 软件链路端口策略重置处理：使用netsh命令行工具删除Windows防火墙中对应的tcp和udp规则
     * @param dataMessage   下发数据
     * @param params        请求体
     * @throws IOException  执行命令失败时抛出
     */
    private static void processSoftwareLinkPortPolicies(MqttRpcDataMessage dataMessage, String params) throws IOException {
        Long sendTime = dataMessage.getSendTime();
        List<NetPortControllerDto> netPortControllerDtos = JSONUtil.toList(params, NetPortControllerDto.class);
        log.info("收到软件链路端口策略Reset下发请求, sendTime:{}, params:{}", sendTime, params);
        for (NetPortControllerDto netPortControllerDto : netPortControllerDtos) {
            netPortControllerDto.getKey();
            String value = netPortControllerDto.getValue();
            int doType = netPortControllerDto.getDoType();
            // A value that could break out of the quoted rule name is skipped with a warning, and
            // the remaining entries are still processed.
            if (!isQuotableRuleNamePart(value)) {
                log.warn("软件链路端口策略规则名称包含非法字符, value:{}", value);
                continue;
            }
            // The rule name is built from a fixed prefix, the value, the protocol and the action
            // type. For value "8080" and doType 1, the first command is netsh advfirewall firewall
            // del rule name="_apq_8080_tcp_1".
            String deleteShellPre = "netsh advfirewall firewall del rule name=\"_apq_" + value;
            String deleteCmd = deleteShellPre + "_tcp_" + doType + "\"";
            String executeCmdResult = WinExecuteUtils.executeCmd(deleteCmd);
            log.info("处理软件链路端口策略, " +
                            "deleteShell:{}, executeCmdResult:{}",
                    deleteCmd, executeCmdResult);

            // The udp deletion runs whatever text the tcp deletion returned; only an exception
            // stops it.
            deleteCmd = deleteShellPre + "_udp_" + doType + "\"";
            executeCmdResult = WinExecuteUtils.executeCmd(deleteCmd);
            log.info("处理软件链路端口策略, " +
                            "deleteShell:{}, executeCmdResult:{}",
                    deleteCmd, executeCmdResult);
        }
    }

    /**
     * Returns true for null, or when the value has no double quote, percent sign, carriage return,
     * line feed or NUL. These characters could close the quoted name early or split the command
     * line.
     */
    private static boolean isQuotableRuleNamePart(String value) {
        return value == null || !StrUtil.containsAny(value, '"', '%', '\r', '\n', '\0');
    }

    // 端口控制停止
    public void stopPortControlList() {
        List<Strategy> portControlList = strategyService.getStrategyByMethodLike(RemoteRpcTask.PORT_CONTROL_START.getMethod());
        if (CollUtil.isEmpty(portControlList)) {
            return;
        }

        List<MqttRpcDataMessage> mqttRpcDataMessageList = portControlList.stream()
                .map(strategy -> JSONUtil.toBean(strategy.getMqttRpcDataMessage(), MqttRpcDataMessage.class))
                .filter(mqttRpcDataMessage -> ObjectUtil.isNotEmpty(mqttRpcDataMessage.getParams()))
                .collect(Collectors.toList());
        if(CollUtil.isEmpty(mqttRpcDataMessageList)) {
            return;
        }

        // If deleting one entry's rules fails, the failure is logged and the record is still
        // cleared and saved. Its params are then null, so a later bulk stop filters it out and
        // does not retry it.
        mqttRpcDataMessageList.forEach(mqttRpcDataMessage -> {
            try {
                processSoftwareLinkPortPolicies(mqttRpcDataMessage, mqttRpcDataMessage.getParams());
            } catch (Exception e) {
                log.error("mqttRpcDataMessage不能为空", e);
            }
            mqttRpcDataMessage.setParams(null);
            strategyService.addOrUpdateStrategy(mqttRpcDataMessage,mqttRpcDataMessage.getMethod() + "_" + mqttRpcDataMessage.getBizRequestId());
        });

    }


}
