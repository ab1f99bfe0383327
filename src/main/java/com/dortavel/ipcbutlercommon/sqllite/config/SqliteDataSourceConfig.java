/*
 * Provides the application's DataSource, backed by a SQLite file at apq.sqlite.path.
 */
package com.dortavel.ipcbutlercommon.sqllite.config;

import com.dortavel.ipcbutlercommon.sqllite.utils.SqliteDataSourceBuilder;
import com.dortavel.ipcbutlercommon.sqllite.utils.SqliteUtils;

import java.sql.SQLException;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * sqlite 数据源：首次启动时创建数据文件并执行 sql/init.sql
 */
@Configuration
public class SqliteDataSourceConfig {

    @Bean
    public DataSource dataSource(@Value("${apq.sqlite.path}") String filePath) throws SQLException {
        // The file is prepared before the data source is built over it. The schema is initialised
        // over a connection taken from that data source before the bean is returned.
        SqliteUtils.initSqliteFile(filePath);
        DataSource dataSource = SqliteDataSourceBuilder.create().filePath(filePath).build();
        SqliteUtils.initSqlLiteDb(dataSource.getConnection());
        return dataSource;
    }
}
