/*
 * Implements ScheduleService on the injected ipcQuartzScheduler bean. Starting a job puts the task
 * and actuator into a JobDataMap and builds a CommonJob detail plus a cron trigger with the same
 * name and group. It then schedules both and starts the scheduler. Pause, resume and delete later
 * find the trigger and the job through that shared name/group key. Each method catches
 * SchedulerException, logs it and returns false.
 */
package com.dortavel.ipcbutlercommon.quartz.schedule;

import com.dortavel.ipcbutlercommon.entity.Task;

import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ScheduleServiceImpl implements ScheduleService {
    private static final Logger log = LoggerFactory.getLogger(ScheduleServiceImpl.class);

    @Autowired
    private Scheduler ipcQuartzScheduler;

    @Override
    public boolean startCommonScheduleJob(String jobName, String groupName, String cron, Task task, TaskActuator actuator) {
        //创建任务绑定
        JobDataMap jobDataMap = new JobDataMap();
        // These keys must match the ones CommonJob.execute reads back.
        jobDataMap.put("actuator",actuator);
        jobDataMap.put("task",task);
        // The job and trigger get the same identity, which is what lets the other methods build a
        // TriggerKey from the job name.
        JobDetail jobDetail = JobBuilder.newJob(CommonJob.class)
                .usingJobData(jobDataMap)
                .withIdentity(jobName, groupName)
                .build();
        // 创建触发器
        CronTrigger cronTrigger = TriggerBuilder.newTrigger()
                .withIdentity(jobName, groupName)
                .withSchedule(CronScheduleBuilder.cronSchedule(cron))
                .build();
        try {
            // Scheduling a name/group that already exists throws ObjectAlreadyExistsException, a
            // SchedulerException, so the method returns false.
            ipcQuartzScheduler.scheduleJob(jobDetail, cronTrigger);
            // This start runs after every successful scheduleJob, so the first job scheduled is
            // what starts the scheduler.
            ipcQuartzScheduler.start();
            return true;
        } catch (SchedulerException e) {
            log.error("start om schedule job error.",e);
        }
        return false;
    }



    @Override
    public boolean pauseScheduleJob(String jobName, String groupName) {
        try {
            // Only the trigger is paused; the stored job detail stays in place.
            ipcQuartzScheduler.pauseTrigger(TriggerKey.triggerKey(jobName, groupName));
            return true;
        } catch (SchedulerException e) {
            log.error("pause schedule job error.",e);
        }
        return false;
    }

    @Override
    public boolean resumeScheduleJob(String jobName, String groupName) {
        try {
            ipcQuartzScheduler.resumeTrigger(TriggerKey.triggerKey(jobName, groupName));
            return true;
        } catch (SchedulerException e) {
            log.error("resume schedule job error.",e);
        }
        return false;
    }

    @Override
    public boolean deleteScheduleJob(String jobName, String groupName) {
        try {
            // The steps run in order: pause, unschedule, then delete the job. If one step throws,
            // the rest are skipped and false is returned. The boolean results of unscheduleJob and
            // deleteJob are ignored, so an unknown name/group still returns true.
            ipcQuartzScheduler.pauseTrigger(TriggerKey.triggerKey(jobName, groupName));    // 停止触发器
            ipcQuartzScheduler.unscheduleJob(TriggerKey.triggerKey(jobName, groupName));    // 移除触发器
            ipcQuartzScheduler.deleteJob(JobKey.jobKey(jobName, groupName));
            return true;
        } catch (SchedulerException e) {
            log.error("delete schedule job error.",e);
        }
        return false;
    }
}
