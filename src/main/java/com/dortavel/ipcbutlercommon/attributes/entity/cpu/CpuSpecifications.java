/*
 * Static CPU identity and base speed plus its driver; the boxed base speed may be null, unlike the
 * running readings.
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
public class CpuSpecifications {

  private String cpuId;
  private String cpuName;
  private Double cpuBaseSpeed;
  private CpuDriver cpuDriver;
}
