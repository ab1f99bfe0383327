/*
 * Turns a shared cache of jtop output, the map held by ApplicationTaskContext, into GPU, CPU,
 * memory, fan and board readings, each method reading the cache's board, memory, gpu, engine, cpu,
 * temperature or fan section directly. Each method fetches the cache again, and when it is empty
 * returns a neutral result: 0, an empty string, the JSON text of an empty list, or the caller's
 * list left untouched. Only the CPU methods and getJetsonBaseboardType catch exceptions, so in the
 * other methods a missing key or an unexpected value type propagates to the caller. isJetson
 * decides whether a board is a Jetson by looking for the jetson_clocks command, and JtopUtil calls
 * it before running the script that supplies jtop output.
 */
package com.dortavel.ipcbutlercommon.attributes.utils;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.dortavel.ipcbutlercommon.attributes.entity.board.BoardFan;
import com.dortavel.ipcbutlercommon.attributes.entity.board.BoardRunning;
import com.dortavel.ipcbutlercommon.attributes.entity.cpu.CpuSpecifications;
import com.dortavel.ipcbutlercommon.attributes.entity.gpu.GpuRunning;
import com.dortavel.ipcbutlercommon.attributes.entity.gpu.GpuSpecifications;
import com.dortavel.ipcbutlercommon.common.CommandExecutionUtil;
import com.dortavel.ipcbutlercommon.context.ApplicationContext;
import com.dortavel.ipcbutlercommon.context.ApplicationTaskContext;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

/**
 * <p>
 * 从 jtop 收集信息
 *
 */
@Slf4j
public class CollectFromJTopInfo {


    /**
     * 获取显卡信息
     *
     * @param graphicsCardsList
     * @return void
     */
    public static void getGraphicsCardInfoFromJTop(List<GpuSpecifications> graphicsCardsList) {
        // When the cache is empty the caller's list is left unchanged.
        Map<String, Object> jtopInfoCache = ApplicationTaskContext.getInstance().getJtopInfoCache();
        if (!jtopInfoCache.isEmpty()) {
            JSONObject board = (JSONObject) jtopInfoCache.get("board");
            JSONObject hardware = board.get("hardware", JSONObject.class);
            String socName = (String)hardware.get("SoC");

            JSONObject memory = (JSONObject) jtopInfoCache.get("memory");
            JSONObject gpu = (JSONObject) jtopInfoCache.get("gpu");
            // Only the first key of the gpu section is used as the device key, so an empty gpu
            // section throws IndexOutOfBoundsException at gpuKeys.get(0).
            List<String> gpuKeys = gpu.keySet()
                    .stream()
                    .collect(Collectors.toList());

            JSONObject ram = memory.get("RAM", JSONObject.class);
            // The cast requires tot to be stored as an Integer, otherwise ClassCastException. The
            // integer division truncates, e.g. 7999999 / 1024 = 7812.
            Integer totalMem = (Integer)ram.get("tot") / 1024;
            // At most one specification is added per call, however many GPU keys the cache holds.
            GpuSpecifications gpuSpecifications = GpuSpecifications.builder()
                    .gpuDeviceName(socName)
                    .gpuVideoRamMB(totalMem)
                    .gpuDeviceKey(gpuKeys.get(0))
                    .gpuDriverDescription("")
                    .gpuDriverProviderName("")
                    .gpuDriverVersion("")
                    .build();
            log.debug("jtop 解析显卡 信息:{} ", gpuSpecifications);
            graphicsCardsList.add(gpuSpecifications);
        }
    }


