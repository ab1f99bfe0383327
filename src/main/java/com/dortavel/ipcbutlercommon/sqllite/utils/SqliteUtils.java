/*
 * Sets up an embedded SQLite database. initSqliteFile makes sure the database file and its parent
 * folders exist, and getJdbcFullPath turns a sqlite JDBC URL into a canonical file path.
 * initSqlLiteDb probes the connection with a query on ipc_butler_config; when that probe fails, it
 * runs the classpath script sql/init.sql statement by statement in one transaction. Checked
 * failures are logged rather than thrown, so callers get no signal beyond the log.
 */
package com.dortavel.ipcbutlercommon.sqllite.utils;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;

/**
 * sqlite 工具类
 */
public class SqliteUtils {

    private final static Logger log = LoggerFactory.getLogger(SqliteUtils.class);

    /**     验证SQL-Lite数据库是否已经创建完毕*/
    private final static String CHECK_DB_BUILD_SQL = "select * from ipc_butler_config";

    /**
     * 初始化sqlLite数据库
     */
    public static void initSqlLiteDb(Connection dataSourceConn){
        // The probe runs before the try-with-resources block, while the connection is still open.
        // Any SQL error, such as a missing table, is read as "no database yet".
        boolean existDb = isExistDb(dataSourceConn);
        // Closes the caller's connection on every exit path, including the early returns, so the
        // connection is no longer usable after this call.
        try(dataSourceConn;) {
            if (existDb) {
                log.info("already exist db, init sqlLite db end.");
                return;
            }
            log.info("does not exist db, init sqlLite db start.");
            // 读取初始化脚本
            InputStream fis;
            String sql = "";
            try {
                ClassPathResource classPathResource = new ClassPathResource("sql/init.sql");
                fis = classPathResource.getInputStream();
            } catch (FileNotFoundException e) {
                log.error("init.sql does not exist!");
                return;
            }
            try (InputStreamReader isr = new InputStreamReader(fis, StandardCharsets.UTF_8);
                 BufferedReader bf = new BufferedReader(isr);) {
                // 使用缓冲输入流BufferedReader对inputStreamReader进行包装
                String content = "";
                StringBuilder initContent = new StringBuilder();
                // 通过循环将数据赋值给content，当我读到缓冲流最后时，程序停止。
                while (content != null) {
                    content = bf.readLine();
                    if (content != null) {
                        initContent.append(content).append(System.lineSeparator());
                    }
                    // Reassigned after every line, so sql holds the whole script, with platform
                    // line separators, once readLine returns null at end of stream.
                    sql = initContent.toString();
                }
            } catch (IOException e) {
                log.error("read init.sql error.", e);
                return;
            }
            // Statements are cut at every semicolon, so the script may use semicolons only as
            // statement terminators.
            String[] sqls = sql.split(";");
            for (String str : sqls) {
                if (StrUtil.isBlank(str)) {
                    continue;
                }
                // Autocommit is turned off before the first non-blank statement, so all statements
                // share one transaction committed below. If one fails, the exception skips the
                // commit and is only logged.
                dataSourceConn.setAutoCommit(false);
                dataSourceConn.prepareStatement(str).execute();
            }
            dataSourceConn.commit();
            log.info("does not exist db, init sqlLite db finished.");
        } catch (Exception e) {
            log.error("execute init sql error.", e);
        }
    }

    /**
     * Returns true only if the probe query executes without an SQLException.
     */
    private static boolean isExistDb(Connection connection){
        try {
            connection.prepareStatement(CHECK_DB_BUILD_SQL).execute();
            return true;
        } catch (SQLException e) {
            log.warn("test exist db fail.", e);
        }
        return false;
    }

    /**
     * 初始化sqlIte数据文件
     */
    public static void initSqliteFile(String filePath){
        File file = new File(filePath);
        File dir = file.getParentFile();
        // getParentFile is null for a bare name such as "app.db", which then lands in the working
        // directory; the mkdirs result is not checked.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // An existing file is left untouched, so repeated calls do not overwrite data.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                log.error("init sqlite file error.", e);
            }
        }
    }


    /**
     * 获取jdbc完成路径
     */
    public static String getJdbcFullPath(String url){
        // Example: "jdbc:sqlite:data/app.db" becomes the canonical absolute path of data/app.db
        // under the working directory. If an IOException occurs, the input URL is returned with
        // its prefix still in place.
        try {
            url =  FileUtil.file(url.replace("jdbc:sqlite:", "")).getCanonicalPath();
        } catch (IOException e) {
            log.error("get jdbc full path error.", e);
        }
        return url;
    }

}
