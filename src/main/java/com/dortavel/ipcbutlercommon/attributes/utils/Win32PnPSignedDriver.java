package com.dortavel.ipcbutlercommon.attributes.utils;

import cn.hutool.core.util.StrUtil;

import com.sun.jna.platform.win32.COM.WbemcliUtil;

import oshi.annotation.concurrent.ThreadSafe;
import oshi.util.platform.windows.WmiQueryHandler;

/**
 * The type WMI查询Win32_PnPSignedDriver
 *
 */
@ThreadSafe
public class Win32PnPSignedDriver {
    /**
     * The trailing space keeps the class name apart from the appended clause; without it the query
     * would read "Win32_PnPSignedDriverwhere ...".
     */
    private static final String Win32_PnP_SignedDriver = "Win32_PnPSignedDriver ";

    private Win32PnPSignedDriver() {
    }

    /**
     * Query PnP drive wmi result.
     *
     * @param handler the handler
     * @param queryStr the query str 如：where DeviceClass=Camera
     * @return the wmi result
     */
    public static WbemcliUtil.WmiResult<DriveProperty> queryPnPDrive(WmiQueryHandler handler, String queryStr) {
        StringBuilder sb = new StringBuilder(Win32_PnP_SignedDriver);
        // A null or blank filter lists every signed driver; otherwise queryStr must start with the
        // WHERE keyword itself.
        if (StrUtil.isNotBlank(queryStr)){
            sb.append(queryStr);
        }
        // No namespace is given, so JNA's default namespace ROOT\CIMV2 is used.
        WbemcliUtil.WmiQuery<DriveProperty> driveQuery = new WbemcliUtil.WmiQuery<>(sb.toString(),
                DriveProperty.class);
        return handler.queryWMI(driveQuery, false);
    }

    /**
     * Win32_PnP_SignedDriver
     */
    public enum DriveProperty {
        /**
         * 设备类别(Camera...)
         */
        DeviceClass,
        /**
         * 设备唯一id
         */
        DeviceName,
        /**
         * 设备名称
         */
        FriendlyName,
        /**
         * 驱动版本号
         */
        DriverVersion,
        /**
         * 驱动提供者
         */
        DriverProviderName,
        /**
         * 驱动挂载的父级
         */
        PDO
    }
}
