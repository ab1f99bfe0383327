/*
 * Builds single-table SQL from the table name given by the subclass and reads rows into T with
 * BeanPropertyRowMapper. jdbcTemplate is injected through @Resource, so a subclass works only as a
 * Spring bean. The where text is appended as is, so values belong in args, and the results of
 * insert, update and delete are row counts.
 */
package com.dortavel.ipcbutlercommon.service.impl;

import cn.hutool.core.bean.BeanUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 单表增删改查：列名为实体属性的下划线形式，只写入非空属性，值一律以参数传入
 */
public abstract class BaseJdbcService<T> {

    @Resource
    protected JdbcTemplate jdbcTemplate;

    private final String table;

    protected final BeanPropertyRowMapper<T> rowMapper;

    protected BaseJdbcService(String table, Class<T> type) {
        this.table = table;
        this.rowMapper = new BeanPropertyRowMapper<>(type);
    }

    protected T selectById(Integer id) {
        return selectOne("WHERE id = ?", id);
    }

    /**
     * 按条件取第一条，无数据返回null
     */
    protected T selectOne(String where, Object... args) {
        // LIMIT 1 is appended after the caller's text, so ORDER BY id DESC becomes SELECT * FROM t
        // ORDER BY id DESC LIMIT 1.
        List<T> list = selectList(where + " LIMIT 1", args);
        return list.isEmpty() ? null : list.get(0);
    }

    protected List<T> selectList(String where, Object... args) {
        return jdbcTemplate.query("SELECT * FROM " + table + " " + where, rowMapper, args);
    }

    protected int insert(T entity) {
        Map<String, Object> columns = toColumns(entity);
        // Names and values come from the same map, so each column lines up with its value.
        String names = String.join(", ", columns.keySet());
        String marks = String.join(", ", Collections.nCopies(columns.size(), "?"));
        return jdbcTemplate.update("INSERT INTO " + table + " (" + names + ") VALUES (" + marks + ")",
                columns.values().toArray());
    }

    /**
     * 按id更新，只写非空属性
     */
    protected int updateById(T entity, Integer id) {
        Map<String, Object> columns = toColumns(entity);
        // Returns 0 without touching the database when nothing is left to write or the id is null;
        // null properties cannot be set to NULL this way.
        if (columns.isEmpty() || id == null) {
            return 0;
        }
        List<Object> args = new ArrayList<>(columns.values());
        args.add(id);
        // Properties name x and status 1 give UPDATE t SET name = ?, status = ? WHERE id = ? with
        // the args x, 1 and the id.
        return jdbcTemplate.update("UPDATE " + table + " SET " + String.join(" = ?, ", columns.keySet())
                + " = ? WHERE id = ?", args.toArray());
    }

    protected int deleteById(Integer id) {
        return jdbcTemplate.update("DELETE FROM " + table + " WHERE id = ?", id);
    }

    protected void deleteAll() {
        // With no where clause, every row of the table is removed.
        jdbcTemplate.update("DELETE FROM " + table);
    }

    private Map<String, Object> toColumns(T entity) {
        Map<String, Object> columns = BeanUtil.beanToMap(entity, true, true);
        // The id is dropped, so inserts leave it to the database and updates never change it.
        columns.remove("id");
        return columns;
    }
}
