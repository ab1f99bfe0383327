package com.dortavel.ipcbutlercommon.incident.handle.start;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.dortavel.ipcbutlercommon.common.WaitUtil;
import com.dortavel.ipcbutlercommon.context.ApplicationTaskContext;
import com.dortavel.ipcbutlercommon.entity.SysSetting;
import com.dortavel.ipcbutlercommon.entity.Task;
import com.dortavel.ipcbutlercommon.entity.enums.TaskStatus;
import com.dortavel.ipcbutlercommon.entity.om.OmTask;
import com.dortavel.ipcbutlercommon.entity.om.OmTaskExecuteType;
import com.dortavel.ipcbutlercommon.entity.om.OmTemplate;
import com.dortavel.ipcbutlercommon.entity.om.OmTemplateType;
import com.dortavel.ipcbutlercommon.entity.om.OperationalResource;
import com.dortavel.ipcbutlercommon.entity.om.SubOmTask;
import com.dortavel.ipcbutlercommon.ftp.impl.FtpServiceImpl;
import com.dortavel.ipcbutlercommon.http.DownloadFileContext;
import com.dortavel.ipcbutlercommon.http.HttpService;
import com.dortavel.ipcbutlercommon.incident.entity.enums.RemoteRpcTask;
import com.dortavel.ipcbutlercommon.incident.handle.RpcCommandHandler;
import com.dortavel.ipcbutlercommon.mqttservice.entity.data.MqttRpcDataMessage;
import com.dortavel.ipcbutlercommon.mqttservice.impl.MqttServiceImpl;
import com.dortavel.ipcbutlercommon.quartz.schedule.ScheduleService;
import com.dortavel.ipcbutlercommon.quartz.schedule.TaskActuator;
import com.dortavel.ipcbutlercommon.service.ISysSettingService;

import java.io.File;
import java.net.URI;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Component;

/**
 * @Description 运维任务处理器：登记任务与子任务，下载模板资源，立即执行或按 cron 由 Quartz 调度执行模板
 */
@Slf4j
@Component
public class OmTaskHandler implements RpcCommandHandler, TaskActuator {

    /**
     * 文件备份目标：远程 FTP
     */
    private static final int BACKUP_TARGET_REMOTE = 1;

    private static final int DEFAULT_FTP_PORT = 21;

    @Resource
    private ScheduleService scheduleService;
    @Resource
    private ISysSettingService sysSettingService;

    @Override
    public void handle(int requestId, String bizId, MqttRpcDataMessage dataMessage, MqttServiceImpl mqttService) {
        String method = dataMessage.getMethod();
        if (!StrUtil.equals(method, RemoteRpcTask.OM_TASK_START.getMethod())) {
            return;
        }
        List<OmTask> subTasks;
        try {
            OmTask omTask = JSONUtil.toBean(dataMessage.getParams(), OmTask.class);
            subTasks = registerTask(omTask);
        } catch (Exception e) {
            log.error("om task register error.", e);
            mqttService.onDeviceRpcCommonResponse(false, requestId, bizId, method);
            return;
        }
        mqttService.onDeviceRpcCommonResponse(true, requestId, bizId, method);
        startTask(subTasks);
    }

    /**
     * 每个子任务登记为只含该子任务的 OmTask，键为 OmTask.getTaskKey(true)；模板类型未知时拒绝整个任务
     */
    private List<OmTask> registerTask(OmTask omTask) {
        List<OmTask> subTasks = new ArrayList<>();
        for (SubOmTask subOmTask : omTask.getSubTasks()) {
            int templateType = subOmTask.getOmTemplateMsg().getType();
            if (templateType != OmTemplateType.SCRIPT_EXECUTE.getType() && templateType != OmTemplateType.FILE_BACKUP.getType()) {
                throw new IllegalArgumentException("unknown om template type: " + templateType);
            }
            OmTask subTask = BeanUtil.copyProperties(omTask, OmTask.class);
            subTask.setSubTasks(Collections.singletonList(subOmTask));
            subTask.setStatus(TaskStatus.NORMAL);
            subTask.setTaskReceptionTime(System.currentTimeMillis());
            subTasks.add(subTask);
        }
        subTasks.forEach(subTask -> ApplicationTaskContext.getInstance().addTask(subTask.getTaskKey(true), subTask));
        return subTasks;
    }

