/*
 * Launches a locally installed antivirus scanner against a target path. The scanner is chosen by
 * the property apq.antivirus.type, which defaults to P360 and is bound to an AntivirusProcessEnum
 * constant. Each constant carries its launch script, its program name, the text a clean result
 * contains, and where its scan logs live. doAntivirus first calls initExePath, which looks up the
 * install directory in InstalledProgramCache and stores it on the enum constant. It then builds a
 * command line from the script, that directory and the target, and hands it to
 * ProcessExtensionsApqUtil.apq_CreateProcessAsUser.
 */
package com.dortavel.ipcbutlercommon.incident.service;

import cn.hutool.core.util.StrUtil;

import com.dortavel.ipcbutlercommon.context.ApplicationContext;
import com.dortavel.ipcbutlercommon.context.InstalledProgramCache;
import com.dortavel.ipcbutlercommon.incident.utils.ProcessExtensionsApqUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class AntivirusDoService {

    private final static Logger log = LoggerFactory.getLogger(AntivirusDoService.class);

    @Resource
    private InstalledProgramCache installedProgramCache;

    /**
     * Spring turns the property text into the constant with that exact name, such as "trendmicro".
     * With no property set, P360 is used.
     */
    @Value("${apq.antivirus.type:P360}")
    public AntivirusProcessEnum antivirusProcess;

    public enum AntivirusProcessEnum {
        /**
         * For P360 the script path is built once, when the enum is loaded, by prefixing the
         * runtime environment path. The name "360杀毒" is the text matched against the
         * installed-program list.
         */
        P360("360", "360杀毒", ApplicationContext.getRuntimeEnvPath() + "s360sd.bat", "未发现威胁文件", "Log\\VirusScanLog", "\\d{14}.log", Arrays.asList(0, 2, 3, 4, 5, 6, 7, 8, -1)),
        /**
         * These three constants use the no-argument constructor, so every field stays null.
         */
        TENCENT,
        NORTON,
        KASPERSKY,
        trendmicro("trendmicro", "趋势科技", "sqssd.bat", "未发现威胁文件", "Log\\VirusScanLog", "\\d{14}.log", Arrays.asList(0, 2, 3, 4, 5, 6, 7, 8, -1)),
        ;
        private String code;
        private String name;
        private String exeName;
        /**
         * This is the only mutable field. It is set by initExePath and lives on the enum constant,
         * so every user of that constant sees it.
         */
        private String exePath;
        private String rightStr;
        /**
         * 病毒查杀日志路径拼接
         */
        private String logPath;
        private String logNamePattern;

        private List<Integer> logLines;


        AntivirusProcessEnum() {

        }

        AntivirusProcessEnum(String code, String name, String exeName, String rightStr, String logPath, String logNamePattern, List<Integer> logLines) {
            this.code = code;
            this.name = name;
            this.exeName = exeName;
            this.rightStr = rightStr;
            this.logPath = logPath;
            this.logNamePattern = logNamePattern;
            this.logLines = logLines;
        }

        /**
         * This setter is plain, without the "set" prefix, to match the accessor style below.
         */
        public void exePath(String exePath) {
            this.exePath = exePath;
        }

        /**
         * The result is only a real path once initExePath has stored the install directory. For
         * example, "C:\360sd" becomes "C:\360sd\Log\VirusScanLog".
         */
        public String logPath() {
            return exePath + "\\" + this.logPath;
        }

        public String logNamePattern() {
            return this.logNamePattern;
        }

        public String rightStr() {
            return this.rightStr;
        }

        public List<Integer> logLines() {
            return this.logLines;
        }
    }


    /**
     * Returns false only when the lookup gives back an empty path. It returns true when a path was
     * already stored, when one is found and stored, or when the lookup throws. The lookup runs
     * only while exePath is blank, so after the first success it is skipped.
     */
    public boolean initExePath() {
        if (StrUtil.isBlank(antivirusProcess.exePath)) {
            try {
                String exePath = getExePath(antivirusProcess.name);
                if (!StrUtil.isEmpty(exePath)) {
                    antivirusProcess.exePath(exePath);
                    return true;
                }

                log.warn("init antivirus exe path error.");
                return false;
            } catch (Exception e) {
                // 调用360 出现异常视为存在
                log.error("病毒查杀初始化路径异常", e);
                return true;
            }
        }
        return true;
    }


    /**
     * The caller passes the constant's name, not its script. Names are compared ignoring case, and
     * the first match's "path" entry is used. The result is "" when the cache or its list is null,
     * when nothing matches, or when the match has no "path".
     */
    private String getExePath(String exeName) {
        if (Objects.isNull(installedProgramCache) || Objects.isNull(installedProgramCache.getPrograms())) {
            return "";
        }

        return installedProgramCache.getPrograms().stream()
                .filter(p -> StrUtil.equalsIgnoreCase(p.get("name"), exeName))
                .findFirst()
                .map(m -> m.get("path"))
                .orElse("");
    }


    /**
     * 调用本地 杀毒程序
     */
    public void doAntivirus(String antivirusTargetPath) {
        // Nothing is launched unless an install directory is known or the lookup threw.
        if (!initExePath()) {
            log.error("病毒查杀异常，杀毒程序可能未安装，或者配置错误, antivirusProcess:{}, exePath:{}", antivirusProcess.name, antivirusProcess.exePath);
            return;
        }
        try {
            // Builds e.g. s360sd.bat "C:\360sd" "D:\data". The install path and the target are
            // quoted so spaces keep each one argument.
            String pNameStr = antivirusProcess.exeName + " " + "\"" + antivirusProcess.exePath + "\"" + " " + "\"" + antivirusTargetPath + "\"";
            // Any exception from the launch is logged and swallowed, so callers never see a
            // failure.
            ProcessExtensionsApqUtil.apq_CreateProcessAsUser(pNameStr);
        } catch (Exception e) {
            // Because the exception is the last argument with no matching placeholder, SLF4J logs
            // it as a stack trace.
            log.error("病毒查杀异常，杀毒程序可能未安装，或者配置错误, antivirusProcess:{}, exePath:{}", antivirusProcess.name, antivirusProcess.exePath, e);
        }

    }


}