    /**
     * 获取显卡实时信息
     *
     * @param gpuRunningList
     * @return void
     */
    public static void getGpuRunningFromJTop(List<GpuRunning> gpuRunningList) {
        Map<String, Object> jtopInfoCache = ApplicationTaskContext.getInstance().getJtopInfoCache();
        if (!jtopInfoCache.isEmpty()) {
            JSONObject board = (JSONObject) jtopInfoCache.get("board");
            JSONObject hardware = board.get("hardware", JSONObject.class);
            String socName = (String)hardware.get("SoC");

            JSONObject temperature = (JSONObject) jtopInfoCache.get("temperature");
            JSONObject gpuTemp = temperature.get("GPU", JSONObject.class);
            BigDecimal temp = (BigDecimal)gpuTemp.get("temp");
            Boolean online = gpuTemp.get("online", Boolean.class);
            Integer gpuTemperature = 0;
            // A missing online flag unboxes to a NullPointerException. An offline sensor leaves
            // the temperature at 0.
            if (online) {
                // UP rounds away from zero, so 41.2 becomes 42.
                gpuTemperature = temp.setScale(0,RoundingMode.UP).intValue();
            }

            // 内存实际上用的都是共享（整体内存）
            JSONObject memory = (JSONObject) jtopInfoCache.get("memory");
            JSONObject ram = memory.get("RAM", JSONObject.class);
            // Values are parsed from their string form and kept to two decimals rounded up, e.g.
            // tot 7999999 gives 7812.4990… which becomes 7812.50.
            BigDecimal totalMem = new BigDecimal(ram.get("tot", String.class))
                    .divide(BigDecimal.valueOf(1024),2, RoundingMode.UP);
            BigDecimal sharedUsed = new BigDecimal(ram.get("shared", String.class))
                    .divide(BigDecimal.valueOf(1024), 2, RoundingMode.UP);
            // The share is a ratio and is also rounded up, e.g. 1000 / 7812.50 = 0.128 gives 0.13.
            // A tot of 0 makes this divide throw ArithmeticException.
            double usedRate = sharedUsed.divide(totalMem, 2, RoundingMode.UP).doubleValue();

            // d3d
            JSONObject engine = (JSONObject) jtopInfoCache.get("engine");
            // The engine object comes straight from the cache, and nested replacements are written
            // into it, so the cached engine section is rewritten by this call.
            JSONObject finalEngine = jTopEngineToGpuLoad(engine);
            log.debug("getGpuRunningFromJTop 解析 GpuRunning 信息 [socName:{},gpuTemperature:{},sharedUsed:{},usedRate:{} ]",
                    socName,gpuTemperature, sharedUsed, usedRate);

            JSONObject gpu = (JSONObject) jtopInfoCache.get("gpu");
            Integer finalGpuTemperature = gpuTemperature;

            // One GpuRunning is built per key in the gpu section. Temperature, memory figures and
            // engine JSON are shared by all of them, and only the identifier and frequency differ.
            gpu.entrySet().stream().forEach(entry -> {
                String key = entry.getKey();
                JSONObject value = (JSONObject) entry.getValue();
                JSONObject freq = value.get("freq", JSONObject.class);
                // cur is divided by 1000.0, e.g. 624750 gives 624.75.
                double curFreq = freq.get("cur", Integer.class).intValue() / 1000.0;

                GpuRunning gpuRunning = GpuRunning.builder()
                        .gpuName(socName) // gpu整体名称
                        .gpuIdentifier(key) // 显卡标识
                        .gpuFrequency(curFreq) //显卡频率
                        .gpuTemperature(finalGpuTemperature) //显卡温度
                        .gpuShareRamMBUsed(sharedUsed.setScale(2,RoundingMode.UP).doubleValue()) // 显卡共享内存(MB)
                        .gpuShareRamUsedRate(usedRate) // 显卡共享内存使用率
                        .gpuDedicatedRamMBUsed(0.0) // 显卡专用内存(默认是0)
                        .gpuDedicatedRamUsedRate(0.0) // 显卡专用内存使用率
                        .gpuTotalRamMB(totalMem.setScale(2,RoundingMode.UP).doubleValue()) // 显卡总内存(MB)
                        .gpuTotalRamUsedRate(usedRate) // 显卡总内存使用率
                        .gpuD3dJson(finalEngine.toJSONString(0))
                        .build();
                gpuRunningList.add(gpuRunning);
            });
            log.debug("jtop 解析显卡 信息:{} ", gpuRunningList);
        }
    }


    /**
     * 转换 engine
     *
     * @param engine
     * @return cn.hutool.json.JSONObject
     */
    public static JSONObject jTopEngineToGpuLoad(JSONObject engine) {
        // An object holding online is treated as a single engine. Any other object is treated as a
        // group, and each of its values must itself be a JSONObject or the cast throws.
        if (engine.containsKey("online")) {
            engine = convertEngine(engine);
        } else {
            // Leaf engines are swapped in through the entry set, which writes into the passed
            // object. The recursive call's return value is ignored, because deeper levels are
            // changed in place the same way.
            engine.entrySet().stream().forEach(entry -> {
                JSONObject value = (JSONObject) entry.getValue();
                if (value.containsKey("online")) {
                    value = convertEngine(value);
                    entry.setValue(value);
                } else {
                    jTopEngineToGpuLoad(value);
                }
            });
        }
        // Callers must use the returned object: when the top level is itself a leaf, a new object
        // is returned and the argument is left unchanged.
        return engine;
    }

