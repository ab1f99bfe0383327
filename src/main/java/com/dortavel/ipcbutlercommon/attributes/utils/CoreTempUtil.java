/*
 * Reads CPU and GPU temperatures through a CoreTemp DLL loaded with JNA, choosing the 64-bit or
 * 32-bit file from the JVM data model once at class initialization. Each reading loads the
 * library, calls an exported function that fills a 64-slot int array, and keeps the maximum. In
 * finally, when the library was loaded, it then calls WinRing0Util.doDeinitializeOls and disposes
 * the library. Errors are logged and reported as 0.
 */
package com.dortavel.ipcbutlercommon.attributes.utils;

import cn.hutool.core.util.StrUtil;

import com.dortavel.ipcbutlercommon.common.ParseUrlUtil;
import com.sun.jna.NativeLibrary;
import com.sun.jna.ptr.IntByReference;

import java.util.Arrays;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

/**
 * <p> coreTemp 读取CPU、GPU温度
 *
 */
@Slf4j
public class CoreTempUtil {

    /**
     * 64位系統
     */
    private static final String JVM_64_BITS = "64";
    /**
     * 32位系統
     */
    private static final String CORE_TEMP_X86_FILE = "CoreTemp.dll";
    /**
     * 64位系统
     */
    private static final String CORE_TEMP_X64_FILE = "CoreTempx64.dll";
    private static final String DEF_TEMP_DLL_PATH = System.getProperty("user.dir") + "/ipc-butler-common";
    private static String tempDllPath;



    static {
        // sun.arch.data.model holds "64" or "32" on common JVMs. An empty or missing value selects
        // the 32-bit DLL.
        String jvmBits = System.getProperty("sun.arch.data.model");
        tempDllPath = ParseUrlUtil.parseAbsolutePath("/lib/windows/apq/"+
                (StrUtil.isNotEmpty(jvmBits) && StrUtil.contains(jvmBits, JVM_64_BITS) ? CORE_TEMP_X64_FILE : CORE_TEMP_X86_FILE), DEF_TEMP_DLL_PATH);
    }



    /**
     * 獲取CPU、GPU溫度
     *
     * @return
     * @throws Exception
     */
    public static int[] getCpuAndGpuTemp() throws Exception {
        NativeLibrary instance = null;

        // Slot 0 holds the CPU temperature and slot 1 the GPU temperature.
        int[] cpuAndGpuTemp = new int[2];
        try {
            instance = NativeLibrary.getInstance(tempDllPath);
            int cpuTemp = getTempByNativeLibrary(instance, "GetCpuTemp");
            int gpuTemp = getTempByNativeLibrary(instance, "GetGpuTemp");
            // A GPU reading of 0 is replaced by the CPU reading, so 55 and 0 become 55 and 55.
            if (gpuTemp == 0 && cpuTemp != 0) {
                gpuTemp = cpuTemp;
            }
            cpuAndGpuTemp[0] = cpuTemp;
            cpuAndGpuTemp[1] = gpuTemp;
            return cpuAndGpuTemp;
        } catch (Throwable e) {
            log.error("获取CPU温度异常", e);
            // 出错时数组所有元素置 0
            Arrays.fill(cpuAndGpuTemp, 0);
            return cpuAndGpuTemp;
        } finally {
            if (!Objects.isNull(instance)) {
                WinRing0Util.doDeinitializeOls();
                instance.dispose();
            }
        }
    }

    /**
     * 获取 核心温度最大值
     *
     * @param instance
     * @return
     */
    private static int getTempByNativeLibrary(NativeLibrary instance, String functionName) {
        // Slots the function does not write stay 0, so the maximum is at least 0 unless all 64 are
        // filled.
        int[] tempData = new int[64];
        instance.getFunction(functionName)
                .invoke(new Object[]{new IntByReference(0), tempData});
        return Arrays.stream(tempData).max().getAsInt();
    }

    /**
     * 获取CPU温度
     *
     * @return
     * @throws Exception
     */
    public static int getCpuTemp() throws Exception {
        NativeLibrary instance = null;
        try {
            instance = NativeLibrary.getInstance(tempDllPath);
            return getTempByNativeLibrary(instance, "GetCpuTemp");
        } catch (Exception e) {
            log.error("获取CPU温度异常", e);
            return 0;
        } finally {
            if (!Objects.isNull(instance)) {
                WinRing0Util.doDeinitializeOls();
                instance.dispose();
            }
        }
    }

    /**
     * 获取GPU温度
     *
     * @return
     * @throws Exception
     */
    public static int getGpuTemp() throws Exception {
        // This loads the library and reads both values, so the result falls back to the CPU
        // temperature when the GPU reads 0.
        return  getCpuAndGpuTemp()[1];
    }
}
