/*
 * Queries a native Windows library, bound once at class load by JVM bitness, for serial port and
 * GPIO details, and turns its semicolon-separated replies into Java values. getComPort and
 * isOpenComPort catch failures and return an empty list or false. getGPIOInfos splits the GPIO
 * reply into entries and keeps only those that parseGpio can read.
 */
package com.dortavel.ipcbutlercommon.incident.utils;

import cn.hutool.core.util.StrUtil;

import com.dortavel.ipcbutlercommon.common.ParseUrlUtil;
import com.dortavel.ipcbutlercommon.context.ApplicationContext;
import com.dortavel.ipcbutlercommon.vo.hardware.InterfaceStatusVo;
import com.sun.jna.Library;
import com.sun.jna.Native;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SerialPortUtil {
    private static final Logger log = LoggerFactory.getLogger(SerialPortUtil.class);
    private static final String JVM_64_BITS = "64";
    private static final String CP_X86_FILE = "32/APQWindowInfo.dll";
    private static final String CP_X64_FILE = "64/APQWindowInfo.dll";
    private static final String DEF_CP_DLL_PATH = System.getProperty("user.dir") + "/ipc-butler-common";
    private static SerialPortApq instance;

    static {
        try {
            if (ApplicationContext.isWindows()) {
                String jvmBits = System.getProperty("sun.arch.data.model");
                String dllPath = ParseUrlUtil.parseAbsolutePath("/lib/windows/apq/" +
                        ((StrUtil.isNotEmpty(jvmBits) && StrUtil.contains(jvmBits, JVM_64_BITS))
                                ? CP_X64_FILE : CP_X86_FILE), DEF_CP_DLL_PATH);
                System.setProperty("jna.encoding", "GBK");
                instance = Native.loadLibrary(dllPath, SerialPortApq.class);
                System.clearProperty("jna.encoding");
            }
        } catch (Exception e) {
            log.error("init SerialPort error.", e);
        }
    }

    public static List<String> getComPort() {
        try {
            String comPorts = instance.getComPort();
            // A reply such as "COM1;COM3" becomes ["COM1", "COM3"].
            return StrUtil.split(comPorts, ";");
        } catch (Exception e) {
            log.error("get com port error", e);
        }
        return Collections.emptyList();
    }

    public static boolean isOpenComPort(String comPort) {
        try {
            return instance.IsOpen(comPort);
        } catch (Exception e) {
            log.error("check open com port error.", e);
        }
        return false;
    }

    public static List<InterfaceStatusVo.Gpio> getGPIOInfos() {
        // Unlike the two methods above, this one does not catch a failure of the native call, so
        // the failure reaches the caller.
        String infos = instance.getGPIOInfo();
        List<String> gpioInfos = StrUtil.split(infos, ";");
        List<InterfaceStatusVo.Gpio> gpios = new ArrayList<>();
        for (String gpioInfo : gpioInfos) {
            InterfaceStatusVo.Gpio gpio = parseGpio(gpioInfo);
            if (Objects.isNull(gpio)) {
                continue;
            }
            gpios.add(gpio);
        }
        return gpios;
    }

    /**
     * Reads one entry as a name followed by a pin field. The pin field is split on runs of
     * non-digits, so a leading non-digit leaves an empty first piece, and the in and out offsets
     * are pieces 1 and 2. For "GPIO1,in5out6" the pieces are "", "5" and "6", which gives offsetIn
     * 5 and offsetOut 6.
     */
    private static InterfaceStatusVo.Gpio parseGpio(String gpioInfo) {
        List<String> info = StrUtil.split(gpioInfo, ",");
        // An entry without a comma returns null and is skipped by getGPIOInfos; fields after the
        // second are ignored.
        if (info.size() < 2) {
            return null;
        }
        try {
            String pinInfo = info.get(1);
            List<String> pins = Arrays.asList(pinInfo.split("\\D+"));
            return InterfaceStatusVo.Gpio.builder().name(info.get(0))
                    .offsetIn(Integer.valueOf(pins.get(1)))
                    .offsetOut(Integer.valueOf(pins.get(2))).build();
        } catch (Exception e) {
            // Too few digit groups, or a number beyond int range, ends here and the entry is
            // dropped.
            log.error("parse gpio error.", e);
            return null;
        }
    }

    private interface SerialPortApq extends Library {
        String getComPort();
        boolean IsOpen(String comPort);
        String getGPIOInfo();
    }
}
