/*
 * A Spring component that, once the application is ready and only on Windows, schedules two jobs.
 * Every 240 s it rebuilds the installed-program list by running reg query on two Uninstall
 * registry paths and reading each listed subkey's values. Every 1800 s it empties the per-key info
 * cache so that entries are read fresh again. queryProgramInfo serves a key from that cache or
 * queries and caches it. In both cases it returns the info only when its name has not already been
 * seen in the current load, so the same program listed under both paths appears once. The finished
 * list replaces programList in one assignment.
 */
package com.dortavel.ipcbutlercommon.context;

import cn.hutool.core.util.StrUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.stereotype.Component;

/**
 * <p>本地安装程序缓存类</p>
 */
@Component
public class InstalledProgramCache implements ApplicationListener<ApplicationReadyEvent> {

  private final static Logger log = LoggerFactory.getLogger(InstalledProgramCache.class);

  /**
   * Volatile so other threads see the whole new list after the single assignment; it stays null
   * until the first load finishes, and for good off Windows.
   */
  private static volatile List<Map<String, String>> programList;

  /**
   * Maps each program name already returned in the current load to its registry key; it is cleared
   * at the start of every load, so duplicate filtering is per load.
   */
  private static final Map<String, String> programInfoKey4NameCache = new HashMap<>();

  /**
   * Kept across loads until clearProgramInfoCache runs, and it also stores entries without a name
   * so they are not queried again.
   */
  private static Map<String, Map<String, String>> programInfoCache = new ConcurrentHashMap<>();

  @Resource
  private TaskScheduler appSystemTasksExecutor;

  @Override
  public void onApplicationEvent(ApplicationReadyEvent applicationReadyEvent) {
    try {
      // Off Windows nothing is scheduled, so getPrograms keeps returning null.
      if (ApplicationContext.isWindows()) {
        // 每4分钟加载一次已安装程序
        appSystemTasksExecutor.scheduleAtFixedRate(this::loadProgramListJob, Duration.ofSeconds(240));
        // 每30分钟清除一次ProgramInfoCache
        appSystemTasksExecutor.scheduleAtFixedRate(this::clearProgramInfoCache, Duration.ofSeconds(1800));
      }
    } catch (Exception e) {
      log.error("start hardware monitor exe error.", e);
    }
  }

  public List<Map<String, String>> getPrograms() {
    return programList;
  }

  /**
   * 加载本地安装程序列表的定时任务
   */
  public void loadProgramListJob() {
    log.info("load安装程序开始");
    programInfoKey4NameCache.clear();
    List<Map<String, String>> programs = new ArrayList<>();
    String[] regPaths = new String[] {"HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\",
        "HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\"};
    try {
      for (String regPath : regPaths) {
        // Each non-blank output line is a full subkey path under the queried path and is passed on
        // as the key.
        Process process = Runtime.getRuntime().exec("cmd /c reg query " + regPath);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "GBK"));) {
          // 逐行读取
          String key;
          while ((key = reader.readLine()) != null) {
            if (StrUtil.isBlank(key)) {
              continue;
            }
            Map<String, String> info = queryProgramInfo(key);
            if (null != info) {
              programs.add(info);
            }
          }
          process.destroy();
        }
      }
    } catch (IOException e) {
      log.error("load安装程序异常", e);
    }
    programList = programs;
    log.info("load安装程序结束，programs：{}", programs);
  }

  /**
   * 查询已安装程序信息
   *
   * @param key 注册表键路径
   * @return 程序信息，无名称或名称已加载时为null
   * @throws IOException 执行查询指令失败
   */
  private Map<String, String> queryProgramInfo(String key) throws IOException {
    // The cached branch applies the same name rule as a fresh query, so cached and new entries are
    // filtered alike.
    if (programInfoCache.containsKey(key)) {
      Map<String, String> infoCache = programInfoCache.get(key);
      if (infoCache.containsKey("name") && !programInfoKey4NameCache.containsKey(infoCache.get("name"))) {
        programInfoKey4NameCache.put(infoCache.get("name"), key);
        return infoCache;
      } else {
        return null;
      }
    }
    Map<String, String> info = new HashMap<>();
    // 键名作为单独参数传入，避免空格或特殊字符被拆分或解释
    Process process = Runtime.getRuntime().exec(new String[] {"reg", "query", key});
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "GBK"));) {
      // 跳过输出的前两行
      reader.readLine();
      reader.readLine();
      String line;
      // Each value line is trimmed and matched by its value-name prefix; names not listed here are
      // ignored.
      while ((line = reader.readLine()) != null) {
        line = line.trim();
        if (line.startsWith("DisplayName")) {
          // The value is what remains after removing the value name and its type token (REG_SZ or
          // REG_EXPAND_SZ). For example, "DisplayName    REG_SZ    Foo 1.0" gives "Foo 1.0".
          info.put("name", line.replace("DisplayName", "").replace("REG_EXPAND_SZ", "").replace("REG_SZ", "").trim());
        } else if (line.startsWith("DisplayVersion")) {
          info.put("version", line.replace("DisplayVersion", "").replace("REG_EXPAND_SZ", "").replace("REG_SZ", "").trim());
        } else if (line.startsWith("InstallLocation")) {
          info.put("path", line.replace("InstallLocation", "").replace("REG_EXPAND_SZ", "").replace("REG_SZ", "").trim());
        } else if (line.startsWith("DisplayIcon")) {
          info.put("startPath", line.replace("DisplayIcon", "").replace("REG_EXPAND_SZ", "").replace("REG_SZ", "").trim());
        } else if (line.startsWith("UninstallString")) {
          info.put("uninstallPath", line.replace("UninstallString", "").replace("REG_EXPAND_SZ", "").replace("REG_SZ", "").trim());
        } else if (line.startsWith("Publisher")) {
          info.put("publisher", line.replace("Publisher", "").replace("REG_EXPAND_SZ", "").replace("REG_SZ", "").trim());
        } else if (line.startsWith("SystemComponent")) {
          // SystemComponent is a DWORD, so the value keeps reg's hex form, for example "0x1".
          info.put("systemComponent", line.replace("SystemComponent", "").replace("REG_DWORD", "").trim());
        }
      }
      process.destroy();
    }
    // The entry is cached even without a name, so a nameless key costs one reg call until the next
    // cache clear.
    programInfoCache.put(key, info);
    // If both Uninstall paths list "Foo", the first key read returns its info and the second
    // returns null.
    if (info.containsKey("name") && !programInfoKey4NameCache.containsKey(info.get("name"))) {
      programInfoKey4NameCache.put(info.get("name"), key);
      return info;
    }
    return null;
  }

  public void clearProgramInfoCache() {
    // After this, the next load runs reg query again for every subkey.
    programInfoCache.clear();
  }
}
