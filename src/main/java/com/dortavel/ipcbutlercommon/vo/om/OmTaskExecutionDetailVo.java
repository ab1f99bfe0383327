/*
 * Holds one maintenance task's run for the API: its name, when it was received, the overall file
 * download phase with per-file records, and the script execution phase with per-script records.
 * The raw Long timestamps are the source data. Each status getter and each ...Str getter works out
 * its value from them on every call, and treats null or 0 as "not yet happened". Download status
 * depends on startDownloadTime and finishDownloadTime, and script status on startExecuteTime and
 * finishExecuteTime. equals, hashCode and toString read every property through these getters, so
 * they see the worked-out values rather than the stored status and text fields.
 */
package com.dortavel.ipcbutlercommon.vo.om;

import com.dortavel.ipcbutlercommon.common.DateConvertUtil;
import com.dortavel.ipcbutlercommon.dto.OmTaskDownloadDetailRecordDto;
import com.dortavel.ipcbutlercommon.dto.OmTaskScriptExecutionDto;
import com.dortavel.ipcbutlercommon.entity.enums.TaskStatus;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;
import java.util.Objects;

@ApiModel("运维任务的执行详情")
public class OmTaskExecutionDetailVo {

    /**
     * 运维任务名称
     */
    @ApiModelProperty("运维任务名称")
    private String taskName;

    /**
     * 运维任务接收时间(时间戳)
     */
    private Long taskReceptionTime;

    /**
     * 运维任务接收时间
     */
    @ApiModelProperty("运维任务接收时间")
    private String taskReceptionTimeStr;

    /**
     * 运维任务文件整体下载状态
     */
    @ApiModelProperty("运维任务文件整体下载状态")
    private TaskDownloadStatus taskDownloadStatus;

    /**
     * 运维任务文件整体下载开始时间(时间戳)
     */
    private Long startDownloadTime;

    /**
     * 运维任务文件整体下载开始时间
     */
    @ApiModelProperty("运维任务文件整体下载开始时间")
    private String startDownloadTimeStr;

    /**
     * 运维任务文件整体下载完成时间(时间戳)
     */
    private Long finishDownloadTime;

    /**
     * 运维任务文件整体下载完成时间
     */
    @ApiModelProperty("运维任务文件整体下载完成时间")
    private String finishDownloadTimeStr;

    /**
     * 运维任务文件下载的具体详情
     */
    @ApiModelProperty("运维任务文件下载的具体详情")
    private List<OmTaskDownloadDetailRecordDto> fileDownloadDetail;

    /**
     * 整个任务的所有脚本整体执行状态
     */
    @ApiModelProperty("整个任务的所有脚本整体执行状态")
    private TaskStatus scriptExecutionStatus;

    /**
     * 此次任务开始执行脚本时间(时间戳)
     */
    private Long startExecuteTime;

    /**
     * 此次任务开始执行脚本时间
     */
    @ApiModelProperty("此次任务开始执行脚本时间")
    private String startExecuteTimeStr;

    /**
     * 此次任务结束执行脚本时间(时间戳)
     */
    private Long finishExecuteTime;

    /**
     * 此次任务结束执行脚本时间
     */
    @ApiModelProperty("此次任务结束执行脚本时间")
    private String finishExecuteTimeStr;

    /**
     * 此次任务脚本执行的具体详情
     */
    @ApiModelProperty("此次任务脚本执行的具体详情")
    private List<OmTaskScriptExecutionDto> scriptExecutionDetail;

    /**
     * 获取运维任务文件整体下载状态
     */
    public TaskDownloadStatus getTaskDownloadStatus() {
        // The phase comes from the two download timestamps, and the start is checked first. Null
        // and 0 both mean the step has not happened. Example: start=null and finish=5000 still
        // gives WAITING, because the start test wins before the finish time is looked at.
        if (startDownloadTime == null || startDownloadTime == 0) {
            return TaskDownloadStatus.WAITING;
        } else if (finishDownloadTime == null || finishDownloadTime == 0) {
            // Reached only when the start is non-null and non-zero. For example, start=1000 and
            // finish=0 gives DOWNLOADING.
            return TaskDownloadStatus.DOWNLOADING;
        } else {
            // Both timestamps are non-null and non-zero. Their order relative to each other is not
            // compared, so any two set values give COMPLETED.
            return TaskDownloadStatus.COMPLETED;
        }
    }

