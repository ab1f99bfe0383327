/*
 * Callback that a scheduled CommonJob calls with its Task. It also holds static helpers that run a
 * semicolon-separated script as Windows commands. When a template code is given, a cd into a
 * subfolder of the configured issue-file path is added first. On non-Windows hosts executeScript
 * returns an empty list and runs nothing.
 */
package com.dortavel.ipcbutlercommon.quartz.schedule;

import cn.hutool.core.util.StrUtil;

import com.dortavel.ipcbutlercommon.common.CommandExecutionUtil;
import com.dortavel.ipcbutlercommon.context.ApplicationContext;
import com.dortavel.ipcbutlercommon.entity.Task;
import com.dortavel.ipcbutlercommon.service.ISysSettingService;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 任务执行器
 */
public interface TaskActuator {
    /**
     * 任务执行
     */
    void executeTask(Task task);

    static List<String> executeScript(String runningScript,String templateCode, ISysSettingService sysSettingService){
        if(ApplicationContext.isWindows()){
            return executeWinScript(runningScript,templateCode,sysSettingService);
        }
        return Collections.emptyList();
    }

    static List<String> executeWinScript(String runningScript,String templateCode, ISysSettingService sysSettingService){
        // String.valueOf turns a null path into the text "null" instead of failing.
        String issueFilePath = String.valueOf(sysSettingService.getSysSetting().getIssueFilePath());
        String resourceDir = issueFilePath + File.separator+templateCode;
        List<String> commands = new ArrayList<>();
        // With an empty templateCode no cd command is added, and only the script commands run.
        if(StrUtil.isNotEmpty(templateCode)){
            // A double quote is rejected because the directory is wrapped in quotes in the cd
            // command.
            if(templateCode.indexOf('"') >= 0){
                return Collections.emptyList();
            }
            try {
                Path base = Paths.get(issueFilePath).toAbsolutePath().normalize();
                Path target = base.resolve(templateCode).normalize();
                // The template must resolve strictly inside the base directory. For example, "a"
                // becomes base\a and is accepted, while "..\x" normalizes outside base and "."
                // equals base; both of those return an empty list.
                if(!target.startsWith(base) || target.equals(base)){
                    return Collections.emptyList();
                }
            } catch (InvalidPathException e) {
                return Collections.emptyList();
            }
            // The cd target is built from the raw strings, not from the normalized path that was
            // checked.
            commands.add("cd /d \""+resourceDir + "\"");
        }
        // Splits on ";" and trims each piece, so "dir ; echo ok" gives "dir" and "echo ok".
        List<String> scriptCommands = StrUtil.splitTrim(runningScript, ";");
        commands.addAll(scriptCommands);
        return CommandExecutionUtil.executeWinCommands(commands);
    }
}