    /**
     * 转换 engine 内容
     *
     * @param engine
     * @return cn.hutool.json.JSONObject
     */
    private static JSONObject convertEngine(JSONObject engine) {
        Map<String, Object> engineFreq = new HashMap<>(2);
        // online becomes "on" or "off". A missing online value unboxes to a NullPointerException.
        engineFreq.put("online",engine.get("online", Boolean.class) ? "on" : "off");
        double engineFreqRate = 1.00;
        // Without max the rate stays 1.0. With it the rate is cur / max capped at 1, e.g. 900 /
        // 1300 gives about 0.692. A max of 0 yields Infinity for a positive cur, which the cap
        // turns into 1.
        if (engine.containsKey("max")) {
            Integer cur = engine.get("cur", Integer.class);
            Integer max = engine.get("max", Integer.class);
            engineFreqRate = (double) cur / max;
            engineFreqRate = engineFreqRate > 1 ? 1 : engineFreqRate;
        }
        engineFreq.put("rate",engineFreqRate);
        JSONObject newEngine = JSONUtil.createObj();
        newEngine.putAll(engineFreq);
        return newEngine;
    }


    /**
      * <p>获取Jetson CPU信息
     *
     * @return java.lang.String
     */
    public static String getJetsonCpuInfo() {
        try {
            // Any exception, including a missing section or a null online flag, is caught and
            // turns the whole result into an empty string.
            Map<String, Object> jtopInfoCache = ApplicationTaskContext.getInstance().getJtopInfoCache();
            List<CpuSpecifications> cpuSpecificationsList = new ArrayList<>();
            if (!jtopInfoCache.isEmpty()) {
                log.info("jtopInfoCache: {}", jtopInfoCache);

                JSONObject cpuJsonObj = (JSONObject) jtopInfoCache.get("cpu");

                log.info("cpuJsonObj: {}", cpuJsonObj);
                JSONArray cpuInfos = cpuJsonObj.getJSONArray("cpu");

                JSONObject boardJsonObj = (JSONObject) jtopInfoCache.get("board");
                JSONObject hardwareJsonObj = boardJsonObj.getJSONObject("hardware");

                // 以索引生成 cpuId
                int i = 0;
                for (Object cpuInfo : cpuInfos) {
                    JSONObject cpuInfoJsonObj = (JSONObject) cpuInfo;
                    JSONObject freqJsonObj = cpuInfoJsonObj.getJSONObject("freq");
                    Boolean online = cpuInfoJsonObj.getBool("online");
                    // max is divided by 1,000,000 to two decimals with HALF_UP, e.g. 2201600 gives
                    // 2.20. Offline cores report 0.
                    int cpuBaseSpeed = freqJsonObj.getInt("max");
                    CpuSpecifications cpuSpecifications = CpuSpecifications.builder()
                            .cpuId("CPU" + i)
                            .cpuName(hardwareJsonObj.getStr("SoC"))
                            .cpuBaseSpeed(online ? new BigDecimal(cpuBaseSpeed).divide(new BigDecimal("1000000.0"), 2, RoundingMode.HALF_UP).doubleValue() : 0)
                            .cpuDriver(null)
                            .build();
                    cpuSpecificationsList.add(cpuSpecifications);
                    i++;
                }
            }
            // An empty cache yields the JSON text of an empty list.
            return JSONUtil.toJsonStr(cpuSpecificationsList);
        } catch (Exception e) {
            log.error("获取CPU信息报错：", e);
            return "";
        }
    }

