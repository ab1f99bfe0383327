/*
 * Groups three strings with a nested NetworkDriver; the generated equals compares that driver
 * through its own equals, so two instances match only when all four fields match.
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
public class NetworkSpecifications {
    private String networkModelName;
    private String networkClassification;
    private String networkMac;
    private NetworkDriver networkDriver;
}
