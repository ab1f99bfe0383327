/*
 * Builds a pooled SQLite DataSource. Callers set a file path or a raw JDBC URL through chained
 * setters, then call build to get a HikariCP pool that uses the SQLite JDBC driver.
 */
package com.dortavel.ipcbutlercommon.sqllite.utils;

import cn.hutool.core.util.StrUtil;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import javax.sql.DataSource;

import org.sqlite.JDBC;

/**
 * sqlite dataSource 构造器
 * 基于HikariCP 链接池
 */

public class SqliteDataSourceBuilder {

    private String filePath;
    private String url;

    /**
     * Each call returns a fresh builder with neither path nor URL set.
     */
    public static SqliteDataSourceBuilder create() {
        return new SqliteDataSourceBuilder();
    }

    /**
     * 文件路径
     *
     * @param filePath filePath
     * @return {@link SqliteDataSourceBuilder}
     */
    public SqliteDataSourceBuilder filePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public SqliteDataSourceBuilder url(String url) {
        this.url = url;
        return this;
    }

    public DataSource build() {
        HikariConfig hikariConfig = new HikariConfig();

        if (StrUtil.isNotEmpty(url)) {
            hikariConfig.setJdbcUrl(url);
        }

        // When both are set, filePath wins because it overwrites the URL set above; e.g. filePath
        // "data.db" gives "jdbc:sqlite:data.db".
        if (StrUtil.isNotEmpty(filePath)) {
            hikariConfig.setJdbcUrl("jdbc:sqlite:" + filePath);
        }
        hikariConfig.setDriverClassName(JDBC.class.getName());

        return new HikariDataSource(hikariConfig);
    }

}
