/*
 * Applies hardware-control commands and keeps one cumulative record of them. handle parses params,
 * normalizes each condition key, converts the conditions to HwPortControllerDto and applies them
 * through HwPortControllerUtil. Only then are they folded into the stored "controll_4_merge"
 * strategy, which holds every condition received so far plus a reportIncident map keyed by
 * hardware name. A failure at any step is logged and answered with false.
 */
package com.dortavel.ipcbutlercommon.incident.handle.start;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.dortavel.ipcbutlercommon.entity.Strategy;
import com.dortavel.ipcbutlercommon.incident.entity.HwPortControllerDto;
import com.dortavel.ipcbutlercommon.incident.entity.enums.RemoteRpcTask;
import com.dortavel.ipcbutlercommon.incident.handle.RpcCommandHandler;
import com.dortavel.ipcbutlercommon.incident.utils.HwPortControllerUtil;
import com.dortavel.ipcbutlercommon.mqttservice.entity.data.MqttRpcDataMessage;
import com.dortavel.ipcbutlercommon.mqttservice.impl.MqttServiceImpl;
import com.dortavel.ipcbutlercommon.service.IStrategyService;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Component;

/**
 * @Description 硬件监控启动处理器
 */
@Slf4j
@Component
public class HardwareControlStartHandler implements RpcCommandHandler {

    /**
     * Fixed strategy key of the merged record; every command reads and rewrites this one entry.
     */
    private static final String MERGE_METHOD = "controll_4_merge";

    @Resource
    private IStrategyService strategyService;

    /**
     * Applies the conditions through the hardware-port library, then merges them into the
     * "controll_4_merge" record: a condition replaces the stored one of the same hardware, and the
     * command's reportIncident is kept under each of its hardware names.
     */
    @Override
    public void handle(int requestId, String bizId, MqttRpcDataMessage dataMessage, MqttServiceImpl mqttService) {
        String method = dataMessage.getMethod();
        if (!StrUtil.equals(method, RemoteRpcTask.HARDWARE_CONTROL_START.getMethod())) {
            return;
        }
        try {
            JSONObject params = JSONUtil.parseObj(dataMessage.getParams());
            // Keys are normalized before toList so the dto key field receives enum names; a
            // missing condition array yields an empty list.
            JSONArray condition = normalizedConditions(params.getJSONArray("condition"));
            List<HwPortControllerDto> hwPortControllerDtos = JSONUtil.toList(condition, HwPortControllerDto.class);
            log.info("收到硬件策略下发请求, sendTime:{}, params:{}", dataMessage.getSendTime(), dataMessage.getParams());

            // Applying comes before merging: if the hardware step throws, nothing is stored and
            // the reply is false.
            HwPortControllerUtil.applyHardwareControlPolicies(hwPortControllerDtos);
            mergeStrategyData(hwPortControllerDtos, params.getJSONObject("reportIncident"));

            mqttService.onDeviceRpcCommonResponse(true, requestId, bizId, method);
        } catch (Exception e) {
            log.error("APQ_HWPORT ERROR.", e);
            mqttService.onDeviceRpcCommonResponse(false, requestId, bizId, method);
        }
    }

    /**
     * Condition keys sent as hardware identifiers (e.g. "UsbDrive") become the hardware names
     * (e.g. "USB_DRIVE"); keys that already are names stay. The array is changed in place.
     */
    public JSONArray normalizedConditions(JSONArray conditions) {
        if (conditions == null) {
            return new JSONArray();
        }
        for (Object condition : conditions) {
            // Each element must be a JSON object; anything else throws ClassCastException and the
            // command is answered false.
            JSONObject jsonCondition = (JSONObject) condition;
            HwPortControllerDto.DeviceHardwareEnum hardware =
                    HwPortControllerDto.DeviceHardwareEnum.getDeviceHardwareByIdentifier(jsonCondition.getStr("key"));
            // Keys that match no identifier, including ones already in name form, are left as
            // sent.
            if (hardware != null) {
                jsonCondition.set("key", hardware.name());
            }
        }
        return conditions;
    }

    private void mergeStrategyData(List<HwPortControllerDto> hwPortControllerDtos, JSONObject reportIncident) {
        List<HwPortControllerDto> mergedConditions = new ArrayList<>();
        JSONObject mergedReportIncident = new JSONObject();
        Strategy strategy = strategyService.getStrategyByMethod(MERGE_METHOD);
        if (ObjectUtil.isNotEmpty(strategy)) {
            // The stored record is a whole serialized MqttRpcDataMessage; only its params text is
            // read back.
            String mergedParams = JSONUtil.toBean(strategy.getMqttRpcDataMessage(), MqttRpcDataMessage.class).getParams();
            if (StrUtil.isNotEmpty(mergedParams)) {
                JSONObject merged = JSONUtil.parseObj(mergedParams);
                if (merged.getJSONArray("condition") != null) {
                    mergedConditions.addAll(JSONUtil.toList(merged.getJSONArray("condition"), HwPortControllerDto.class));
                }
                if (merged.getJSONObject("reportIncident") != null) {
                    mergedReportIncident = merged.getJSONObject("reportIncident");
                }
            }
        }
        // Stored entries equal to an incoming one under HwPortControllerDto.equals are dropped and
        // the incoming ones appended, so new conditions end up last.
        mergedConditions.removeAll(hwPortControllerDtos);
        mergedConditions.addAll(hwPortControllerDtos);
        for (HwPortControllerDto dto : hwPortControllerDtos) {
            // Every hardware in this command maps to the same reportIncident object, and a command
            // without one leaves earlier entries untouched; e.g. stored {USB_DRIVE: a} plus a new
            // USB_DRIVE condition with reportIncident b gives {USB_DRIVE: b}.
            if (reportIncident != null) {
                mergedReportIncident.set(dto.getKey().name(), reportIncident);
            }
        }
        JSONObject newParams = new JSONObject().set("condition", mergedConditions).set("reportIncident", mergedReportIncident);
        // A fresh message carrying the current time as sendTime is written back, so the record is
        // rewritten on every command, even one with no conditions.
        MqttRpcDataMessage mergeMessage = MqttRpcDataMessage.builder().sendTime(System.currentTimeMillis())
                .method(MERGE_METHOD).params(JSONUtil.toJsonStr(newParams)).build();
        strategyService.addOrUpdateStrategy(mergeMessage, MERGE_METHOD);
    }
}
