/*
 * Holds one task execution record as a Lombok data object, and formats its start and finish times
 * on read as "yyyy-MM-dd HH:mm:ss" strings through DateConvertUtil, returning an empty string when
 * a time is unset.
 */
package com.dortavel.ipcbutlercommon.vo.om;

import com.dortavel.ipcbutlercommon.common.DateConvertUtil;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.Objects;

@Data
@ApiModel(value = "运维任务的执行记录")
public class OmTaskExecutionInfoVo {
    @ApiModelProperty(value = "运维任务SN")
    private String              sn;
    @ApiModelProperty(value = "此条执行记录的key")
    private String              progressRecordKey;
    @ApiModelProperty(value = "执行的模板，仅独立周期任务才有此字段")
    private String              executionTemplate;
    @ApiModelProperty(value = "任务执行开始时间")
    private Long                startExecuteTime;
    /**
     * Lombok still generates a setter for this field, but the hand-written getter never reads it,
     * so a value set here is lost on read.
     */
    private String              startExecuteTimeStr;
    @ApiModelProperty(value = "任务执行完成时间")
    private Long                finishExecuteTime;
    private String              finishExecuteTimeStr;
    private String              sourceFileDownloadRecords;
    private Long                startDownloadTime;
    private Long                finishDownloadTime;

    // Always derived from startExecuteTime; the stored string field is ignored
    public String getStartExecuteTimeStr() {
        // A null or zero time counts as unset, so a timestamp of exactly 0 yields "" rather than a
        // formatted date.
        if (Objects.isNull(startExecuteTime) || startExecuteTime == 0) {
            return "";
        }
        return DateConvertUtil.parseLongToDateStr(startExecuteTime, "yyyy-MM-dd HH:mm:ss");
    }

    // Always derived from finishExecuteTime; the stored string field is ignored
    public String getFinishExecuteTimeStr() {
        if (Objects.isNull(finishExecuteTime) || finishExecuteTime == 0) {
            return "";
        }
        return DateConvertUtil.parseLongToDateStr(finishExecuteTime, "yyyy-MM-dd HH:mm:ss");
    }
}
