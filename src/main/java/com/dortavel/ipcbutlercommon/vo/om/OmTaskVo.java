/*
 * Holds a condensed view of a task for display, where setting the latest execution time also fills
 * in its formatted string so the two stay in step.
 */
package com.dortavel.ipcbutlercommon.vo.om;

import com.dortavel.ipcbutlercommon.common.DateConvertUtil;
import com.dortavel.ipcbutlercommon.entity.enums.TaskStatus;
import com.dortavel.ipcbutlercommon.entity.om.OmTaskExecuteType;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.Objects;

@Data
@ApiModel(value = "需要展示的精简运维任务信息")
public class OmTaskVo {
    @ApiModelProperty(value = "运维任务SN")
    private String              sn;
    @ApiModelProperty(value = "运维任务名称")
    private String              taskName;
    @ApiModelProperty(value = "任务类型")
    private OmTaskExecuteType   executeType;
    @ApiModelProperty(value = "任务状态")
    private TaskStatus          status;
    /**
     * Only this field's setter refreshes the string form; calling the Lombok setter for
     * latestExecutionTimeStr directly can leave the two out of step.
     */
    private Long                latestExecutionTime;
    @ApiModelProperty(value = "任务最新执行时间")
    private String              latestExecutionTimeStr;
    @ApiModelProperty(value = "下载文件路径")
    private String              executingSubTask;

    // Also refreshes the formatted string form of the time
    public void setLatestExecutionTime(Long latestExecutionTime) {
        this.latestExecutionTime = latestExecutionTime;

        // For example, setLatestExecutionTime(0L) stores 0 and leaves latestExecutionTimeStr empty
        // instead of formatting a date.
        if (Objects.isNull(latestExecutionTime) || latestExecutionTime == 0) {
            latestExecutionTimeStr = "";
        } else {
            latestExecutionTimeStr = DateConvertUtil.parseLongToDateStr(latestExecutionTime, "yyyy-MM-dd HH:mm:ss");
        }

    }


}
