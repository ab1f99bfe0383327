/*
 * Reads motherboard sensor values through a native Windows I/O library that is bound once at class
 * load according to JVM bitness. getIpcMotherboardRuntimeInfo wraps its reads in the library's
 * init and uninit calls. Each read goes through getValue, which passes an EmHwType code and an int
 * slot to the native call, and the result maps fixed keys to the raw integers written.
 */
package com.dortavel.ipcbutlercommon.incident.utils;

import cn.hutool.core.util.StrUtil;

import com.dortavel.ipcbutlercommon.common.ParseUrlUtil;
import com.dortavel.ipcbutlercommon.context.ApplicationContext;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QiIoApiUtil {
    private static final Logger log = LoggerFactory.getLogger(QiIoApiUtil.class);
    private static final String JVM_64_BITS = "64";
    private static final String CP_X86_FILE = "32/bin/Qi_IOApi.dll";
    private static final String CP_X64_FILE = "64/bin/Qi_IOApi.dll";
    private static final String DEF_CP_DLL_PATH = System.getProperty("user.dir") + "/ipc-butler-common";
    private static QiIoApi instance;
    private static final Integer DEF_VALUE = 0;

    static {
        try {
            if (ApplicationContext.isWindows()) {
                String jvmBits = System.getProperty("sun.arch.data.model");
                // A "64" data model picks "/lib/windows/QiIOApi/64/bin/Qi_IOApi.dll", and any
                // other value picks the 32-bit build.
                String dllPath = ParseUrlUtil.parseAbsolutePath("/lib/windows/QiIOApi/" +
                        ((StrUtil.isNotEmpty(jvmBits) && StrUtil.contains(jvmBits, JVM_64_BITS))
                                ? CP_X64_FILE : CP_X86_FILE), DEF_CP_DLL_PATH);
                // The encoding property is set only around the load and is cleared right after, so
                // it does not stay set for the rest of the JVM.
                System.setProperty("jna.encoding", "GBK");
                instance = Native.loadLibrary(dllPath, QiIoApi.class);
                System.clearProperty("jna.encoding");
            }
        } catch (Exception e) {
            log.error("init QiIoApi error.", e);
        }
    }

    private static interface QiIoApi extends Library {
        boolean Qi_InitIOApi();
        boolean Qi_UnInitIOApi();
        boolean Qi_GetValue(Integer eType, IntByReference nValue);
    }

    private static boolean initIoApi() {
        boolean isInitSuccess = instance.Qi_InitIOApi();
        log.info("init IoApi result: {}", isInitSuccess);
        return isInitSuccess;
    }

    private static boolean unInitIoApi() {
        boolean isInitSuccess = instance.Qi_UnInitIOApi();
        log.info("unInit IoApi result: {}", isInitSuccess);
        return isInitSuccess;
    }

    /**
     * Returns a new HashMap on each call: ipcBoardTemp comes from code 4, and ipcBoardFan1, 2 and
     * 3 come from codes 1, 2 and 3.
     */
    public static Map<String, Integer> getIpcMotherboardRuntimeInfo() {
        Map<String, Integer> motherboardRuntimeInfo = new HashMap<>();
        try {
            // Init must run before any Qi_GetValue call, and the finally block runs uninit even
            // when a read throws. Init's boolean is only logged, so reads still go ahead after a
            // failed init.
            initIoApi();
            // 主板温度
            motherboardRuntimeInfo.put("ipcBoardTemp", getValue(EmHwType.EM_HW_SYS_TMP.getCode()));
            // 主板外接风扇 1
            motherboardRuntimeInfo.put("ipcBoardFan1", getValue(EmHwType.EM_HW_CPUFAN1.getCode()));
            // 主板外接风扇 2
            motherboardRuntimeInfo.put("ipcBoardFan2", getValue(EmHwType.EM_HW_SYSFAN1.getCode()));
            // 主板外接风扇 3
            motherboardRuntimeInfo.put("ipcBoardFan3", getValue(EmHwType.EM_HW_SYSFAN2.getCode()));
        } finally {
            unInitIoApi();
        }
        return motherboardRuntimeInfo;
    }

    private static Integer getValue(Integer eType) {
        // The slot starts at DEF_VALUE (0), so a read that the library does not fill in, or one
        // that throws before writing, returns 0. The native success flag is only logged.
        IntByReference nValue = new IntByReference(DEF_VALUE);
        try {
            boolean result = instance.Qi_GetValue(eType, nValue);
            log.info("the result: {}", result);
            return nValue.getValue();
        } catch (Exception e) {
            log.error("get IoApi value error", e);
        }
        return nValue.getValue();
    }

    /**
     * Sensor selectors sent to Qi_GetValue as their code, 0 through 9 in declaration order; this
     * class reads only codes 1 to 4.
     */
    public enum EmHwType {
        EM_HW_CPU(0),
        EM_HW_CPUFAN1(1),
        EM_HW_SYSFAN1(2),
        EM_HW_SYSFAN2(3),
        EM_HW_SYS_TMP(4),
        EM_HW_VCORE(5),
        EM_HW_VTMP(6),
        EM_HW_V12S(7),
        EM_HW_V5S(8),
        EM_HW_V3P3S(9),
        ;

        private int code;

        public int getCode() {
            return code;
        }

        EmHwType(final int code) {
            this.code = code;
        }

    }


 }
