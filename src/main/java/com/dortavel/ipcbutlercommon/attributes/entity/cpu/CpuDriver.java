/*
 * Holds the version, description and provider strings of a CPU driver, nested inside the CPU
 * specifications.
 */
package com.dortavel.ipcbutlercommon.attributes.entity.cpu;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CpuDriver {

  private String cpuDriverVersion;
  private String cpuDriverDesc;
  private String cpuDriverProvider;
}
