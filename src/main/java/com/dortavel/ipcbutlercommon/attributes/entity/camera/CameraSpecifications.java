/*
 * Groups camera drivers into one list; no-args construction or an unset builder field leaves the
 * list null.
 */
package com.dortavel.ipcbutlercommon.attributes.entity.camera;

import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CameraSpecifications {

  private List<CameraDriver> cameraDrivers;
}
