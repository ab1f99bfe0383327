/*
 * Runs jtopinfo.py from the application directory on non-Windows Jetson boards and returns its
 * output as one string. In every other case it returns the JSON text of an empty map, {}.
 */
package com.dortavel.ipcbutlercommon.attributes.utils;

import cn.hutool.core.map.MapUtil;
import cn.hutool.json.JSONUtil;

import com.dortavel.ipcbutlercommon.common.CommandExecutionUtil;
import com.dortavel.ipcbutlercommon.context.ApplicationContext;

import java.io.File;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

/**
 * <p> JTOP(jetson)工具类
 */

@Slf4j
public class JtopUtil {

    private static final String JTOP_SCRIPT_PATH = ApplicationContext.getAppPath() + File.separator + "jtopinfo.py";

    public static String getJtopInfo() {
        if (!ApplicationContext.isWindows() && CollectFromJTopInfo.isJetson()) {
            List<String> results = CommandExecutionUtil.executePythonScript(JTOP_SCRIPT_PATH);
            // Output lines are joined with no separator, so the script's JSON must survive losing
            // its line breaks.
            return String.join("", results);
        } else {
            return JSONUtil.toJsonStr(MapUtil.empty());
        }
    }

    private JtopUtil() {
    }
}
