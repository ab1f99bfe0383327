/*
 * Handles the RPC commands that stop a black list or a white list, and offers bulk stop methods
 * for both lists. A stop command overwrites the stored strategy for the list with a record whose
 * params are null, reruns the matching control job, and then answers the platform with success or
 * failure. The bulk methods read every stored start strategy and clear the params of those that
 * still hold any. Each cleared record is saved back under its method and request id, and the job
 * is rerun after each save. Both paths save through the strategy service before running a job, so
 * the job sees the cleared record.
 */
package com.dortavel.ipcbutlercommon.incident.handle.stop;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.dortavel.ipcbutlercommon.entity.Strategy;
import com.dortavel.ipcbutlercommon.incident.entity.enums.RemoteRpcTask;
import com.dortavel.ipcbutlercommon.incident.handle.RpcCommandHandler;
import com.dortavel.ipcbutlercommon.incident.job.BlackListControlJob;
import com.dortavel.ipcbutlercommon.incident.job.WhiteListControlJob;
import com.dortavel.ipcbutlercommon.mqttservice.entity.data.MqttRpcDataMessage;
import com.dortavel.ipcbutlercommon.mqttservice.impl.MqttServiceImpl;
import com.dortavel.ipcbutlercommon.service.IStrategyService;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @Description 黑白名单停止命令处理器
 */
@Slf4j
@Component
public class BlackWhiteListStopHandler implements RpcCommandHandler {

    /**
     * Optional injection: the field stays null when no such job bean exists in the context, and
     * the white-list job below is injected the same way.
     */
    @Autowired(required = false)
    private BlackListControlJob blackListJob;
    @Autowired(required = false)
    private WhiteListControlJob whiteListJob;
    @Resource
    private IStrategyService strategyService;

    @Override
    public void handle(int requestId, String bizId, MqttRpcDataMessage dataMessage, MqttServiceImpl mqttService) {
        String method = dataMessage.getMethod();
        // Commands other than the two stop methods are ignored and get no response, which leaves
        // them to other handlers.
        if(!StrUtil.equalsAny(method, RemoteRpcTask.BLACK_LIST_STOP.getMethod(), RemoteRpcTask.WHITE_LIST_STOP.getMethod())) {
            return;
        }

        // Chooses the stored record family: "WhiteList" only for the exact method
        // "WhiteList_allow", and "BlackList" for anything else that passed the check above.
        String resetMethod = StrUtil.equals(method, "WhiteList_allow") ? "WhiteList" : "BlackList";
        try {
            MqttRpcDataMessage resetMqttRpcDataMessage = MqttRpcDataMessage.builder().sendTime(System.currentTimeMillis()).method(resetMethod).params(null).build();
            // The key joins the family with the part of bizId before its first "_ALLOW". For
            // example, bizId "42_ALLOW" on the black-list path gives "BlackList_42", and a bizId
            // without "_ALLOW" is used whole. Null params mark the stored list as stopped.
            strategyService.addOrUpdateStrategy(resetMqttRpcDataMessage, resetMethod + "_" + StrUtil.subBefore(bizId, "_ALLOW", false));

            // 重新执行黑白名单控制任务
            if(StrUtil.equals(method, RemoteRpcTask.BLACK_LIST_STOP.getMethod())) {
                blackListJob.doBlackListControl();
            } else if (StrUtil.equals(method, RemoteRpcTask.WHITE_LIST_STOP.getMethod())) {
                whiteListJob.doWhiteListControl();
            }

            // The success reply goes out only after both the save and the job return; any
            // exception from them produces a failure reply instead.
            mqttService.onDeviceRpcCommonResponse(true, requestId, bizId, method);
        } catch (Exception e) {
            log.error("Failed to process rpc command persistent ", e);
            mqttService.onDeviceRpcCommonResponse(false, requestId, bizId, method);
        }

    }

    // 停止全部黑名单
    public void stopBlackList() {
        List<Strategy> blackList = strategyService.getStrategyByMethodLike(RemoteRpcTask.BLACK_LIST_START.getMethod());
        if (CollUtil.isEmpty(blackList)) {
            return;
        }

        // Each stored JSON is parsed back into a message, and only records whose params are still
        // set, meaning lists not already stopped, are kept.
        List<MqttRpcDataMessage> mqttRpcDataMessageList = blackList.stream()
                .map(strategy -> JSONUtil.toBean(strategy.getMqttRpcDataMessage(), MqttRpcDataMessage.class))
                .filter(mqttRpcDataMessage -> ObjectUtil.isNotEmpty(mqttRpcDataMessage.getParams()))
                .collect(Collectors.toList());
        if(CollUtil.isEmpty(mqttRpcDataMessageList)) {
            return;
        }

        // The job runs once per cleared record, so three active lists cause three runs.
        mqttRpcDataMessageList.forEach(mqttRpcDataMessage -> {
            mqttRpcDataMessage.setParams(null);
            strategyService.addOrUpdateStrategy(mqttRpcDataMessage,mqttRpcDataMessage.getMethod() + "_" + mqttRpcDataMessage.getBizRequestId());
            blackListJob.doBlackListControl();
        });
    }

    // 停止全部白名单
    public void stopWhiteList() {
        List<Strategy> whiteList = strategyService.getStrategyByMethodLike(RemoteRpcTask.WHITE_LIST_START.getMethod());
        // Records whose method is exactly "WhiteList_local" are left out of the bulk stop.
        whiteList = whiteList.stream().filter(strategy -> !"WhiteList_local".equals(strategy.getMethod())).collect(Collectors.toList());
        if (CollUtil.isEmpty(whiteList)) {
            return;
        }

        List<MqttRpcDataMessage> mqttRpcDataMessageList = whiteList.stream()
                .map(strategy -> JSONUtil.toBean(strategy.getMqttRpcDataMessage(), MqttRpcDataMessage.class))
                .filter(mqttRpcDataMessage -> ObjectUtil.isNotEmpty(mqttRpcDataMessage.getParams()))
                .collect(Collectors.toList());
        if(CollUtil.isEmpty(mqttRpcDataMessageList)) {
            return;
        }

        mqttRpcDataMessageList.forEach(mqttRpcDataMessage -> {
            mqttRpcDataMessage.setParams(null);
            strategyService.addOrUpdateStrategy(mqttRpcDataMessage,mqttRpcDataMessage.getMethod() + "_" + mqttRpcDataMessage.getBizRequestId());
            whiteListJob.doWhiteListControl();
        });
    }

}
