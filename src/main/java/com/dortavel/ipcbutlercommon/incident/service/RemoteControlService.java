package com.dortavel.ipcbutlercommon.incident.service;

import cn.hutool.core.collection.CollUtil;

import com.dortavel.ipcbutlercommon.common.CommandExecutionUtil;
import com.dortavel.ipcbutlercommon.context.ApplicationContext;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 现场远程控制：启动与停止插件目录中的 VNC 服务程序（Windows）
 */
@Service
public class RemoteControlService {

    private static final Logger log = LoggerFactory.getLogger(RemoteControlService.class);

    private static final String VNC_SERVER_EXE = "tvnserver.exe";

    /**
     * 插件目录下 vnc/tvnserver.exe
     */
    private File getVncServerFile() {
        return new File(ApplicationContext.getPluginsPath() + "vnc" + File.separator + VNC_SERVER_EXE);
    }

    /**
     * 启动 VNC 服务，命令无输出即成功；程序不存在或不是 Windows 时返回 false
     */
    public boolean startVncServer() {
        File vncServer = getVncServerFile();
        if (!ApplicationContext.isWindows() || !vncServer.exists()) {
            log.warn("vnc server not found: {}", vncServer);
            return false;
        }
        List<String> result = CommandExecutionUtil.executeWinCommand("start \"\" \"" + vncServer.getAbsolutePath() + "\" -run");
        log.info("start vnc server result: {}", result);
        return CollUtil.isEmpty(result);
    }

    /**
     * 结束 VNC 服务进程
     */
    public void stopVncServer() {
        if (!ApplicationContext.isWindows()) {
            return;
        }
        List<String> result = CommandExecutionUtil.executeWinCommand("taskkill /F /IM " + VNC_SERVER_EXE);
        log.info("stop vnc server result: {}", result);
    }
}
