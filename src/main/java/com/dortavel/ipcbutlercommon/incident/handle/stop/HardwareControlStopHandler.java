/*
 * Resets hardware monitoring. A stop command carries a JSON array of port conditions, which the
 * start handler normalises and the shared utility applies; those conditions are then removed from
 * the single merged strategy stored under "controll_4_merge". That merged record holds a
 * "condition" array and a "reportIncident" object. After a stop it keeps only the conditions the
 * command did not name, and it drops report entries for the stopped keys. The bulk stop reads the
 * merged record itself and sends all its conditions down the same path, which leaves the record
 * with no conditions.
 */
package com.dortavel.ipcbutlercommon.incident.handle.stop;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.dortavel.ipcbutlercommon.entity.Strategy;
import com.dortavel.ipcbutlercommon.incident.entity.HwPortControllerDto;
import com.dortavel.ipcbutlercommon.incident.entity.enums.RemoteRpcTask;
import com.dortavel.ipcbutlercommon.incident.handle.RpcCommandHandler;
import com.dortavel.ipcbutlercommon.incident.handle.start.HardwareControlStartHandler;
import com.dortavel.ipcbutlercommon.incident.utils.HwPortControllerUtil;
import com.dortavel.ipcbutlercommon.mqttservice.entity.data.MqttRpcDataMessage;
import com.dortavel.ipcbutlercommon.mqttservice.impl.MqttServiceImpl;
import com.dortavel.ipcbutlercommon.service.IStrategyService;

import java.util.List;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Component;

/**
 * @Description 硬件监控停止处理器
 */
@Slf4j
@Component
public class HardwareControlStopHandler implements RpcCommandHandler {

    @Resource
    private HardwareControlStartHandler hardwareControlStartHandler;
    @Resource
    private IStrategyService strategyService;

    @Override
    public void handle(int requestId, String bizId, MqttRpcDataMessage dataMessage, MqttServiceImpl mqttService) {
        String method = dataMessage.getMethod();
        if(!StrUtil.equals(method, RemoteRpcTask.HARDWARE_CONTROL_STOP.getMethod())) {
            return;
        }
        String params = dataMessage.getParams();
        // A missing or empty params string ends the call without any response being sent.
        if(StrUtil.isEmpty(params)) {
            log.info("未获取到获取硬件RESET监控配置");
            return;
        }

        try {
            JSONArray condition = JSONUtil.parseArray(params);
            // Normalisation works on the parsed array before it is mapped to DTOs, so the mapping
            // sees the adjusted entries.
            hardwareControlStartHandler.normalizedConditions(condition);

            List<HwPortControllerDto> hwPortControllerDtos = JSONUtil.toList(condition,HwPortControllerDto.class);
            Long sendTime = dataMessage.getSendTime();
            log.info("收到硬件策略RESET下发请求, sendTime:{}, params:{}",sendTime, params);

            // 处理下发的硬件监控列表
            handlingHardwareControlPolicies(hwPortControllerDtos);

            mqttService.onDeviceRpcCommonResponse(true, requestId, bizId, method);
        } catch (Exception e) {
            log.error("APQ_HWPORT ERROR.", e);
            mqttService.onDeviceRpcCommonResponse(false, requestId, bizId, method);
        }


    }

    /**
     * Order matters: the conditions are applied to the hardware first, and the merged record is
     * rewritten only afterwards.
     */
    private void handlingHardwareControlPolicies(List<HwPortControllerDto> hwPortControllerDtos){
        HwPortControllerUtil.handlingHardwareControlPolicies(hwPortControllerDtos);
        updateStrategyData(hwPortControllerDtos);
    }

    private void updateStrategyData(List<HwPortControllerDto> hwPortControllerDtos) {
        MqttRpcDataMessage persistentEntity = null;
        try {
            // 从数据库中获取硬件监控的merge数据, 找出不在这次下发命令中的条件, 移除后留着保存
            Strategy strategy = strategyService.getStrategyByMethod("controll_4_merge");
            // If the merged record is missing or cannot be read or parsed, the error is logged and
            // the record is left as it is.
            persistentEntity = JSONUtil.toBean(strategy.getMqttRpcDataMessage(), MqttRpcDataMessage.class);
        } catch (Exception e) {
            log.error("硬件监控上报异常merge", e);
            return;
        }

        JSONObject newParams = new JSONObject();
        List<HwPortControllerDto> persistentHwPortControllerDtos = null;
        if (null != persistentEntity) {
            String persistentEntityParams = persistentEntity.getParams();
            JSONObject persistentEntityTaskParams = JSONUtil.parseObj(persistentEntityParams);
            JSONArray persistentEntityCondition = persistentEntityTaskParams.getJSONArray("condition");
            JSONObject reportIncident = persistentEntityTaskParams.getJSONObject("reportIncident");
            // Drops each report entry keyed by the name of a DTO's key, so the stopped ports no
            // longer appear in the merged report data.
            hwPortControllerDtos.stream().map(dto -> dto.getKey().getName()).forEach(reportIncident::remove);
            newParams.set("reportIncident", reportIncident);
            if (CollectionUtil.isNotEmpty(persistentEntityCondition)) {
                persistentHwPortControllerDtos = JSONUtil.toList(persistentEntityCondition, HwPortControllerDto.class);
                // Removal depends on the DTO's equality. For example, stored conditions A and B
                // with a command naming A leave only B to be saved.
                persistentHwPortControllerDtos.removeAll(hwPortControllerDtos);
            }
        }

        // newParams 封装修改为merge所用数据
        newParams.set("condition", persistentHwPortControllerDtos);

        // The rewritten record replaces the old one under the same fixed key and gets a fresh send
        // time.
        MqttRpcDataMessage resetMqttRpcDataMessage = MqttRpcDataMessage.builder().sendTime(System.currentTimeMillis()).method("controll_4_merge").params(JSONUtil.toJsonStr(newParams)).build();
        strategyService.addOrUpdateStrategy(resetMqttRpcDataMessage,"controll_4_merge");
    }

    // 停止硬件监控列表
    public void stopHardwareList() {
        // 从数据库中获取硬件监控的merge数据
        Strategy strategyHardware = strategyService.getStrategyByMethod("controll_4_merge");
        // No merged record means nothing was started, so there is nothing to reset.
        if (ObjectUtil.isEmpty(strategyHardware)) {
            return;
        }

        MqttRpcDataMessage mqttRpcDataMessage = JSONUtil.toBean(strategyHardware.getMqttRpcDataMessage(), MqttRpcDataMessage.class);
        String params = mqttRpcDataMessage.getParams();
        if(StrUtil.isEmpty(params)) {
            return;
        }

        JSONObject parseObj = JSONUtil.parseObj(params);
        JSONArray condition = parseObj.getJSONArray("condition");
        if(CollUtil.isEmpty(condition)) {
            return;
        }

        // The stored conditions are applied as a stop, and handlingHardwareControlPolicies then
        // subtracts them from this same record, so its condition list ends up empty.
        List<HwPortControllerDto> hwPortControllerDtos = JSONUtil.toList(parseObj.getJSONArray("condition"), HwPortControllerDto.class);
        log.info("停止所有硬件任务, params:{}", params);
        handlingHardwareControlPolicies(hwPortControllerDtos);
    }

}
