/*
 * Starts a process through a native Windows library: on class load the 32- or 64-bit build is
 * chosen by JVM bitness and bound to a one-method interface, and apq_CreateProcessAsUser copies
 * the command string into native memory and passes its pointer to that entry. The binding happens
 * once, so every call shares cpInstance.
 */
package com.dortavel.ipcbutlercommon.incident.utils;

import cn.hutool.core.util.StrUtil;

import com.dortavel.ipcbutlercommon.common.ParseUrlUtil;
import com.dortavel.ipcbutlercommon.context.ApplicationContext;
import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessExtensionsApqUtil {
    private static final Logger log = LoggerFactory.getLogger(ProcessExtensionsApqUtil.class);
    private static final String JVM_64_BITS = "64";
    private static final String CP_X86_FILE = "apq_CreatProcess.dll";
    private static final String CP_X64_FILE = "apq_CreatProcessx64.dll";
    private static final String DEF_CP_DLL_PATH = System.getProperty("user.dir") + "/ipc-butler-common";
    private static ProcessExtensionsApq cpInstance;

    static {
        try {
            if (ApplicationContext.isWindows()) {
                String jvmBits = System.getProperty("sun.arch.data.model");
                // A data model of "64" resolves "/lib/windows/apq/apq_CreatProcessx64.dll"; an
                // empty, missing or other value such as "32" selects the x86 file.
                String cpDllPath = ParseUrlUtil.parseAbsolutePath("/lib/windows/apq/" +
                        ((StrUtil.isNotEmpty(jvmBits) && StrUtil.contains(jvmBits, JVM_64_BITS))
                                ? CP_X64_FILE : CP_X86_FILE), DEF_CP_DLL_PATH);
                cpInstance = Native.loadLibrary(cpDllPath, ProcessExtensionsApq.class);
            }
        } catch (Exception e) {
            // On a non-Windows host or a caught load failure cpInstance stays null, and later
            // calls fail inside apq_CreateProcessAsUser's try block.
            log.error("init ProcessExtensionsApq error.", e);
        }
    }

    private static interface ProcessExtensionsApq extends Library {
        int apq_CreateProcessAsUser(Pointer pName);
    }

    public static int apq_CreateProcessAsUser(String pNameStr) {
        // Stays 0 when the call throws; only a native result of 1 is logged as success.
        int resultCode = 0;
        try {
            log.info("start creating process, the process cmd: {}", pNameStr);
            // 按本地编码后的字节数（含结尾 0）分配内存
            Pointer pName = new Memory(Native.toByteArray(pNameStr).length);
            pName.setString(0, pNameStr);
            resultCode = cpInstance.apq_CreateProcessAsUser(pName);
            log.info("creating process end, the creating result is: {}", (resultCode == 1));
        } catch (Exception e) {
            log.error("creating process error, execute apq_CreateProcessAsUser error", e);
        }
        return resultCode;
    }
}
