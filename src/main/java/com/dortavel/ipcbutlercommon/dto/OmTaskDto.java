/*
 * Holds one task's identity, schedule, execution types, status and timing as a Lombok data object
 * with generated accessors, builder and value equality.
 */
package com.dortavel.ipcbutlercommon.dto;

import com.dortavel.ipcbutlercommon.entity.enums.TaskStatus;
import com.dortavel.ipcbutlercommon.entity.om.OmTaskExecuteType;
import com.dortavel.ipcbutlercommon.entity.om.OmTaskSubExecuteType;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The builder relies on the all-args constructor; the no-args constructor allows creating an empty
 * instance filled through setters.
 */
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Data
public class OmTaskDto {

    private String sn;

    private TaskStatus status;

    private String taskMsg;

    private Long taskReceptionTime;

    private String code;

    private String taskName;

    private String taskCron;

    private OmTaskExecuteType executeType;

    private OmTaskSubExecuteType subExecuteType;

    /**
     * Boxed, so an unset value is null rather than false.
     */
    private Boolean executeControl;

    private String subTasks;

    private Long latestExecutionTime;

    private String executingSubTask;

    private Long startDownloadTime;

    private Long finishDownloadTime;

}