    /**
     * 先下载全部资源；执行方式为 ONCE 或子任务无 cron 时立即执行，否则按子任务 cron（缺省取任务 cron）调度，同键的旧调度被替换
     */
    private void startTask(List<OmTask> subTasks) {
        if (!subTasks.stream().allMatch(subTask -> downloadResources(subTask.getSubTasks().get(0).getOmTemplateMsg()))) {
            subTasks.forEach(subTask -> {
                subTask.setTaskMsg("download resources failed.");
                ApplicationTaskContext.getInstance().changeTaskStatus(subTask.getTaskKey(true), TaskStatus.FINISH);
            });
            return;
        }
        for (OmTask subTask : subTasks) {
            String cron = StrUtil.blankToDefault(subTask.getSubTasks().get(0).getSubTaskCron(), subTask.getTaskCron());
            if (subTask.getExecuteType() == OmTaskExecuteType.ONCE || StrUtil.isBlank(cron)) {
                executeTask(subTask);
                continue;
            }
            String key = subTask.getTaskKey(true);
            scheduleService.deleteScheduleJob(key, subTask.getSn());
            if (!scheduleService.startCommonScheduleJob(key, subTask.getSn(), cron, subTask, this)) {
                subTask.setTaskMsg("schedule failed.");
                ApplicationTaskContext.getInstance().changeTaskStatus(key, TaskStatus.FINISH);
            }
        }
    }

    /**
     * 资源下载到 issueFilePath/模板编号/文件名，相对路径以工作目录为准
     */
    private boolean downloadResources(OmTemplate template) {
        if (CollUtil.isEmpty(template.getVoList())) {
            return true;
        }
        SysSetting sysSetting = sysSettingService.getSysSetting();
        if (StrUtil.isNotBlank(sysSetting.getDownloadRateLimiting())) {
            DownloadFileContext.setBandwidthLimit(Long.parseLong(sysSetting.getDownloadRateLimiting()));
        }
        for (OperationalResource resource : template.getVoList()) {
            File localFile = Paths.get(sysSetting.getIssueFilePath(), template.getCode(), resource.getFileName()).toFile();
            long fileSize = Objects.isNull(resource.getFileSize()) ? 0 : resource.getFileSize();
            if (!HttpService.downloadFile(resource.getFileUrl(), null, localFile, fileSize).isDownloadSuccess()) {
                log.warn("download om resource failed: {}", resource);
                return false;
            }
        }
        return true;
    }

    /**
     * 执行一个子任务；executeControl 为 true 时等待同一任务的其他子任务执行完
     */
    @Override
    public void executeTask(Task task) {
        OmTask subTask = (OmTask) task;
        String key = subTask.getTaskKey(true);
        while (!tryStart(subTask, key)) {
            WaitUtil.waitMilli(500);
        }
        try {
            OmTemplate template = subTask.getSubTasks().get(0).getOmTemplateMsg();
            log.info("execute om task {} template {}", key, template.getCode());
            if (template.getType() == OmTemplateType.SCRIPT_EXECUTE.getType()) {
                subTask.setTaskMsg(String.join("\n", TaskActuator.executeScript(template.getRunningScript(), template.getCode(), sysSettingService)));
            } else {
                subTask.setTaskMsg(backup(template) ? "backup success." : "backup failed.");
            }
        } catch (Exception e) {
            log.error("execute om task {} error.", key, e);
            subTask.setTaskMsg(e.getMessage());
        } finally {
            ApplicationTaskContext.getInstance().changeTaskStatus(key, TaskStatus.FINISH);
        }
    }

    private synchronized boolean tryStart(OmTask subTask, String key) {
        if (Boolean.TRUE.equals(subTask.getExecuteControl())
                && ApplicationTaskContext.getInstance().isRunningAnyOtherSubtask(subTask.getSn(), key)) {
            return false;
        }
        ApplicationTaskContext.getInstance().changeTaskStatus(key, TaskStatus.RUNNING);
        return true;
    }

    /**
     * 备份源（文件或目录下的文件，相对路径以工作目录为准）复制到本地目录，或上传到远程 FTP（地址形如 host:port/目录）
     */
    private boolean backup(OmTemplate template) {
        File source = new File(template.getBackupSourceAddr());
        if (!source.exists()) {
            log.warn("backup source not exists: {}", source);
            return false;
        }
        if (!Objects.equals(template.getBackupTargetAddrType(), BACKUP_TARGET_REMOTE)) {
            FileUtil.copy(source, FileUtil.mkdir(new File(template.getBackupTargetLocalAddr())), true);
            return true;
        }
        String address = template.getBackupTargetRemoteAddr();
        URI uri = URI.create(StrUtil.startWith(address, "ftp://") ? address : "ftp://" + address);
        FtpServiceImpl ftpService = new FtpServiceImpl(uri.getHost(), uri.getPort() < 0 ? DEFAULT_FTP_PORT : uri.getPort(),
                template.getBackupTargetRemoteAccount(), template.getBackupTargetRemotePassword());
        String remoteDir = StrUtil.blankToDefault(uri.getPath(), "/");
        boolean result = true;
        for (File file : source.isDirectory() ? FileUtil.loopFiles(source) : Collections.singletonList(source)) {
            result &= ftpService.uploadFileToFtp(file, remoteDir, file.getName());
        }
        return result;
    }
}
