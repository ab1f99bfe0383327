/*
 * Template kinds, script execution and file backup, with integer codes 0 and 1 returned by
 * getType.
 */
package com.dortavel.ipcbutlercommon.entity.om;

public enum OmTemplateType {

    SCRIPT_EXECUTE(0), FILE_BACKUP(1);
    private int type;

    OmTemplateType(final int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
