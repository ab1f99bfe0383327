/*
 * Applies port firewall policies by running Windows netsh commands, once every 60 000 ms. Each run
 * loads the stored strategies whose method matches the port-control task. It keeps only those sent
 * within the last minute. For each port entry in a strategy, it deletes the old TCP and UDP rules
 * for that port. It then adds block or allow rules for the chosen directions. Finally it publishes
 * one success or fail RPC response over MQTT. The helpers run in a fixed chain: checkPortValue,
 * delOldRule, doDisablePort or doEnablePort, doPortTask and executeCmd.
 */
package com.dortavel.ipcbutlercommon.incident.job;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.dortavel.ipcbutlercommon.entity.Strategy;
import com.dortavel.ipcbutlercommon.incident.entity.NetPortControllerDto;
import com.dortavel.ipcbutlercommon.incident.entity.enums.RemoteRpcTask;
import com.dortavel.ipcbutlercommon.incident.utils.WinExecuteUtils;
import com.dortavel.ipcbutlercommon.mqttservice.MqttService;
import com.dortavel.ipcbutlercommon.mqttservice.entity.RpcCommandResponse;
import com.dortavel.ipcbutlercommon.mqttservice.entity.data.MqttRpcDataMessage;
import com.dortavel.ipcbutlercommon.service.IStrategyService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@ConditionalOnExpression("'${apq.job.type:null}'=='all' || '${apq.job.type:null}'=='control'")
public class ApqNetControlJob {

    /**
     * Source of the stored strategies that each run reads; they are never modified here.
     */
    @Resource
    private IStrategyService strategyService;

    /**
     * Freshness window in milliseconds, equal to the 60 000 ms fixedRate below.
     */
    private final Long FIXED_DELAY = 60 * 1000L;

    /**
     * netsh localport 取值：端口号、端口范围、逗号分隔列表或关键字
     */
    private static final Pattern PORT_VALUE_PATTERN = Pattern.compile("^[A-Za-z0-9,\\-]+$");

    @Resource
    private MqttService mqttService;

    /**
     * 按给定的时间间隔 fixedRate 定时执行
     */
    @Scheduled(fixedRate = 60000L)
    protected void controlProgramTask() {
        controlPort();
    }

