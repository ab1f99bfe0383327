/*
 * Lombok data holder for one task run on an sn, linking task and progress record keys to execution
 * and download start and finish times.
 */
package com.dortavel.ipcbutlercommon.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class OmTaskExecutionInfoDto {

    private String sn;

    private String taskKey;
    private String progressRecordKey;

    private Long startExecuteTime;

    private Long finishExecuteTime;

    private String executionTemplate;

    /**
     * Download records and the template are kept as plain Strings, so their layout is set by
     * whoever fills and reads them.
     */
    private String sourceFileDownloadRecords;

    private Long startDownloadTime;

    private Long finishDownloadTime;
}
