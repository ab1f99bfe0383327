/*
 * Access to key/value configuration entries: read all entries or one by key, and update one by
 * primary key or by key. It can also refresh an application-context configuration cache, and read
 * or apply local settings as a LocalConfigVo.
 */
package com.dortavel.ipcbutlercommon.service;

import com.dortavel.ipcbutlercommon.entity.IpcButlerConfig;
import com.dortavel.ipcbutlercommon.entity.LocalConfigVo;

import java.util.List;

public interface IpcButlerConfigService {

    List<IpcButlerConfig> selectAll();

    IpcButlerConfig selectByKey(String key);

    int updateByPrimaryKey(IpcButlerConfig ipcButlerConfig);

    void updateAppContextConfigCache();

    int updateValByKey(String key, String value);

    LocalConfigVo getLocalConfig();
    
    /**
     * 配置项设置
     * @param localConfig 设置参数
     * @return 返回参数
     * @throws Exception 异常
     */
    LocalConfigVo configLocal(LocalConfigVo localConfig) throws Exception;
}