    /**
     * 获取任务执行状态
     */
    public TaskStatus getScriptExecutionStatus() {
        // Same three-way rule as getTaskDownloadStatus, mapped onto TaskStatus: no start gives
        // NORMAL, a start without a finish gives RUNNING, and both give FINISH. Example:
        // startExecuteTime=2000 and finishExecuteTime=null gives RUNNING.
        if (startExecuteTime == null || startExecuteTime == 0) {
            return TaskStatus.NORMAL;
        } else if (finishExecuteTime == null || finishExecuteTime == 0) {
            return TaskStatus.RUNNING;
        } else {
            return TaskStatus.FINISH;
        }
    }

    /**
     * Formats taskReceptionTime on each call instead of returning the stored string. Null and 0
     * both yield an empty string, so unset times show as blank and are never passed to
     * DateConvertUtil.
     */
    public String getTaskReceptionTimeStr() {
        if (Objects.isNull(taskReceptionTime)){
            return "";
        }
        // This test must stay after the null test, because unboxing a null Long with longValue()
        // would throw NullPointerException.
        if (taskReceptionTime.longValue()==0){
            return "";
        }
        // This 24-hour pattern with seconds is repeated in all five ...Str getters. Changing it
        // here alone would make the times in one response use mixed formats.
        return DateConvertUtil.parseLongToDateStr(taskReceptionTime, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Same null-or-zero-to-empty rule, applied to startDownloadTime. It uses the same test as the
     * WAITING branch of getTaskDownloadStatus, so a blank start text goes with WAITING.
     */
    public String getStartDownloadTimeStr() {
        if (Objects.isNull(startDownloadTime)){
            return "";
        }
        if (startDownloadTime.longValue()==0){
            return "";
        }
        return DateConvertUtil.parseLongToDateStr(startDownloadTime, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Same rule for finishDownloadTime. A blank here while the start time is set corresponds to
     * DOWNLOADING in getTaskDownloadStatus.
     */
    public String getFinishDownloadTimeStr() {
        if (Objects.isNull(finishDownloadTime)){
            return "";
        }
        if (finishDownloadTime.longValue()==0){
            return "";
        }
        return DateConvertUtil.parseLongToDateStr(finishDownloadTime, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Same rule for startExecuteTime. It matches the NORMAL branch of getScriptExecutionStatus.
     */
    public String getStartExecuteTimeStr() {
        if (Objects.isNull(startExecuteTime)){
            return "";
        }
        if (startExecuteTime.longValue()==0){
            return "";
        }
        return DateConvertUtil.parseLongToDateStr(startExecuteTime, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Same rule for finishExecuteTime. It matches the RUNNING branch of getScriptExecutionStatus
     * when the start time is set.
     */
    public String getFinishExecuteTimeStr() {
        if (Objects.isNull(finishExecuteTime)){
            return "";
        }
        if (finishExecuteTime.longValue()==0){
            return "";
        }
        return DateConvertUtil.parseLongToDateStr(finishExecuteTime, "yyyy-MM-dd HH:mm:ss");
    }

    public String getTaskName() {
        return taskName;
    }

    public Long getTaskReceptionTime() {
        return taskReceptionTime;
    }

    public Long getStartDownloadTime() {
        return startDownloadTime;
    }

    public Long getFinishDownloadTime() {
        return finishDownloadTime;
    }

    /**
     * Returns the stored list reference itself, so a caller that adds or removes elements changes
     * this object's contents and its hashCode.
     */
    public List<OmTaskDownloadDetailRecordDto> getFileDownloadDetail() {
        return fileDownloadDetail;
    }

    public Long getStartExecuteTime() {
        return startExecuteTime;
    }

    public Long getFinishExecuteTime() {
        return finishExecuteTime;
    }

    public List<OmTaskScriptExecutionDto> getScriptExecutionDetail() {
        return scriptExecutionDetail;
    }

    /**
     * Setters store values as given, with no checks. Setting the timestamps is what moves the
     * worked-out statuses: a non-zero setFinishDownloadTime after a non-zero start turns
     * DOWNLOADING into COMPLETED.
     */
    public void setTaskName(final String taskName) {
        this.taskName = taskName;
    }

    public void setTaskReceptionTime(final Long taskReceptionTime) {
        this.taskReceptionTime = taskReceptionTime;
    }

    public void setTaskReceptionTimeStr(final String taskReceptionTimeStr) {
        this.taskReceptionTimeStr = taskReceptionTimeStr;
    }

    public void setTaskDownloadStatus(final TaskDownloadStatus taskDownloadStatus) {
        this.taskDownloadStatus = taskDownloadStatus;
    }

    public void setStartDownloadTime(final Long startDownloadTime) {
        this.startDownloadTime = startDownloadTime;
    }

    public void setStartDownloadTimeStr(final String startDownloadTimeStr) {
        this.startDownloadTimeStr = startDownloadTimeStr;
    }

    public void setFinishDownloadTime(final Long finishDownloadTime) {
        this.finishDownloadTime = finishDownloadTime;
    }

    public void setFinishDownloadTimeStr(final String finishDownloadTimeStr) {
        this.finishDownloadTimeStr = finishDownloadTimeStr;
    }

    public void setFileDownloadDetail(final List<OmTaskDownloadDetailRecordDto> fileDownloadDetail) {
        this.fileDownloadDetail = fileDownloadDetail;
    }

    public void setScriptExecutionStatus(final TaskStatus scriptExecutionStatus) {
        this.scriptExecutionStatus = scriptExecutionStatus;
    }

    public void setStartExecuteTime(final Long startExecuteTime) {
        this.startExecuteTime = startExecuteTime;
    }

    public void setStartExecuteTimeStr(final String startExecuteTimeStr) {
        this.startExecuteTimeStr = startExecuteTimeStr;
    }

    public void setFinishExecuteTime(final Long finishExecuteTime) {
        this.finishExecuteTime = finishExecuteTime;
    }

    public void setFinishExecuteTimeStr(final String finishExecuteTimeStr) {
        this.finishExecuteTimeStr = finishExecuteTimeStr;
    }

    public void setScriptExecutionDetail(final List<OmTaskScriptExecutionDto> scriptExecutionDetail) {
        this.scriptExecutionDetail = scriptExecutionDetail;
    }

    /**
     * Value equality over all fifteen properties, each read through its getter. Two objects with
     * equal timestamps and equal other data therefore compare equal, whatever was passed to the
     * status or ...Str setters.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof OmTaskExecutionDetailVo)) return false;
        final OmTaskExecutionDetailVo other = (OmTaskExecutionDetailVo) o;
        // Asking the other object's canEqual lets a subclass that overrides it refuse equality,
        // which keeps equals symmetric when only one side is a subclass.
        if (!other.canEqual(this)) return false;
        // The Long timestamps are compared first, then the remaining properties, and the first
        // mismatch returns false. Each test treats two nulls as equal and null against non-null as
        // unequal.
        final Object this$taskReceptionTime = this.getTaskReceptionTime();
        final Object other$taskReceptionTime = other.getTaskReceptionTime();
        if (this$taskReceptionTime == null ? other$taskReceptionTime != null : !this$taskReceptionTime.equals(other$taskReceptionTime))
            return false;
        final Object this$startDownloadTime = this.getStartDownloadTime();
        final Object other$startDownloadTime = other.getStartDownloadTime();
        if (this$startDownloadTime == null ? other$startDownloadTime != null : !this$startDownloadTime.equals(other$startDownloadTime))
            return false;
        final Object this$finishDownloadTime = this.getFinishDownloadTime();
        final Object other$finishDownloadTime = other.getFinishDownloadTime();
        if (this$finishDownloadTime == null ? other$finishDownloadTime != null : !this$finishDownloadTime.equals(other$finishDownloadTime))
            return false;
        final Object this$startExecuteTime = this.getStartExecuteTime();
        final Object other$startExecuteTime = other.getStartExecuteTime();
        if (this$startExecuteTime == null ? other$startExecuteTime != null : !this$startExecuteTime.equals(other$startExecuteTime))
            return false;
        final Object this$finishExecuteTime = this.getFinishExecuteTime();
        final Object other$finishExecuteTime = other.getFinishExecuteTime();
        if (this$finishExecuteTime == null ? other$finishExecuteTime != null : !this$finishExecuteTime.equals(other$finishExecuteTime))
            return false;
        final Object this$taskName = this.getTaskName();
        final Object other$taskName = other.getTaskName();
        if (this$taskName == null ? other$taskName != null : !this$taskName.equals(other$taskName)) return false;
        // From here on the getters compute their values, so each comparison formats or classifies
        // the timestamps again on both objects.
        final Object this$taskReceptionTimeStr = this.getTaskReceptionTimeStr();
        final Object other$taskReceptionTimeStr = other.getTaskReceptionTimeStr();
        if (this$taskReceptionTimeStr == null ? other$taskReceptionTimeStr != null : !this$taskReceptionTimeStr.equals(other$taskReceptionTimeStr))
            return false;
        final Object this$taskDownloadStatus = this.getTaskDownloadStatus();
        final Object other$taskDownloadStatus = other.getTaskDownloadStatus();
        if (this$taskDownloadStatus == null ? other$taskDownloadStatus != null : !this$taskDownloadStatus.equals(other$taskDownloadStatus))
            return false;
        final Object this$startDownloadTimeStr = this.getStartDownloadTimeStr();
        final Object other$startDownloadTimeStr = other.getStartDownloadTimeStr();
        if (this$startDownloadTimeStr == null ? other$startDownloadTimeStr != null : !this$startDownloadTimeStr.equals(other$startDownloadTimeStr))
            return false;
        final Object this$finishDownloadTimeStr = this.getFinishDownloadTimeStr();
        final Object other$finishDownloadTimeStr = other.getFinishDownloadTimeStr();
        if (this$finishDownloadTimeStr == null ? other$finishDownloadTimeStr != null : !this$finishDownloadTimeStr.equals(other$finishDownloadTimeStr))
            return false;
        final Object this$fileDownloadDetail = this.getFileDownloadDetail();
        final Object other$fileDownloadDetail = other.getFileDownloadDetail();
        // Lists are compared by their own equals, which for standard List implementations means
        // the same elements in the same order.
        if (this$fileDownloadDetail == null ? other$fileDownloadDetail != null : !this$fileDownloadDetail.equals(other$fileDownloadDetail))
            return false;
        final Object this$scriptExecutionStatus = this.getScriptExecutionStatus();
        final Object other$scriptExecutionStatus = other.getScriptExecutionStatus();
        if (this$scriptExecutionStatus == null ? other$scriptExecutionStatus != null : !this$scriptExecutionStatus.equals(other$scriptExecutionStatus))
            return false;
        final Object this$startExecuteTimeStr = this.getStartExecuteTimeStr();
        final Object other$startExecuteTimeStr = other.getStartExecuteTimeStr();
        if (this$startExecuteTimeStr == null ? other$startExecuteTimeStr != null : !this$startExecuteTimeStr.equals(other$startExecuteTimeStr))
            return false;
        final Object this$finishExecuteTimeStr = this.getFinishExecuteTimeStr();
        final Object other$finishExecuteTimeStr = other.getFinishExecuteTimeStr();
        if (this$finishExecuteTimeStr == null ? other$finishExecuteTimeStr != null : !this$finishExecuteTimeStr.equals(other$finishExecuteTimeStr))
            return false;
        final Object this$scriptExecutionDetail = this.getScriptExecutionDetail();
        final Object other$scriptExecutionDetail = other.getScriptExecutionDetail();
        if (this$scriptExecutionDetail == null ? other$scriptExecutionDetail != null : !this$scriptExecutionDetail.equals(other$scriptExecutionDetail))
            return false;
        return true;
    }

    /**
     * Returns true for any instance of this class or a subclass. A subclass that adds fields
     * should override it to accept only its own type.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof OmTaskExecutionDetailVo;
    }

    @Override
    public int hashCode() {
        // Folds in the same fifteen properties in the same order as equals, multiplying by 59 at
        // each step and using 43 for null, so objects that are equal get equal hashes. The list
        // hashes depend on their contents, so changing a list after this object is placed in a
        // hash-based collection changes its hash.
        final int PRIME = 59;
        int result = 1;
        final Object $taskReceptionTime = this.getTaskReceptionTime();
        // Worked step: with taskReceptionTime null, result becomes 1*59+43 = 102 before the next
        // property is folded in.
        result = result * PRIME + ($taskReceptionTime == null ? 43 : $taskReceptionTime.hashCode());
        final Object $startDownloadTime = this.getStartDownloadTime();
        result = result * PRIME + ($startDownloadTime == null ? 43 : $startDownloadTime.hashCode());
        final Object $finishDownloadTime = this.getFinishDownloadTime();
        result = result * PRIME + ($finishDownloadTime == null ? 43 : $finishDownloadTime.hashCode());
        final Object $startExecuteTime = this.getStartExecuteTime();
        result = result * PRIME + ($startExecuteTime == null ? 43 : $startExecuteTime.hashCode());
        final Object $finishExecuteTime = this.getFinishExecuteTime();
        result = result * PRIME + ($finishExecuteTime == null ? 43 : $finishExecuteTime.hashCode());
        final Object $taskName = this.getTaskName();
        result = result * PRIME + ($taskName == null ? 43 : $taskName.hashCode());
        final Object $taskReceptionTimeStr = this.getTaskReceptionTimeStr();
        result = result * PRIME + ($taskReceptionTimeStr == null ? 43 : $taskReceptionTimeStr.hashCode());
        // The status here is computed from the timestamps, so it adds no variation beyond what the
        // timestamp lines already contributed, but it keeps the set of properties the same as in
        // equals.
        final Object $taskDownloadStatus = this.getTaskDownloadStatus();
        result = result * PRIME + ($taskDownloadStatus == null ? 43 : $taskDownloadStatus.hashCode());
        final Object $startDownloadTimeStr = this.getStartDownloadTimeStr();
        result = result * PRIME + ($startDownloadTimeStr == null ? 43 : $startDownloadTimeStr.hashCode());
        final Object $finishDownloadTimeStr = this.getFinishDownloadTimeStr();
        result = result * PRIME + ($finishDownloadTimeStr == null ? 43 : $finishDownloadTimeStr.hashCode());
        final Object $fileDownloadDetail = this.getFileDownloadDetail();
        result = result * PRIME + ($fileDownloadDetail == null ? 43 : $fileDownloadDetail.hashCode());
        final Object $scriptExecutionStatus = this.getScriptExecutionStatus();
        result = result * PRIME + ($scriptExecutionStatus == null ? 43 : $scriptExecutionStatus.hashCode());
        final Object $startExecuteTimeStr = this.getStartExecuteTimeStr();
        result = result * PRIME + ($startExecuteTimeStr == null ? 43 : $startExecuteTimeStr.hashCode());
        final Object $finishExecuteTimeStr = this.getFinishExecuteTimeStr();
        result = result * PRIME + ($finishExecuteTimeStr == null ? 43 : $finishExecuteTimeStr.hashCode());
        final Object $scriptExecutionDetail = this.getScriptExecutionDetail();
        result = result * PRIME + ($scriptExecutionDetail == null ? 43 : $scriptExecutionDetail.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints the computed statuses and formatted time strings through the getters, so the
        // output reflects the current timestamps. The two lists print using their own toString.
        return "OmTaskExecutionDetailVo(taskName=" + this.getTaskName() + ", taskReceptionTime=" + this.getTaskReceptionTime() + ", taskReceptionTimeStr=" + this.getTaskReceptionTimeStr() + ", taskDownloadStatus=" + this.getTaskDownloadStatus() + ", startDownloadTime=" + this.getStartDownloadTime() + ", startDownloadTimeStr=" + this.getStartDownloadTimeStr() + ", finishDownloadTime=" + this.getFinishDownloadTime() + ", finishDownloadTimeStr=" + this.getFinishDownloadTimeStr() + ", fileDownloadDetail=" + this.getFileDownloadDetail() + ", scriptExecutionStatus=" + this.getScriptExecutionStatus() + ", startExecuteTime=" + this.getStartExecuteTime() + ", startExecuteTimeStr=" + this.getStartExecuteTimeStr() + ", finishExecuteTime=" + this.getFinishExecuteTime() + ", finishExecuteTimeStr=" + this.getFinishExecuteTimeStr() + ", scriptExecutionDetail=" + this.getScriptExecutionDetail() + ")";
    }
}
