/*
 * Loads the WinRing0 native library once through JNA when the class is first used, and forwards
 * initialize, deinitialize and status calls to it through static methods that share the one loaded
 * instance.
 */
package com.dortavel.ipcbutlercommon.attributes.utils;

import cn.hutool.core.util.StrUtil;

import com.dortavel.ipcbutlercommon.common.ParseUrlUtil;
import com.sun.jna.Library;
import com.sun.jna.Native;

public class WinRing0Util {

    private static final String JVM_64_BITS = "64";

    private static final String WIN_RING_X86_FILE = "WinRing0.dll";

    private static final String WIN_RING_X64_FILE = "WinRing0x64.dll";

    /**
     * WinRingDll默认路径
     */
    private static final String DEF_WIN_RING_DLL_PATH = System.getProperty("user.dir") + "/ipc-butler-common";

    private static WR0 wr0Instance;

    static {
        String jvmBits = System.getProperty("sun.arch.data.model");
        StringBuilder dllPath = new StringBuilder("/lib/windows/apq/");
        // A missing sun.arch.data.model, or one without "64", selects the 32-bit file; "64" gives
        // /lib/windows/apq/WinRing0x64.dll.
        dllPath.append((StrUtil.isNotEmpty(jvmBits) && StrUtil.contains(jvmBits, JVM_64_BITS))
                ? WIN_RING_X64_FILE : WIN_RING_X86_FILE);
        String winRingDllPath = ParseUrlUtil.parseAbsolutePath(dllPath.toString(), DEF_WIN_RING_DLL_PATH);
        // If loading fails, the error escapes the static block, so the class fails to initialize
        // and cannot be used later.
        wr0Instance = Native.loadLibrary(winRingDllPath, WR0.class);
    }

    public static int GetDllStatus() {
        return wr0Instance.GetDllStatus();
    }

    public static void DeinitializeOls() {
        wr0Instance.DeinitializeOls();
    }

    /**
     * The return codes of both native calls are discarded.
     */
    public static void doDeinitializeOls() {
        //这里在DeinitializeOls前需执行一遍InitializeOls
        InitializeOls();
        wr0Instance.DeinitializeOls();
    }

    public static void InitializeOls() {
        wr0Instance.InitializeOls();
    }

    private interface WR0 extends Library {
        int InitializeOls();
        int DeinitializeOls();
        int GetDllStatus();
    }
}
