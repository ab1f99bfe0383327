/*
 * Quartz job that reads a TaskActuator and a Task from its JobDetail's data map, under the keys
 * "actuator" and "task" that ScheduleServiceImpl stores, and passes the task to the actuator.
 */
package com.dortavel.ipcbutlercommon.quartz.schedule;

import com.dortavel.ipcbutlercommon.entity.Task;

import java.util.Objects;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonJob implements Job {
    private static final Logger log = LoggerFactory.getLogger(CommonJob.class);

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        JobDataMap jobDataMap = jobExecutionContext.getJobDetail().getJobDataMap();
        // Any exception is logged and swallowed, so Quartz never gets a JobExecutionException.
        // This covers a ClassCastException from entries of the wrong type and any failure inside
        // executeTask.
        try {
            TaskActuator actuator = (TaskActuator) jobDataMap.get("actuator");
            Task task = (Task) jobDataMap.get("task");
            // If either entry is absent, the run is skipped with only a warning.
            if(Objects.isNull(actuator)|| Objects.isNull(task)){
                log.warn("cat not find task actuator.");
                return;
            }
            actuator.executeTask(task);
        } catch (Exception e) {
            log.error("parse actuator and task error.", e);
        }
    }

}