    /**
     * Reads strategies and applies every fresh port entry. There is no return value; the outcome
     * of each entry is reported only through mqttService.
     */
    private void controlPort() {
        // Taken once before the loop, so every strategy in a run is measured against the same
        // instant.
        long current = System.currentTimeMillis();
        List<Strategy> strategyList = strategyService
                .getStrategyByMethodLike(RemoteRpcTask.PORT_CONTROL_START.getMethod());

        if (CollUtil.isEmpty(strategyList)) {
            log.info("未获取到获取软件链路端口监控配置");
            return;
        }

        for (Strategy strategy : strategyList) {
            MqttRpcDataMessage body = JSONUtil.toBean(strategy.getMqttRpcDataMessage(), MqttRpcDataMessage.class);

            String params = body.getParams();
            // A strategy with blank params is skipped without any response being sent.
            if (StrUtil.isNotBlank(params)) {

                Long sendTime = body.getSendTime();
                // params must be a JSON array; each element becomes one port entry with a key, a
                // value and a doType.
                List<NetPortControllerDto> netPortControllerDtos = JSONUtil.toList(params, NetPortControllerDto.class);

                // Only strategies sent within the 60 000 ms before this run started are applied, so
                // a stored strategy is not re-applied on every run. Runs start every 60 000 ms, so
                // one sent during a run is applied by the next. For example, a sendTime 10 000 ms
                // before the start is applied and one 61 000 ms before it is not.
                if ((current - sendTime) <= FIXED_DELAY && !CollUtil.isEmpty(netPortControllerDtos)) {
                    log.info("收到软件链路端口策略下发请求, sendTime:{}, params:{}", sendTime, params);
                    Process process = null;
                    // Each entry gets exactly one response, whether the try block ends normally or
                    // in the catch.
                    for (NetPortControllerDto netPortControllerDto : netPortControllerDtos) {

                        NetPortControllerDto.DeviceNetHardwareEnum deviceNetHardwareEnum = netPortControllerDto
                                .getKey();
                        String value = netPortControllerDto.getValue();
                        // doType picks the direction in doPortTask: 0 is outbound, 1 is inbound
                        // and 2 is both. It is also part of the rule name.
                        int doType = netPortControllerDto.getDoType();
                        String doTypeStr;
                        if (doType == 1) {
                            doTypeStr = "";
                        } else {
                            doTypeStr = "out";
                        }

                        try {
                            // Deleting first means that re-applying the same port and doType
                            // replaces the rules instead of adding duplicates. Rules for the same
                            // port under a different doType have a different name and stay in
                            // place.
                            delOldRule(value, doType);

                            // A key other than DISABLE_PORT or ENABLE_PORT only deletes the old
                            // rules and still reports success.
                            if (Objects.equals(NetPortControllerDto.DeviceNetHardwareEnum.DISABLE_PORT,
                                    deviceNetHardwareEnum)) {

                                // netsh advfirewall firewall add rule
                                // name="_apq_65316_tcp_1"
                                // protocol=TCP dir=in localport=65316 action=block
                                doDisablePort(value, doType);
                            } else if (Objects.equals(NetPortControllerDto.DeviceNetHardwareEnum.ENABLE_PORT,
                                    deviceNetHardwareEnum)) {
                                // netsh advfirewall firewall add rule
                                // name="_apq_65316_tcp_1"
                                // protocol=TCP dir=in localport=65316 action=allow
                                doEnablePort(value, doType);
                            }

                            // Reaching here means no IOException was thrown, and only that decides
                            // success; the netsh output text is not examined.
                            Map<String, String> paramsNode = new HashMap<>();
                            paramsNode.put("code", "1");
                            paramsNode.put("msg", "success");
                            paramsNode.put("status", "success");

                            RpcCommandResponse rpcCommandResponse = RpcCommandResponse.builder()
                                    .requestId(body.getRequestId()).bizRequestId(body.getBizRequestId())
                                    .method(RemoteRpcTask.PORT_CONTROL_START.getMethod())
                                    .data(new JSONObject(paramsNode).toString()).build();

                            mqttService.onDeviceRpcResponse(rpcCommandResponse);
                        } catch (IOException e) {
                            // Reached when checkPortValue rejects the value, among other
                            // IOExceptions. The loop then goes on with the next entry, so one bad
                            // entry does not stop the others.
                            log.error("软件链路端口监控上报异常", e.getMessage());

                            Map<String, String> paramsNode = new HashMap<>();
                            paramsNode.put("code", "0");
                            paramsNode.put("msg", "fail");
                            paramsNode.put("status", "fail");
                            RpcCommandResponse rpcCommandResponse = RpcCommandResponse.builder()
                                    .requestId(body.getRequestId()).bizRequestId(body.getBizRequestId())
                                    .method(RemoteRpcTask.PORT_CONTROL_START.getMethod())
                                    .data(new JSONObject(paramsNode).toString()).build();
                            mqttService.onDeviceRpcResponse(rpcCommandResponse);
                        }

                    }

                    if (null != process && process.isAlive()) {
                        process.destroy();
                    }
                } else {
                    // Also taken when the strategy is fresh but params parse to an empty list.
                    log.info("未获取到获取软件链路端口监控配置");
                }
            }
        }

    }

    /**
     * Only letters, digits, commas and hyphens pass, e.g. "80", "8000-8010" or "80,443". A value
     * with spaces or quotes is rejected before it can be spliced into a netsh command line.
     */
    private static void checkPortValue(String value) throws IOException {
        if (StrUtil.isBlank(value) || !PORT_VALUE_PATTERN.matcher(value).matches()) {
            throw new IOException("Invalid port value: " + value);
        }
    }

    /**
     * For value 65316 and doType 1, this deletes the rules named "_apq_65316_tcp_1" and
     * "_apq_65316_udp_1". The add methods use the same names for both directions, so one delete
     * per protocol matches the inbound and the outbound rule.
     */
    private void delOldRule(String value, int doType) throws IOException {
        checkPortValue(value);
        // delete old rule if exist
        String deleteShellPre = "netsh advfirewall firewall del rule name=\"_apq_" + value;
        String deleteCmd = deleteShellPre + "_tcp_" + doType + "\"";
        String executeCmdResult = WinExecuteUtils.executeCmd(deleteCmd);
        log.info("处理软件链路端口策略, deleteShell:{}, executeCmdResult:{}", deleteCmd, executeCmdResult);

        // The UDP delete runs even if the TCP delete had nothing to remove; the output is only
        // logged.
        deleteCmd = deleteShellPre + "_udp_" + doType + "\"";
        executeCmdResult = WinExecuteUtils.executeCmd(deleteCmd);
        log.info("处理软件链路端口策略, deleteShell:{}, executeCmdResult:{}", deleteCmd, executeCmdResult);
    }

