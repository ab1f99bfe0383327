/*
 * Reads disk throughput and Ethernet details through a Sigar instance supplied by the caller and
 * returns each as JSON text. diskSpeed keeps the previous byte counters per device in a static
 * concurrent map, so its speeds are rates between successive calls from any thread. ethernetSimple
 * reports raw cumulative counters.
 */
package com.dortavel.ipcbutlercommon.attributes.utils;

import cn.hutool.core.io.unit.DataSizeUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.hyperic.sigar.DiskUsage;
import org.hyperic.sigar.FileSystem;
import org.hyperic.sigar.NetFlags;
import org.hyperic.sigar.NetInterfaceConfig;
import org.hyperic.sigar.NetInterfaceStat;
import org.hyperic.sigar.Sigar;
import org.hyperic.sigar.SigarException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sigar 磁盘速度与以太网信息
 */
public class SigarUtil {

    private static final Logger log = LoggerFactory.getLogger(SigarUtil.class);

    /**
     * 上次采样：磁盘名 -> {读字节数, 写字节数, 采样时间}
     */
    private static final Map<String, long[]> LAST_DISK_SAMPLES = new ConcurrentHashMap<>();

    /**
     * 本地磁盘读写速度，以两次调用间的读写量计算，首次调用为0。例如 {"/dev/sda1盘":{"read":"1.5 MB/s","write":"0 B/s"}}
     */
    public static String diskSpeed(Sigar sigar) throws SigarException {
        JSONObject speeds = new JSONObject();
        for (FileSystem fileSystem : sigar.getFileSystemList()) {
            // Only local-disk file systems with a non-blank device name are measured; the rest are
            // left out of the JSON.
            if (fileSystem.getType() != FileSystem.TYPE_LOCAL_DISK || StrUtil.isBlank(fileSystem.getDevName())) {
                continue;
            }
            String devName = fileSystem.getDevName();
            DiskUsage usage;
            try {
                usage = sigar.getDiskUsage(devName);
            } catch (SigarException e) {
                log.debug("disk usage of {} error: {}", devName, e.getMessage());
                continue;
            }
            long now = System.currentTimeMillis();
            // put stores the new sample and returns the previous one in one step; null means a
            // first sample, leaving both speeds at 0.
            long[] last = LAST_DISK_SAMPLES.put(devName, new long[]{usage.getReadBytes(), usage.getWriteBytes(), now});
            long readSpeed = 0;
            long writeSpeed = 0;
            // Requiring a later timestamp avoids dividing by zero when two calls land in the same
            // millisecond.
            if (last != null && now > last[2]) {
                // Bytes per second: 10,485,760 more bytes over 2000 ms gives 10485760 * 1000 /
                // 2000 = 5,242,880, shown as "5 MB/s"; a counter that went backwards is clamped to
                // 0.
                readSpeed = Math.max(0, (usage.getReadBytes() - last[0]) * 1000 / (now - last[2]));
                writeSpeed = Math.max(0, (usage.getWriteBytes() - last[1]) * 1000 / (now - last[2]));
            }
            // A root such as "C:\" becomes the key "C盘"; other device names keep their full text
            // plus 盘.
            speeds.set(StrUtil.removeSuffix(devName, ":\\") + "盘", new JSONObject()
                    .set("read", DataSizeUtil.format(readSpeed) + "/s")
                    .set("write", DataSizeUtil.format(writeSpeed) + "/s"));
        }
        return speeds.toString();
    }

    /**
     * 以太网卡的地址、掩码、MAC与收发字节数，例如 {"eth0":{"ip":"10.0.0.2","netmask":"255.255.255.0","mac":"52:54:00:12:34:56","rxBytes":1024,"txBytes":2048}}
     */
    public static String ethernetSimple(Sigar sigar) throws SigarException {
        JSONObject ethernet = new JSONObject();
        for (String name : sigar.getNetInterfaceList()) {
            NetInterfaceConfig config = sigar.getNetInterfaceConfig(name);
            // Keeps only Ethernet-type, non-loopback interfaces with a real hardware address.
            if (!"Ethernet".equals(config.getType()) || (config.getFlags() & NetFlags.IFF_LOOPBACK) != 0
                    || NetFlags.NULL_HWADDR.equals(config.getHwaddr())) {
                continue;
            }
            // A SigarException here is not caught and aborts the whole call.
            NetInterfaceStat stat = sigar.getNetInterfaceStat(name);
            ethernet.set(name, new JSONObject()
                    .set("ip", config.getAddress())
                    .set("netmask", config.getNetmask())
                    .set("mac", config.getHwaddr())
                    .set("rxBytes", stat.getRxBytes())
                    .set("txBytes", stat.getTxBytes()));
        }
        return ethernet.toString();
    }

    private SigarUtil() {}
}
