/*
 * A sub-task that holds its own cron expression and the template it runs.
 */
package com.dortavel.ipcbutlercommon.entity.om;

import lombok.Data;

@Data
public class SubOmTask {
    private String subTaskCron;
    private OmTemplate omTemplateMsg;
}
