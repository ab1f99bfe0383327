/*
 * Carries seven string settings (a local port, a server address and SSH listen port, a remote type
 * and port, a proxy name and a token), with Lombok generating accessors, equality, both
 * constructors and a builder.
 */
package com.dortavel.ipcbutlercommon.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class FacilityRemoteParams {

    /**
     * Ports are kept as text, so nothing here checks that they are numeric or in range.
     */
    private String localPort;

    private String frpsAddress;

    private String frpsSshListenPort;

    private String remoteType;

    private String realRemotePort;

    private String proxyName;

    private String frpToken;


}
