/*
 * A single shared instance keeps a registry of Task objects keyed by a string combining a big-task
 * code and a subtask code, plus concurrent caches for attribute data, fan rotation state and
 * hardware info. Tasks are added, changed, queried and removed by key. Group queries match any key
 * that contains the given code as a substring. Status changes mutate the stored Task in place, so
 * lists returned earlier hold the same objects and reflect later changes.
 */
package com.dortavel.ipcbutlercommon.context;

import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.dortavel.ipcbutlercommon.attributes.entity.FacilityAttrContent;
import com.dortavel.ipcbutlercommon.attributes.utils.JtopUtil;
import com.dortavel.ipcbutlercommon.entity.Task;
import com.dortavel.ipcbutlercommon.entity.enums.TaskStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>任务上下文</p>
 */
public class ApplicationTaskContext {

  private final static Logger log = LoggerFactory.getLogger(ApplicationTaskContext.class);

  /**
   * Created eagerly at class load; the private constructor leaves this as the only instance.
   */
  private static final ApplicationTaskContext INSTANCE = new ApplicationTaskContext();

  /**
   * Being a ConcurrentHashMap, it rejects null keys and values, so addTask with a null task throws
   * NullPointerException.
   */
  private Map<String, Task> taskList = new ConcurrentHashMap<>();

  private Map<String, Object> cacheData = new ConcurrentHashMap<>();

  /**
   * 风扇启动情况
   */
  private Map<String, Boolean> fanHasRotatedMap = new ConcurrentHashMap<>();

  private Map<String, FacilityAttrContent> cacheNewData = new ConcurrentHashMap<>();

  /**
   * 硬件校验信息
   */
  private Map<String, Object> jtopInfoCache = new ConcurrentHashMap<>();

  public static ApplicationTaskContext getInstance() {
    return INSTANCE;
  }

  /**
   * 初始化添加任务
   *
   * @param taskKey 大任务编码+子任务编码
   */
  public void addTask(String taskKey, Task task) {
    // An existing key is silently overwritten by the new task.
    taskList.put(taskKey, task);
  }

  /**
   * 任务切换状态
   *
   * @param taskKey 任务key
   * @param status  任务状态
   */
  public void changeTaskStatus(String taskKey, TaskStatus status) {
    Task task = taskList.get(taskKey);
    // An unknown key is only logged; no task is created.
    if (Objects.isNull(task)) {
      log.warn("can not find task by task key : {}.", taskKey);
      return;
    }
    task.setStatus(status);
  }

  /**
   * 移除任务
   *
   * @param taskKey 任务key
   */
  public void removeTask(String taskKey) {
    taskList.remove(taskKey);
  }

  /**
   * 获取任务状态
   *
   * @param taskKey 任务key
   * @return 任务状态
   */
  public TaskStatus getTaskStatus(String taskKey) {
    // Returns null for an unknown key, which callers cannot tell apart from a stored task whose
    // status is null.
    Task task = taskList.get(taskKey);
    if (Objects.isNull(task)) {
      return null;
    }
    return task.getStatus();
  }

  /**
   * 是否有其他相同的任务正在执行
   *
   * @param taskSn 大任务编码
   * @param taskKey 任务key
   * @return 是否存在任务
   */
  public boolean isRunningAnyOtherSubtask(String taskSn, String taskKey) {
    Set<String> taskKeys = taskList.keySet();
    // Keys match by substring. With taskSn "T1", the key "T1-b" in RUNNING returns true, and so
    // would "T12-c", since it also contains "T1". The caller's own key is excluded.
    return taskKeys.stream().filter(key -> StrUtil.contains(key, taskSn)
        && !StrUtil.equals(key, taskKey))
        .map(key -> taskList.get(key))
        .filter(Objects::nonNull)
        .anyMatch(task -> task.getStatus() == TaskStatus.RUNNING);
  }

  /**
   * 获取所有任务
   *
   * @param sn 任务的sn
   * @return 任务列表
   */
  public List<Task> getAllTaskByGroup(String sn) {
    // The list is new, but it holds the live Task objects under the same substring rule.
    return taskList.entrySet().stream().filter(entry -> StrUtil.contains(entry.getKey(), sn))
        .map(Map.Entry::getValue).collect(Collectors.toList());
  }

  public List<Task> getAllTask() {
    // A snapshot of the values, so later add or remove calls do not alter this list.
    return new ArrayList<>(taskList.values());
  }

  public Map<String, Object> getCacheData() {
    // Returns the live map, so callers' writes go straight into the shared cache.
    return this.cacheData;
  }

  public void setCacheData(Map<String, Object> cacheData) {
    this.cacheData = cacheData;
  }

  public Map<String, FacilityAttrContent> getCacheNewData() {
    return this.cacheNewData;
  }

  public void setCacheNewData(Map<String, FacilityAttrContent> cacheNewData) {
    this.cacheNewData = cacheNewData;
  }

  public Map<String, Boolean> getFanHasRotatedMap() { return this.fanHasRotatedMap; }

  public void setFanHasRotatedMap(Map<String, Boolean> fanHasRotatedMap) {
    this.fanHasRotatedMap = fanHasRotatedMap; 
  }

  public Map<String, Object> getJtopInfoCache() { 
    return this.jtopInfoCache;
  }

  public void setJtopInfoCache() { 
    // After this call the field holds a hutool JSONObject parsed from JtopUtil's output instead of
    // the concurrent map it starts with.
    this.jtopInfoCache = JSONUtil.parseObj(JtopUtil.getJtopInfo());
  }

  private ApplicationTaskContext() {
  }
}
