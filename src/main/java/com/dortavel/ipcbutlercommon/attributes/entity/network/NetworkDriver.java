/*
 * Mutable data holder for three text fields, with Lombok generating getters, setters, a builder,
 * both constructors, and field-by-field equals, hashCode and toString.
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
public class NetworkDriver {
    private String networkDriverVersion;
    private String networkDriverDesc;
    private String networkDriverProviderName;
}
