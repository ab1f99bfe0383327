/*
 * Contract for managing cron jobs that are identified by a job name and a group. Every method
 * returns true or false to report success.
 */
package com.dortavel.ipcbutlercommon.quartz.schedule;

import com.dortavel.ipcbutlercommon.entity.Task;

public interface ScheduleService {

    boolean startCommonScheduleJob(String jobName, String groupName, String cron,Task task,TaskActuator actuator);

    boolean pauseScheduleJob(String jobName, String groupName);

    boolean resumeScheduleJob(String jobName, String groupName);

    boolean deleteScheduleJob(String jobName, String groupName);

}
