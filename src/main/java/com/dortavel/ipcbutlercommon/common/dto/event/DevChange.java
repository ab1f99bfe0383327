package com.dortavel.ipcbutlercommon.common.dto.event;

import com.dortavel.ipcbutlercommon.common.enums.event.DevChangeEnum;
import lombok.Data;

@Data
public class DevChange {

    private DevChangeEnum changeDev;

    private String incidentId;

    private String changeDevDesc;

    private String devUseProfile;

}
