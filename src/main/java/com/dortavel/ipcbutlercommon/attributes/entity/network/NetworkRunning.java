/*
 * Mutable record of eleven values, all strings or boxed numbers, so any of them may be null, as
 * every one is after the no-argument constructor.
 */
package com.dortavel.ipcbutlercommon.attributes.entity.network;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@AllArgsConstructor
@Getter
@Setter
@NoArgsConstructor
@Builder
@EqualsAndHashCode
@ToString
public class NetworkRunning {
    private String networkName;
    /**
     * Boxed Integer that may be null; auto-unboxing a null value into an int throws
     * NullPointerException.
     */
    private Integer networkSpeed;
    private String networkDhcpEnabled;
    private String networkIpv4Address;
    private String networkSubnetMask;
    private String networkGateway;
    private Double networkRealTimeRateSend;
    private Double networkRealTimeRateRecv;
    private String networkLinkStatus;
    private String networkWifiSignal;
    private String networkMobileSignal;
}
