/*
 * Operation template data: a code, a name, a numeric type and a script, plus a resource list and
 * backup source, target, remote account and password settings; Lombok @Data generates the
 * accessors.
 */
package com.dortavel.ipcbutlercommon.entity.om;

import lombok.Data;

import java.util.List;

@Data
public class OmTemplate {
    private String code;
    private String name;
    private Short type;
    private String runningScript; // script
    List<OperationalResource> voList;
    private String backupSourceAddr;
    private Integer backupType;
    private Integer backupTargetAddrType;
    private String backupTargetLocalAddr;
    private Integer backupTargetRemoteType;
    private String backupTargetRemoteAddr;
    private String backupTargetRemoteAccount;
    private String backupTargetRemotePassword;
}
