/*
 * Handles a device's registration with the platform and the local cleanup when it is cancelled.
 * importAuthorizationData parses an uploaded JSON registration and stores it as the single
 * register row. It then rebuilds the MQTT client and calls sendRegister, which signs a register
 * message and hands it to MqttService. initData first stops the running list, hardware and port
 * controls, then empties every table the platform fills, ending with the register info itself.
 */
package com.dortavel.ipcbutlercommon.service.impl;

import cn.hutool.core.lang.UUID;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.dortavel.ipcbutlercommon.attributes.entity.FacilityAttrContent;
import com.dortavel.ipcbutlercommon.attributes.utils.FacilityAttrInfoBuildUtil;
import com.dortavel.ipcbutlercommon.attributes.utils.FormatAttributesUtil;
import com.dortavel.ipcbutlercommon.common.SaltedSHA256Util;
import com.dortavel.ipcbutlercommon.common.result.Result;
import com.dortavel.ipcbutlercommon.incident.handle.stop.BlackWhiteListStopHandler;
import com.dortavel.ipcbutlercommon.incident.handle.stop.HardwareControlStopHandler;
import com.dortavel.ipcbutlercommon.incident.handle.stop.PortControlStopHandler;
import com.dortavel.ipcbutlercommon.mqttservice.MqttService;
import com.dortavel.ipcbutlercommon.mqttservice.entity.MqttStandardMessage;
import com.dortavel.ipcbutlercommon.mqttservice.entity.MqttTransportParams;
import com.dortavel.ipcbutlercommon.mqttservice.impl.MqttServiceLauncher;
import com.dortavel.ipcbutlercommon.mqttservice.utils.JsonTools;
import com.dortavel.ipcbutlercommon.service.IFacilityRegisterInfoService;
import com.dortavel.ipcbutlercommon.service.IHardwareStrategyService;
import com.dortavel.ipcbutlercommon.service.IImportService;
import com.dortavel.ipcbutlercommon.service.IIncidentRecallService;
import com.dortavel.ipcbutlercommon.service.IPortControlService;
import com.dortavel.ipcbutlercommon.service.ISoftwareTemplateService;
import com.dortavel.ipcbutlercommon.service.IStrategyService;
import com.dortavel.ipcbutlercommon.vo.register.FacilityRegisterInfo;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * 注册信息导入、注册上报、取消注册时的本地数据清理与设备规格上报
 */
@Service
public class ImportServiceImpl implements IImportService {

    private static final Logger log = LoggerFactory.getLogger(ImportServiceImpl.class);

    /**
     * This is the only initData argument that triggers cleanup, and the comparison is exact and
     * case-sensitive.
     */
    private static final String CANCEL_REGISTER = "cancelRegister";

    @Resource
    private MqttService mqttService;
    @Resource
    private MqttServiceLauncher mqttServiceLauncher;
    @Resource
    private IFacilityRegisterInfoService facilityRegisterInfoService;
    @Resource
    private IStrategyService strategyService;
    @Resource
    private ISoftwareTemplateService softwareTemplateService;
    @Resource
    private IHardwareStrategyService hardwareStrategyService;
    @Resource
    private IPortControlService portControlService;
    @Resource
    private IIncidentRecallService incidentRecallService;
    @Resource
    private BlackWhiteListStopHandler blackWhiteListStopHandler;
    @Resource
    private HardwareControlStopHandler hardwareControlStopHandler;
    @Resource
    private PortControlStopHandler portControlStopHandler;

    @Value("${apq.clientVersion}")
    private String clientVersion;

    /**
     * 注册数据为注册信息的JSON：写入注册信息，断开原连接后按其中的mqtt地址与secretKey重新连接，再发送注册
     */
    @Override
    public Result importAuthorizationData(MultipartFile file) throws Exception {
        // The whole upload is decoded as UTF-8 and bound to FacilityRegisterInfo. Keys missing
        // from the JSON stay null, so the check below is what rejects an incomplete file.
        FacilityRegisterInfo info = JSONUtil.toBean(new String(file.getBytes(), StandardCharsets.UTF_8), FacilityRegisterInfo.class);
        // hasBlank is true when any value is null, empty or only whitespace. productId is checked
        // for null separately. When this check fails, nothing is stored and nothing reconnects.
        if (StrUtil.hasBlank(info.getSecretKey(), info.getFacilityCode(), info.getMqttAddrHost(), info.getMqttAddrPort())
                || Objects.isNull(info.getProductId())) {
            return Result.fail("invalid authorization data");
        }
        // The register table is kept to one row. When a row exists, its id is copied onto the new
        // info, so the update overwrites it instead of adding a second registration.
        FacilityRegisterInfo stored = facilityRegisterInfoService.getFacilityRegisterInfo();
        if (Objects.isNull(stored)) {
            facilityRegisterInfoService.addFacilityRegisterInfo(info);
        } else {
            info.setId(stored.getId());
            facilityRegisterInfoService.updateFacilityRegisterInfo(info);
        }
        // The old client is cleaned up and a new one is initialised only after the new
        // registration is stored, and both happen before the register message is sent.
        mqttServiceLauncher.cleanTbClient();
        mqttServiceLauncher.reInitMqttClient();
        FacilityRegisterInfo registerInfo = facilityRegisterInfoService.getFacilityRegisterInfo();
        // A failed send still leaves the new registration stored and the client rebuilt; only the
        // Result reports the failure.
        return sendRegister(registerInfo) ? Result.success(registerInfo) : Result.fail("send register failed");
    }