    /**
     * <p>获取Jetson CPU实时频率
     *
     * @return double
     */
    public static double getJetsonCpuFrequency() {
        try {
            Map<String, Object> jtopInfoCache = ApplicationTaskContext.getInstance().getJtopInfoCache();
            if (jtopInfoCache.isEmpty()) {
                return 0.0;
            }
            JSONObject cpuJsonObj = (JSONObject) jtopInfoCache.get("cpu");
            JSONArray cpuJsonArray = cpuJsonObj.getJSONArray("cpu");
            int maxFreq = 0;
            // Only online cores are considered, and the highest cur wins. If no core is online the
            // result stays 0, and 1510400 would become 1.51.
            for (Object cpuObj : cpuJsonArray) {
                JSONObject cpu = (JSONObject) cpuObj;
                if (cpu.getBool("online")) {
                    int currentMaxFreq = cpu.getJSONObject("freq").getInt("cur");
                    if (currentMaxFreq > maxFreq) {
                        maxFreq = currentMaxFreq;
                    }
                }
            }
            return new BigDecimal(maxFreq)
                    .divide(new BigDecimal("1000000.0"), 2, RoundingMode.HALF_UP)
                    .doubleValue();
        } catch (Exception e) {
            log.error("获取CPU实时频率报错：", e);
            return 0.0;
        }
    }

    /**
     * <p>获取Jetson CPU负载
     *
     * @return double
     */
    public static double getJetsonCpuLoad() {
        try {
            Map<String, Object> jtopInfoCache = ApplicationTaskContext.getInstance().getJtopInfoCache();
            if (jtopInfoCache.isEmpty()) {
                return 0.0;
            }
            JSONObject cpuJsonObj = (JSONObject) jtopInfoCache.get("cpu");
            JSONObject total = cpuJsonObj.getJSONObject("total");
            Double idle = total.getDouble("idle");
            // Load is 100 minus idle, rounded to two decimals by dividing by 1.0, e.g. idle 87.345
            // gives 12.655, which becomes 12.66.
            return new BigDecimal(100).subtract(BigDecimal.valueOf(idle)).divide(new BigDecimal("1.0"), 2, RoundingMode.HALF_UP).doubleValue();
        } catch (Exception e) {
            log.error("获取CPU负载报错：", e);
            return 0.0;
        }
    }

    /**
     * <p>获取Jetson CPU温度
     *
     * @return int
     */
    public static int getCpuTempByJtop() {
        try {
            Map<String, Object> jtopInfoCache = ApplicationTaskContext.getInstance().getJtopInfoCache();
            if (jtopInfoCache.isEmpty()) {
                return 0;
            }
            JSONObject temperatureJsonObj = (JSONObject) jtopInfoCache.get("temperature");
            JSONObject cpuJsonObj = temperatureJsonObj.getJSONObject("CPU");
            Boolean online = cpuJsonObj.getBool("online");
            if (!online) {
                return 0;
            }
            Double cpuTemp = cpuJsonObj.getDouble("temp");
            // HALF_UP to a whole number, e.g. 45.5 gives 46.
            return new BigDecimal(cpuTemp).divide(new BigDecimal(1), 0, RoundingMode.HALF_UP).intValue();
        } catch (Exception e) {
            log.error("获取CPU温度报错：", e);
            return 0;
        }
    }

    /**
     * <p>是不是Jetson主板
     *
     * @return boolean
     */
    public static boolean isJetson() {
        if (ApplicationContext.isWindows()) {
            return false;
        }
        // The command output is one string per line. A Jetson is assumed only if some line
        // contains "jetson" in any case, so an empty or failed output gives false.
        List<String> list = CommandExecutionUtil.executeLinuxCommandWaitTimeout("which jetson_clocks", 2L);
        if (CollUtil.isEmpty(list)) {
            return false;
        }
        if (list.stream().anyMatch(s -> StrUtil.containsAnyIgnoreCase(s, "jetson"))) {
            return true;
        }
        return false;
    }

    /**
     * <p>获取内存占用
     *
     * @return double
     */
    public static double getMemoryAvailable() {
        Map<String, Object> jtopInfoCache = ApplicationTaskContext.getInstance().getJtopInfoCache();
        if (!jtopInfoCache.isEmpty()) {
            JSONObject memoryJsonObj = ((JSONObject) jtopInfoCache.get("memory")).getJSONObject("RAM");
            Integer used = memoryJsonObj.getInt("used");
            // This returns the RAM used value, not available memory, divided by 1024², e.g.
            // 3145728 gives 3.00. It is not wrapped in a try, so a missing key throws.
            return new BigDecimal(used).divide(BigDecimal.valueOf(Math.pow(1024, 2)), 2, RoundingMode.HALF_UP).doubleValue();
        }
        return 0.0;
    }

