/*
 * Lombok data holder for one script run of a progress record, with template name, status and start
 * and finish times. Its two explicit Str getters take the place of the ones Lombok would generate.
 * They build display text from the Long times on every call, so values set into the Str fields are
 * never returned.
 */
package com.dortavel.ipcbutlercommon.dto;

import com.dortavel.ipcbutlercommon.common.DateConvertUtil;
import com.dortavel.ipcbutlercommon.entity.enums.TaskStatus;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Objects;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class OmTaskScriptExecutionDto {

    private Integer id;
    private String progressRecordKey;
    private String templateName;
    private TaskStatus scriptExecutionStatus;
    private Long executionScriptStartTime;
    private String executionScriptStartTimeStr;
    private Long executionScriptFinishTime;
    private String executionScriptFinishTimeStr;

    public String getExecutionScriptStartTimeStr(){
        // A null or zero time gives an empty string, so an unset start shows as blank instead of a
        // formatted date.
        if (Objects.isNull(executionScriptStartTime) || executionScriptStartTime==0L){
            return "";
        }
        return DateConvertUtil.parseLongToDateStr(executionScriptStartTime, "yyyy-MM-dd HH:mm:ss");
    }

    public String getExecutionScriptFinishTimeStr(){
        // The finish time follows the same rule as the start: null or 0 gives an empty string,
        // otherwise it is formatted with the same pattern.
        if (Objects.isNull(executionScriptFinishTime) || executionScriptFinishTime==0L){
            return "";
        }
        return DateConvertUtil.parseLongToDateStr(executionScriptFinishTime, "yyyy-MM-dd HH:mm:ss");
    }
}
