package com.dortavel.ipcbutlercommon.incident.utils;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;

import com.dortavel.ipcbutlercommon.incident.entity.HwPortControllerDto;
import com.dortavel.ipcbutlercommon.incident.utils.IHwPortController.HwportNetPermEnum;
import com.dortavel.ipcbutlercommon.incident.utils.IHwPortController.HwportNormalPermEnum;
import com.dortavel.ipcbutlercommon.incident.utils.IHwPortController.HwportStoragePermEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 硬件接口管控策略下发：按条件设置各设备的权限，期望值与 ApqControlJob 的检查一致
 */
public class HwPortControllerUtil {

    private static final Logger log = LoggerFactory.getLogger(HwPortControllerUtil.class);

    /**
     * 把每个条件下的设备恢复为不受限的权限：普通设备允许、存储设备读写、网络设备允许
     */
    public static void handlingHardwareControlPolicies(List<HwPortControllerDto> hwPortControllerDtos) {
        setPermits(hwPortControllerDtos, true);
    }

    /**
     * 按每个条件的 doType、limitType 设置其设备的权限
     */
    public static void applyHardwareControlPolicies(List<HwPortControllerDto> hwPortControllerDtos) {
        setPermits(hwPortControllerDtos, false);
    }

    /**
     * 依次设置每个条件下各设备的权限（reset 为 true 时恢复为不受限），库在前后初始化与反初始化
     */
    private static void setPermits(List<HwPortControllerDto> hwPortControllerDtos, boolean reset) {
        int ret = IHwPortController.instanceDll.APQ_HWPORT_Initialize();
        log.info("APQ_HWPORT_Initialize ret:{}", ret);
        try {
            for (HwPortControllerDto dto : hwPortControllerDtos) {
                HwPortControllerDto.DeviceHardwareEnum hardware = dto.getKey();
                for (Integer hwDeviceId : hardware.getHwDeviceIds()) {
                    if (Objects.equals(hardware.getHwGroup(), "Normal")) {
                        // doType 1 禁用
                        ret = IHwPortController.instanceDll.APQ_HWPORT_set_normal_device_permit(hwDeviceId, !reset && dto.getDoType() == 1
                                ? HwportNormalPermEnum.APQ_HWPORT_NORMAL_PERM_DENY.getCode() : HwportNormalPermEnum.APQ_HWPORT_NORMAL_PERM_ALLOW.getCode());
                    } else if (Objects.equals(hardware.getHwGroup(), "Storage")) {
                        ret = IHwPortController.instanceDll.APQ_HWPORT_set_storage_device_permit(hwDeviceId,
                                (reset ? HwportStoragePermEnum.APQ_HWPORT_STORAGE_PERM_READ_WRITE : storagePermit(dto)).getCode());
                    } else if (Objects.equals(hardware.getHwGroup(), "NET")) {
                        ret = IHwPortController.instanceDll.APQ_HWPORT_set_net_device_permit(hwDeviceId,
                                (reset ? HwportNetPermEnum.APQ_HWPORT_NET_PERM_ALLOW : netPermit(dto)).getCode(), dto.getValue());
                    }
                    log.info("APQ_HWPORT set permit reset:{}, doType:{}, limitType:{}, value:{}, hwDeviceId:{}, name:{}, ret:{}",
                            reset, dto.getDoType(), dto.getLimitType(), dto.getValue(), hwDeviceId, hardware.getName(), ret);
                }
            }
        } finally {
            ret = IHwPortController.instanceDll.APQ_HWPORT_Uninitialize();
            log.info("APQ_HWPORT_Uninitialize ret:{}", ret);
        }
    }

    /**
     * doType 1 时 limitType 1~4 依次为读写、只读、只写入、只写出，其余为读写
     */
    private static HwportStoragePermEnum storagePermit(HwPortControllerDto dto) {
        if (dto.getDoType() != 1) {
            return HwportStoragePermEnum.APQ_HWPORT_STORAGE_PERM_READ_WRITE;
        }
        switch (dto.getLimitType()) {
            case 2:
                return HwportStoragePermEnum.APQ_HWPORT_STORAGE_PERM_READ_ONLY;
            case 3:
                return HwportStoragePermEnum.APQ_HWPORT_STORAGE_PERM_WRITE_IN_ONLY;
            case 4:
                return HwportStoragePermEnum.APQ_HWPORT_STORAGE_PERM_WRITE_OUT_ONLY;
            default:
                return HwportStoragePermEnum.APQ_HWPORT_STORAGE_PERM_READ_WRITE;
        }
    }

    /**
     * doType 1 时 limitType 5 不限速、6 限速，其余允许；否则禁用
     */
    private static HwportNetPermEnum netPermit(HwPortControllerDto dto) {
        if (dto.getDoType() != 1) {
            return HwportNetPermEnum.APQ_HWPORT_NET_PERM_DENY;
        }
        return dto.getLimitType() == 5 ? HwportNetPermEnum.APQ_HWPORT_NET_PERM_NO_LIMIT
                : dto.getLimitType() == 6 ? HwportNetPermEnum.APQ_HWPORT_NET_PERM_LIMIT
                : HwportNetPermEnum.APQ_HWPORT_NET_PERM_ALLOW;
    }

    /**
     * 本地配置的条件 key 可含多个硬件（逗号分隔），每个硬件得到一个同样设置的条件
     */
    public static List<HwPortControllerDto> adapterLocalConfigConditionToHwDtos(JSONArray condition) {
        List<HwPortControllerDto> hwPortControllerDtos = new ArrayList<>();
        for (Object cond : condition) {
            JSONObject jsonCondition = (JSONObject) cond;
            for (String key : jsonCondition.getStr("key").split(",")) {
                HwPortControllerDto dto = new HwPortControllerDto();
                dto.setKey(HwPortControllerDto.DeviceHardwareEnum.valueOf(key.trim()));
                dto.setDoType(jsonCondition.getInt("doType", 0));
                dto.setLimitType(jsonCondition.getInt("limitType", 0));
                dto.setValue(jsonCondition.getInt("value", 0));
                dto.setCategorize(jsonCondition.getStr("categorize"));
                hwPortControllerDtos.add(dto);
            }
        }
        return hwPortControllerDtos;
    }

    private HwPortControllerUtil() {}
}