    /**
     * 注册消息：functionItem register，签名以 productId、facilityCode、secretKey、token 与创建时间计算
     */
    @Override
    public Boolean sendRegister(FacilityRegisterInfo facilityRegisterInfo) {
        // Without info or a productId nothing is built or sent, and importAuthorizationData turns
        // this false into its send register failed result.
        if (Objects.isNull(facilityRegisterInfo) || Objects.isNull(facilityRegisterInfo.getProductId())) {
            log.warn("the register info is empty, abandon sending register.");
            return false;
        }
        try {
            // One timestamp serves as both the signed timestamp and the message createTime, so the
            // two always agree.
            long createTime = System.currentTimeMillis();
            // The signature inputs are productId as a string, facilityCode as deviceId, secretKey,
            // the fixed salt, the token (which may be null) and createTime.
            MqttTransportParams transportParams = MqttTransportParams.builder()
                    .productId(String.valueOf(facilityRegisterInfo.getProductId()))
                    .deviceId(facilityRegisterInfo.getFacilityCode())
                    .secret(facilityRegisterInfo.getSecretKey())
                    .salt("salt")
                    .token(facilityRegisterInfo.getToken())
                    .timestamp(createTime)
                    .build();
            Map<String, Object> data = MapUtil.builder(new HashMap<String, Object>())
                    .put("tenantId", facilityRegisterInfo.getTenantId())
                    .put("customerId", facilityRegisterInfo.getCustomerId())
                    .put("productId", facilityRegisterInfo.getProductId())
                    .put("deviceId", facilityRegisterInfo.getFacilityCode())
                    .put("secret", facilityRegisterInfo.getSecretKey())
                    .put("macAddress", facilityRegisterInfo.getMacAddress())
                    .put("clientVersion", clientVersion)
                    .build();
            MqttStandardMessage message = MqttStandardMessage.builder()
                    .functionItem("register")
                    .subFunctionItem("")
                    .apiVersion("")
                    .createTime(createTime)
                    .sign(SaltedSHA256Util.generateSign(transportParams))
                    .ID(UUID.randomUUID().toString())
                    .data(data)
                    .build();
            // The message is serialised to JSON and parsed back into key/value entries, the form
            // onDeviceRegisterUpdate takes, and the info goes with it.
            mqttService.onDeviceRegisterUpdate(JsonTools.getKvEntries(JsonTools.fromString(JSONUtil.toJsonStr(message))), facilityRegisterInfo);
            // true means only that building and handing over the message threw nothing; it does
            // not mean the platform answered.
            return true;
        } catch (Exception e) {
            log.error("send register error.", e);
            return false;
        }
    }

    /**
     * cancelRegister：先停止正在执行的策略，再清空平台下发的本地数据
     */
    @Override
    public void initData(String data) {
        if (!CANCEL_REGISTER.equals(data)) {
            log.warn("unknown init data: {}", data);
            return;
        }
        // Running controls are stopped before their records are deleted. Each stop goes through
        // stopQuietly, so one failing stop does not skip the rest or the deletes that follow.
        stopQuietly(blackWhiteListStopHandler::stopBlackList);
        stopQuietly(blackWhiteListStopHandler::stopWhiteList);
        stopQuietly(hardwareControlStopHandler::stopHardwareList);
        stopQuietly(portControlStopHandler::stopPortControlList);
        // The deletes are not wrapped, so an exception here stops the remaining deletes. The
        // register info is removed last, so it survives a cleanup that fails partway.
        strategyService.deleteAllStrategy();
        softwareTemplateService.deleteAllSoftwareTemplate();
        hardwareStrategyService.deleteAllHardwareStrategy();
        portControlService.deleteAllPortControl();
        incidentRecallService.deleteAllIncidentRecall();
        facilityRegisterInfoService.deleteFacilityRegisterInfo();
    }

    private static void stopQuietly(Runnable stop) {
        try {
            stop.run();
        } catch (Exception e) {
            log.error("stop strategy error.", e);
        }
    }

    @Override
    public void sendAttributesSpecifications() {
        FacilityRegisterInfo facilityRegisterInfo = facilityRegisterInfoService.getFacilityRegisterInfo();
        // Specifications built from this machine are formatted into a map keyed by attribute name.
        // The map is then serialised and re-parsed into key/value entries, the same conversion
        // sendRegister uses.
        Map<String, FacilityAttrContent> specifications = FormatAttributesUtil.formatSpecificationsAttributes(
                FacilityAttrInfoBuildUtil.buildFacilityAttributesSpecifications());
        mqttService.uploadDeviceAttributes(JsonTools.getKvEntries(JsonTools.fromString(JSONUtil.toJsonStr(specifications))), facilityRegisterInfo);
    }
}
