/*
 * An operation task built on Task, adding a code, a name, a cron, execution modes and sub-tasks;
 * Lombok generates accessors and equality that include the parent's fields.
 */
package com.dortavel.ipcbutlercommon.entity.om;

import com.dortavel.ipcbutlercommon.entity.Task;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

@Data
@EqualsAndHashCode(callSuper = true)
public class OmTask extends Task {
    private String code; // 任务编号
    private String taskName; // 任务名字
    private String taskCron;
    private OmTaskExecuteType executeType; // 关系
    private OmTaskSubExecuteType subExecuteType; // 分离
    private Boolean executeControl; // 线程关系
    private List<SubOmTask> subTasks;

    /**
     * Builds the key as sn, an underscore, then the task code, or for a sub-task the first
     * sub-task's template code, so sn A1 and code T7 give A1_T7; the sub-task path needs a
     * non-empty subTasks list.
     */
    public String getTaskKey(boolean isSubTask) {
        if (isSubTask) {
            return this.getSn() + "_" + this.subTasks.get(0).getOmTemplateMsg().getCode();
        }
        return this.getSn() + "_" + this.code;
    }

    public OmTask() {
    }
}