    /**
     * <p>获取内存占用率
     *
     * @return double
     */
    public static double getMemoryOccupyRate() {
        Map<String, Object> jtopInfoCache = ApplicationTaskContext.getInstance().getJtopInfoCache();
        if (!jtopInfoCache.isEmpty()) {
            JSONObject memoryJsonObj = ((JSONObject) jtopInfoCache.get("memory")).getJSONObject("RAM");
            Integer used = memoryJsonObj.getInt("used");
            Integer total = memoryJsonObj.getInt("tot");
            // used / tot as a ratio rounded HALF_UP to two decimals, e.g. 3000000 / 7999999 gives
            // 0.38.
            return new BigDecimal((double) used / total).setScale(2, RoundingMode.HALF_UP).doubleValue();
        }
        return 0.0;
    }

    /**
     * <p>获取主板温度（温度供参考逻辑为获取在线板子温度中的最高值）
     *
     * @return double
     */

    public static double getJetsonBoardTemp() {
        Map<String, Object> jtopInfoCache = ApplicationTaskContext.getInstance().getJtopInfoCache();
        if (!jtopInfoCache.isEmpty()) {
            JSONObject temperatureJsonObj = (JSONObject) jtopInfoCache.get("temperature");
            Set<String> keys = temperatureJsonObj.keySet();
            // The maximum starts at 0.0, so the result is 0.0 when no online Tboard sensor exists
            // or all readings are at or below zero.
            double maxTemp = 0.0;
            for (String key : keys) {
                JSONObject tempObject = temperatureJsonObj.getJSONObject(key);
                if (tempObject.getBool("online", false) && key.startsWith("Tboard")) {
                    // A missing temp falls back to negative infinity, which can never become the
                    // maximum.
                    double temp = tempObject.getDouble("temp", Double.NEGATIVE_INFINITY);
                    if (temp > maxTemp) {
                        maxTemp = temp;
                    }
                }
            }
            return maxTemp;
        }
        return 0.0;
    }

    /**
     * <p>获取主板运行参数列表
     *
     * @param boardTemp
     * @return java.lang.String
     */
    public static String getJetsonBoardRunningBuilderStr(double boardTemp) {
        Map<String, Object> jtopInfoCache = ApplicationTaskContext.getInstance().getJtopInfoCache();
        List<BoardRunning> boardRunningList = new ArrayList<>();
        if (!jtopInfoCache.isEmpty()) {
            JSONObject fan = (JSONObject) jtopInfoCache.get("fan");
            JSONObject pwmfan = fan.getJSONObject("pwmfan");
            JSONArray rpmArray = pwmfan.getJSONArray("rpm");
            JSONArray speedArray = pwmfan.getJSONArray("speed");
            // Fans are numbered from 1 in rpm order, and each one's speed is taken from the speed
            // array at the same position (i - 1). Every fan gets the same boardTemp supplied by
            // the caller.
            int i = 1;
            for (Object rpmObj : rpmArray) {
                // Each rpm entry must be an Integer, or the cast throws.
                int rpm = (Integer) rpmObj;
                BoardRunning boardRunning = BoardRunning.builder()
                        .boardFanName("boardFan" + i)
                        .boardTemp(boardTemp)
                        // 暂时用整个主板的温度代替
                        .fan(BoardFan.builder()
                                .boardFanRpm(rpm)
                                .boardFanSpeed(speedArray.getInt(i - 1))
                                .build())
                        .build();
                boardRunningList.add(boardRunning);
                i++;
            }
        }
        return JSONUtil.toJsonStr(boardRunningList);
    }

    /**
     * <p>获取主板型号
     *
     * @return java.lang.String
     */
    public static String getJetsonBaseboardType() {
        try {
            Map<String, Object> jtopInfoCache = ApplicationTaskContext.getInstance().getJtopInfoCache();
            if (jtopInfoCache.isEmpty()) {
                return "";
            }
            JSONObject board = (JSONObject) jtopInfoCache.get("board");
            JSONObject hardware = board.getJSONObject("hardware");
            // An absent Model yields an empty string, just like an empty cache or an error.
            return Optional.ofNullable(hardware.getStr("Model")).orElse("");
        } catch (Exception e) {
            log.error("获取主板型号报错：", e);
        }
        return "";
    }

}
