/*
 * Plain data holder describing one camera driver as four strings, with Lombok-generated accessors,
 * equality, builder and constructors.
 */
package com.dortavel.ipcbutlercommon.attributes.entity.camera;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CameraDriver {

  private String friendlyName;
  private String cameraDriverVersion;
  private String cameraDeviceName;
  private String cameraDriverProviderName;
}
