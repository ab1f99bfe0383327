package com.dortavel.ipcbutlercommon.incident.utils;

import cn.hutool.core.util.StrUtil;

import com.dortavel.ipcbutlercommon.common.ParseUrlUtil;
import com.dortavel.ipcbutlercommon.context.ApplicationContext;
import com.dortavel.ipcbutlercommon.incident.service.IDeviceChangeCallback;
import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * 硬件接口管控库（apq_hwport.dll）：设备权限的查询与设置、设备变更通知。仅在 Windows 加载，其他系统 instanceDll 为 null。
 */
public interface IHwPortController extends Library {

    IHwPortController instanceDll = load();

    int APQ_HWPORT_Initialize();

    int APQ_HWPORT_Uninitialize();

    int APQ_HWPORT_Register_Device_Notification(IDeviceChangeCallback callback);

    int APQ_HWPORT_Unregister_Device_Notification();

    int APQ_HWPORT_get_normal_device_permit(int deviceId);

    int APQ_HWPORT_set_normal_device_permit(int deviceId, int permit);

    int APQ_HWPORT_get_storage_device_permit(int deviceId);

    int APQ_HWPORT_set_storage_device_permit(int deviceId, int permit);

    /**
     * @param limit 查询时传0
     */
    int APQ_HWPORT_get_net_device_permit(int deviceId, int limit);

    int APQ_HWPORT_set_net_device_permit(int deviceId, int permit, int limit);

    /**
     * 普通设备权限
     */
    enum HwportNormalPermEnum {
        APQ_HWPORT_NORMAL_PERM_ALLOW(0),
        APQ_HWPORT_NORMAL_PERM_DENY(1);

        private final int code;

        HwportNormalPermEnum(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * 存储设备权限
     */
    enum HwportStoragePermEnum {
        APQ_HWPORT_STORAGE_PERM_READ_WRITE(0),
        APQ_HWPORT_STORAGE_PERM_READ_ONLY(1),
        APQ_HWPORT_STORAGE_PERM_WRITE_IN_ONLY(2),
        APQ_HWPORT_STORAGE_PERM_WRITE_OUT_ONLY(3);

        private final int code;

        HwportStoragePermEnum(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * 网络设备权限
     */
    enum HwportNetPermEnum {
        APQ_HWPORT_NET_PERM_ALLOW(0),
        APQ_HWPORT_NET_PERM_DENY(1),
        APQ_HWPORT_NET_PERM_LIMIT(2),
        APQ_HWPORT_NET_PERM_NO_LIMIT(3);

        private final int code;

        HwportNetPermEnum(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * 按 JVM 位数选择 DLL，与其他本地库的加载方式相同
     */
    private static IHwPortController load() {
        if (!ApplicationContext.isWindows()) {
            return null;
        }
        String jvmBits = System.getProperty("sun.arch.data.model");
        String dllPath = ParseUrlUtil.parseAbsolutePath("/lib/windows/apq/"
                        + ((StrUtil.isNotEmpty(jvmBits) && StrUtil.contains(jvmBits, "64")) ? "apq_hwportx64.dll" : "apq_hwport.dll"),
                System.getProperty("user.dir") + "/ipc-butler-common");
        return Native.load(dllPath, IHwPortController.class);
    }
}
