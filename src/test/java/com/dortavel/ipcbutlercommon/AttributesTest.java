/*
 * Checks the agent's attribute reporting against this Linux machine and against crafted inputs.
 * One test triggers the specifications upload and compares what reaches the platform with /proc
 * and /sys. One runs a collection and checks the shared ApplicationTaskContext caches. The rest
 * feed JSON straight to the formatting and Jetson helpers and check the resulting summaries.
 */
package com.dortavel.ipcbutlercommon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.dortavel.ipcbutlercommon.attributes.entity.FacilityAttrContent;
import com.dortavel.ipcbutlercommon.attributes.entity.gpu.GpuRunning;
import com.dortavel.ipcbutlercommon.attributes.job.AttributesCollectJob;
import com.dortavel.ipcbutlercommon.attributes.utils.CollectFromJTopInfo;
import com.dortavel.ipcbutlercommon.attributes.utils.CommandLineCaptureUtils;
import com.dortavel.ipcbutlercommon.attributes.utils.FormatAttributesUtil;
import com.dortavel.ipcbutlercommon.context.ApplicationTaskContext;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

class AttributesTest extends AgentTestBase {

    @Resource
    private AttributesCollectJob attributesCollectJob;

    @Test
    void specificationsCarryThisMachinesHardware() throws Exception {
        importService.sendAttributesSpecifications();
        // The predicate accepts only a payload containing cpuName, and 60 is the limit passed to
        // await.
        JSONObject specifications = platform.await(DEVICE_PATH + "attributes/up", attributes -> attributes.containsKey("cpuName"), 60);

        assertTrue(specifications.getJSONObject("operatingSystemInfo").getStr("attrData").contains("Linux"));
        // Reads one model name line per logical CPU, in /proc/cpuinfo order, and attrDetails must
        // match that list exactly.
        List<String> cpuNames = Files.readAllLines(Paths.get("/proc/cpuinfo")).stream().filter(line -> line.startsWith("model name"))
                .map(line -> line.substring(line.indexOf(':') + 1).trim()).collect(Collectors.toList());
        assertEquals(cpuNames, specifications.getJSONObject("cpuName").getJSONArray("attrDetails").stream()
                .map(detail -> ((JSONObject) detail).getStr("value")).collect(Collectors.toList()));
        // The first meminfo line is MemTotal, and stripping non-digits leaves its kB figure. So
        // 16384000 kB becomes about 15.63 after the two divisions, compared within 0.01.
        long memTotalKb = Long.parseLong(Files.readAllLines(Paths.get("/proc/meminfo")).get(0).replaceAll("\\D", ""));
        assertEquals(memTotalKb / 1024.0 / 1024.0, specifications.getJSONObject("memoryCap").getDouble("attrData"), 0.01);
        // Every interface except loopback must have its MAC somewhere in the networkMac text.
        File[] interfaces = new File("/sys/class/net").listFiles(file -> !"lo".equals(file.getName()));
        for (File networkInterface : interfaces) {
            String mac = Files.readString(networkInterface.toPath().resolve("address")).trim();
            assertTrue(specifications.getJSONObject("networkMac").getStr("attrData").contains(mac), mac);
        }
        assertFalse(specifications.getJSONObject("diskCap").getJSONArray("attrDetails").isEmpty());
    }

