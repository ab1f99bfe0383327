/*
 * Keeps the software_install table of installed programs. It offers plain CRUD through the JDBC
 * base class and a name filter. A sync replaces the table's contents with the programs held by
 * InstalledProgramCache.
 */
package com.dortavel.ipcbutlercommon.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.map.MapUtil;

import com.dortavel.ipcbutlercommon.common.result.Result;
import com.dortavel.ipcbutlercommon.context.InstalledProgramCache;
import com.dortavel.ipcbutlercommon.entity.SoftwareInstall;
import com.dortavel.ipcbutlercommon.service.ISoftwareInstallService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class SoftwareInstallServiceImpl extends BaseJdbcService<SoftwareInstall> implements ISoftwareInstallService {

    @Resource
    private InstalledProgramCache installedProgramCache;

    public SoftwareInstallServiceImpl() {
        super("software_install", SoftwareInstall.class);
    }

    @Override
    public SoftwareInstall getSoftwareInstallById(Integer id) {
        return selectById(id);
    }

    @Override
    public SoftwareInstall getSoftwareInstall() {
        return selectOne("ORDER BY id");
    }

    /**
     * 按名称包含查询，条件或名称为空时返回全部
     */
    @Override
    public List<SoftwareInstall> getSoftwareInstallList(SoftwareInstall softwareInstall) {
        // A null condition or name binds null to both placeholders, which disables the filter.
        // Otherwise instr matches any name containing the given text, so pad matches notepad.
        String name = softwareInstall == null ? null : softwareInstall.getName();
        return selectList("WHERE (? IS NULL OR instr(name, ?) > 0) ORDER BY id", name, name);
    }

    @Override
    public Integer addSoftwareInstall(SoftwareInstall softwareInstall) {
        return insert(softwareInstall);
    }

    /**
     * 以软件名称去重，已存在的名称忽略
     */
    @Override
    public Integer addSoftwareInstallListIgnore(List<Map<String, Object>> softwares) {
        int count = 0;
        for (Map<String, Object> software : softwares) {
            // update returns 0 for a row that INSERT OR IGNORE skips, so count is the number of
            // rows actually inserted. Missing map keys insert null.
            count += jdbcTemplate.update("INSERT OR IGNORE INTO software_install (name, version, path, publisher) VALUES (?, ?, ?, ?)",
                    MapUtil.getStr(software, "name"), MapUtil.getStr(software, "version"),
                    MapUtil.getStr(software, "path"), MapUtil.getStr(software, "publisher"));
        }
        return count;
    }

    @Override
    public Integer updateSoftwareInstall(SoftwareInstall softwareInstall) {
        return updateById(softwareInstall, softwareInstall.getId());
    }

    @Override
    public Integer deleteSoftwareInstall() {
        // Returns the number of rows removed.
        return jdbcTemplate.update("DELETE FROM software_install");
    }

    /**
     * 以本机已安装程序缓存（Windows）替换软件安装表
     */
    @Override
    public Result syncSoftwareInstall() {
        List<Map<String, String>> programs = installedProgramCache.getPrograms();
        // An empty or unloaded cache fails before anything is deleted, so the existing table is
        // kept.
        if (CollUtil.isEmpty(programs)) {
            return Result.fail("installed programs not loaded");
        }
        deleteSoftwareInstall();
        // Each Map<String, String> is copied into a HashMap to fit the Map<String, Object>
        // parameter. The Result carries the inserted count.
        return Result.success(addSoftwareInstallListIgnore(programs.stream().<Map<String, Object>>map(HashMap::new).collect(Collectors.toList())));
    }
}
