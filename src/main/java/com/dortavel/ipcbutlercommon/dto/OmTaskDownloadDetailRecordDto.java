/*
 * Holds one download record, with a progress value and numeric start and finish times; the two
 * string time fields are computed from the numeric ones whenever they are read.
 */
package com.dortavel.ipcbutlercommon.dto;

import com.dortavel.ipcbutlercommon.common.DateConvertUtil;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Objects;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class OmTaskDownloadDetailRecordDto {

    private Integer id;

    private String sn;

    private String fileName;

    private Integer progress;

    private Long fileDownloadStartTime;

    /**
     * Any value set here through the setter or builder is never returned, because the hand-written
     * getter below replaces the one Lombok would generate.
     */
    private String fileDownloadStartTimeStr;

    private Long fileDownloadFinishTime;

    private String fileDownloadFinishTimeStr;

    public String getFileDownloadStartTimeStr() {
        // A null or zero time reads as "" rather than a formatted date.
        if(Objects.isNull(this.fileDownloadStartTime) || this.fileDownloadStartTime == 0) {
            return "";
        }

        return DateConvertUtil.parseLongToDateStr(this.fileDownloadStartTime, "yyyy-MM-dd HH:mm:ss");
    }

    public String getFileDownloadFinishTimeStr() {
        if(Objects.isNull(this.fileDownloadFinishTime) || this.fileDownloadFinishTime == 0) {
            return "";
        }

        return DateConvertUtil.parseLongToDateStr(this.fileDownloadFinishTime, "yyyy-MM-dd HH:mm:ss");
    }
}
