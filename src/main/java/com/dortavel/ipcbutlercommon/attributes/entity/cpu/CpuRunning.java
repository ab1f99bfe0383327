/*
 * Snapshot of live CPU readings; the primitive fields default to zero when not set, so they cannot
 * be null.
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
public class CpuRunning {

  private double cpuFrequency;
  private int cpuLoad;
  private int cpuTemp;
}