    /**
     * Builds all four TCP and UDP, inbound and outbound block commands; doPortTask decides which
     * of them run.
     */
    private void doDisablePort(String value, int doType) throws IOException {
        log.info("处理软件链路端口策略,禁用端口...");
        checkPortValue(value);
        // tcp
        String doTcpIn = "netsh advfirewall firewall add rule name=\"_apq_" + value + "_tcp_" + doType
                + "\" protocol=TCP dir=in localport=" + value + " action=block";
        String doTcpOut = "netsh advfirewall firewall add rule name=\"_apq_" + value + "_tcp_" + doType
                + "\" protocol=TCP dir=out localport=" + value + " action=block";
        // udp
        String doUdpIn = "netsh advfirewall firewall add rule name=\"_apq_" + value + "_udp_" + doType
                + "\" protocol=UDP dir=in localport=" + value + " action=block";
        String doUdpOut = "netsh advfirewall firewall add rule name=\"_apq_" + value + "_udp_" + doType
                + "\" protocol=UDP dir=out localport=" + value + " action=block";

        doPortTask(doType, doTcpIn, doTcpOut, doUdpIn, doUdpOut);
    }

    /**
     * Same as doDisablePort, but with action=allow.
     */
    private void doEnablePort(String value, int doType) throws IOException {
        log.info("处理软件链路端口策略,启用端口...");
        checkPortValue(value);
        // tcp
        String doTcpIn = "netsh advfirewall firewall add rule name=\"_apq_" + value + "_tcp_" + doType
                + "\" protocol=TCP dir=in localport=" + value + " action=allow";
        String doTcpOut = "netsh advfirewall firewall add rule name=\"_apq_" + value + "_tcp_" + doType
                + "\" protocol=TCP dir=out localport=" + value + " action=allow";

        // udp
        String doUdpIn = "netsh advfirewall firewall add rule name=\"_apq_" + value + "_udp_" + doType
                + "\" protocol=UDP dir=in localport=" + value + " action=allow";
        String doUdpOut = "netsh advfirewall firewall add rule name=\"_apq_" + value + "_udp_" + doType
                + "\" protocol=UDP dir=out localport=" + value + " action=allow";

        doPortTask(doType, doTcpIn, doTcpOut, doUdpIn, doUdpOut);
    }

    /**
     * Selects the commands for doType. For example, doType 2 runs TCP-in, UDP-in, TCP-out and
     * UDP-out in that order.
     */
    private void doPortTask(int doType, String doTcpIn, String doTcpOut, String doUdpIn, String doUdpOut)
            throws IOException {
        List<String> cmds = new ArrayList<>();
        switch (doType) {
            case 0:
                cmds.add(doTcpOut);
                cmds.add(doUdpOut);
                break;
            case 1:
                cmds.add(doTcpIn);
                cmds.add(doUdpIn);
                break;
            case 2:
                cmds.add(doTcpIn);
                cmds.add(doUdpIn);
                cmds.add(doTcpOut);
                cmds.add(doUdpOut);
                break;
            // An unknown doType adds no commands, so executeCmd returns at once and the caller
            // still reports success.
            default:
                log.warn("Unrecognized port task type.");
                break;
        }

        executeCmd(cmds);
    }

    /**
     * Runs the commands one after another. An IOException from any of them skips the rest and
     * makes controlPort report fail for that entry.
     */
    private void executeCmd(List<String> cmds) throws IOException {
        if (CollectionUtil.isEmpty(cmds)) {
            return;
        }

        for (String cmd : cmds) {
            String executeCmdResult = WinExecuteUtils.executeCmd(cmd);
            log.info("处理软件链路端口策略, doneShell:{}, executeCmdResult:{}", cmd, executeCmdResult);
        }
    }

}