    @Test
    void collectionFillsWhatTheMonitorsRead() throws Exception {
        attributesCollectJob.collect();

        Map<String, Object> cacheData = ApplicationTaskContext.getInstance().getCacheData();
        // The cached loads must already be Double values, not strings.
        assertTrue(cacheData.get("cpuLoad") instanceof Double);
        assertTrue(cacheData.get("memoryOccupyRate") instanceof Double);
        assertTrue(cacheData.containsKey("diskCap"));
        // The formatted running attributes must include each of these names.
        Map<String, FacilityAttrContent> running = ApplicationTaskContext.getInstance().getCacheNewData();
        assertTrue(running.keySet().containsAll(List.of("cpuLoad", "cpuFrequency", "memoryOccupyRate", "boardTemp", "networkWifiSignal", "diskTotalUsage")));
        // the gateway is the default route's, as the kernel has it
        String gatewayHex = Files.readAllLines(Paths.get("/proc/net/route")).stream().map(line -> line.split("\\s+"))
                .filter(fields -> "00000000".equals(fields[1])).findFirst().get()[2];
        // The route table holds the gateway as little-endian hex, so the byte pairs are read in
        // reverse: 04030201 gives 1.2.3.4.
        assertEquals(IntStream.of(6, 4, 2, 0).mapToObj(i -> String.valueOf(Integer.parseInt(gatewayHex.substring(i, i + 2), 16)))
                .collect(Collectors.joining(".")), running.get("networkGateway").getAttrData());
    }

    @Test
    void jetsonReadingsKeepTotalMemoryAndFanFigures() {
        Map<String, Object> jtop = ApplicationTaskContext.getInstance().getJtopInfoCache();
        // The Jetson cache is a shared singleton, so readings are put in here and cleared in
        // finally to keep them away from other tests.
        jtop.putAll(JSONUtil.parseObj("{board:{hardware:{SoC:'tegra'}},temperature:{GPU:{temp:41.2,online:true}},engine:{},"
                + "memory:{RAM:{tot:8192,shared:1024,used:2048}},gpu:{gpu:{freq:{cur:918000}}},fan:{pwmfan:{rpm:[2000],speed:[40]}}}"));
        try {
            GpuRunning gpu = CommandLineCaptureUtils.getLinuxGpuRunning().get(0);
            // tot 8192 and shared 1024 must come out as 8.0 and 1.0, that is, divided by 1024.
            assertEquals(8.0, gpu.getGpuTotalRamMB());
            assertEquals(1.0, gpu.getGpuShareRamMBUsed());
            JSONObject fan = JSONUtil.parseArray(CollectFromJTopInfo.getJetsonBoardRunningBuilderStr(40.0)).getJSONObject(0).getJSONObject("fan");
            // The first entries of the rpm and speed arrays become the fan figures.
            assertEquals(2000, fan.getInt("boardFanRpm"));
            assertEquals(40, fan.getInt("boardFanSpeed"));
        } finally {
            jtop.clear();
        }
    }

    @Test
    void networkDriversAreSummarisedWhenOnlySomeInterfacesReportOne() {
        // Two interfaces, only the first of which has a driver object.
        JSONArray networks = new JSONArray().set(new JSONObject().set("networkMac", "aa").set("networkDriver", new JSONObject().set("networkDriverVersion", "1.2")))
                .set(new JSONObject().set("networkMac", "bb"));

        Map<String, FacilityAttrContent> specifications = FormatAttributesUtil.formatSpecificationsAttributes(Collections.singletonMap("networkSpecifications", networks));

        // The summary takes the one driver version present rather than being emptied by the
        // interface without one.
        assertEquals("1.2", specifications.get("networkDriver").getAttrData());
    }

    @Test
    void boardRunningStateIsSummarisedForTheMonitors() {
        JSONObject boardRunning = new JSONObject().set("boardTemp", 0.0).set("boardFan", new JSONArray()
                .set(new JSONObject().set("boardFanName", "boardFan(CPU)").set("boardFanSpeed", 1200))
                .set(new JSONObject().set("boardFanName", "boardFan1").set("boardFanSpeed", 800)));

        Map<String, FacilityAttrContent> running = FormatAttributesUtil.formatRunningAttributes(Collections.singletonMap("boardRunning", boardRunning));

        // the fastest fan is the summary, each fan is kept by name, an unmeasured temperature is empty
        assertEquals(1200, running.get("boardFan").getAttrData());
        assertEquals(Map.of("boardFan(CPU)", 1200, "boardFan1", 800), running.get("boardFan").getAttrDetails().get(0).getValue());
        assertEquals("", running.get("boardTemp").getAttrData());
    }
}
