/*
 * Keeps key/value settings in ipc_butler_config and mirrors every non-null value into
 * ApplicationContext's config cache. The cache is rebuilt at startup and after each write made
 * through this class. It also stores local strategies: each part of a LocalConfigVo is wrapped in
 * an MqttRpcDataMessage and saved through IStrategyService under a constant key. getLocalConfig
 * reads those strategies back by the same keys and parses their params JSON.
 */
package com.dortavel.ipcbutlercommon.service.impl;

import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.dortavel.ipcbutlercommon.common.constant.Constant;
import com.dortavel.ipcbutlercommon.context.ApplicationContext;
import com.dortavel.ipcbutlercommon.entity.IpcButlerConfig;
import com.dortavel.ipcbutlercommon.entity.LocalConfigVo;
import com.dortavel.ipcbutlercommon.entity.Strategy;
import com.dortavel.ipcbutlercommon.incident.entity.EndpointMonitorConfig;
import com.dortavel.ipcbutlercommon.incident.entity.enums.RemoteRpcTask;
import com.dortavel.ipcbutlercommon.mqttservice.entity.data.MqttRpcDataMessage;
import com.dortavel.ipcbutlercommon.service.IStrategyService;
import com.dortavel.ipcbutlercommon.service.IpcButlerConfigService;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class IpcButlerConfigServiceImpl extends BaseJdbcService<IpcButlerConfig> implements IpcButlerConfigService {

    /**
     * 本地策略的业务请求id
     */
    private static final String LOCAL_BIZ_REQUEST_ID = "local";

    @Resource
    private IStrategyService strategyService;

    public IpcButlerConfigServiceImpl() {
        super("ipc_butler_config", IpcButlerConfig.class);
    }

    /**
     * 启动时加载配置项缓存
     */
    @PostConstruct
    public void init() {
        // Fills the cache as soon as this bean is constructed and injected, before any write has
        // happened.
        updateAppContextConfigCache();
    }

    @Override
    public List<IpcButlerConfig> selectAll() {
        return selectList("ORDER BY id");
    }

    @Override
    public IpcButlerConfig selectByKey(String key) {
        return selectOne("WHERE config_key = ?", key);
    }

    @Override
    public int updateByPrimaryKey(IpcButlerConfig ipcButlerConfig) {
        // The cache is rebuilt even when no row matched, because it is reloaded from the whole
        // table.
        int count = updateById(ipcButlerConfig, ipcButlerConfig.getId());
        updateAppContextConfigCache();
        return count;
    }

    @Override
    public void updateAppContextConfigCache() {
        // ConcurrentHashMap rejects null values, which is why rows without a value are filtered
        // out; a null config_key would still throw. The map is filled completely before being
        // handed to setConfigCache.
        Map<String, Object> cache = new ConcurrentHashMap<>();
        selectAll().stream().filter(config -> Objects.nonNull(config.getConfigValue()))
                .forEach(config -> cache.put(config.getConfigKey(), config.getConfigValue()));
        ApplicationContext.setConfigCache(cache);
    }

    @Override
    public int updateValByKey(String key, String value) {
        // Only updates an existing key. An unknown key matches no row, returns 0 and adds nothing.
        int count = jdbcTemplate.update("UPDATE ipc_butler_config SET config_value = ? WHERE config_key = ?", value, key);
        updateAppContextConfigCache();
        return count;
    }

    @Override
    public LocalConfigVo getLocalConfig() {
        // Each part is looked up by its constant key in the strategy table. An absent or empty
        // entry becomes a null field in the result.
        String attrMonitors = getLocalParams(Constant.ATTR_MONITOR_CONFIG);
        String hardwareConfig = getLocalParams(Constant.HARDWARE_CONFIG);
        String softwareConfig = getLocalParams(Constant.SOFTWARE_CONFIG);
        return LocalConfigVo.builder()
                .attrMonitors(StrUtil.isEmpty(attrMonitors) ? null : JSONUtil.toList(attrMonitors, EndpointMonitorConfig.class))
                .hardwareConfig(StrUtil.isEmpty(hardwareConfig) ? null : JSONUtil.toBean(hardwareConfig, LocalConfigVo.HardwareConfig.class))
                .softwareConfig(StrUtil.isEmpty(softwareConfig) ? null : JSONUtil.toBean(softwareConfig, LocalConfigVo.SoftwareConfig.class))
                .build();
    }

    /**
     * 保存本地策略（运行监测、硬件、软件白名单）并启用本地配置
     */
    @Override
    public LocalConfigVo configLocal(LocalConfigVo localConfig) throws Exception {
        // A null part is skipped, leaving any previously stored part unchanged. The enabled flag
        // is set to 1 whatever parts were given.
        saveLocalStrategy(Constant.ATTR_MONITOR_CONFIG, RemoteRpcTask.ATTR_MONITOR_START, localConfig.getAttrMonitors());
        saveLocalStrategy(Constant.HARDWARE_CONFIG, RemoteRpcTask.HARDWARE_CONTROL_START, localConfig.getHardwareConfig());
        saveLocalStrategy(Constant.SOFTWARE_CONFIG, RemoteRpcTask.WHITE_LIST_START, localConfig.getSoftwareConfig());
        updateValByKey(Constant.LOCAL_CONFIG_ENABLED, "1");
        return getLocalConfig();
    }

    private void saveLocalStrategy(String key, RemoteRpcTask task, Object config) {
        if (Objects.isNull(config)) {
            return;
        }
        // The message looks like a platform start request. It carries the task's method, the local
        // biz request id, and the config serialised to a JSON string as params.
        MqttRpcDataMessage message = MqttRpcDataMessage.builder()
                .bizRequestId(LOCAL_BIZ_REQUEST_ID)
                .method(task.getMethod())
                .sendTime(System.currentTimeMillis())
                .params(JSONUtil.toJsonStr(config))
                .build();
        strategyService.addOrUpdateStrategy(message, key);
    }

    private String getLocalParams(String key) {
        Strategy strategy = strategyService.getStrategyByMethod(key);
        if (Objects.isNull(strategy)) {
            return null;
        }
        // The strategy row holds the whole message as JSON. Only its params string is returned,
        // and the caller parses it again.
        return JSONUtil.toBean(strategy.getMqttRpcDataMessage(), MqttRpcDataMessage.class).getParams();
    }
}
