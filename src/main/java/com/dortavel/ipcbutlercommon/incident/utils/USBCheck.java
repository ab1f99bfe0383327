/*
 * Detects newly added filesystem roots by comparing the current root list with the snapshot held
 * in the static files field.
 */
package com.dortavel.ipcbutlercommon.incident.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class USBCheck {
    private static final Logger log = LoggerFactory.getLogger(USBCheck.class);

    static File[] files = File.listRoots();

    public static List<String> getAddUSB() {

        try {
            // Waits 1.5 s before reading roots; on interrupt the flag is restored and the check
            // still runs.
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            log.error("", e);
            Thread.currentThread().interrupt();
        }
        List<File> oldRoots = new ArrayList<>();
        List<File> addedRoots = new ArrayList<>();
        List<String> addFiles = new ArrayList<>();
        File[] newfiles = File.listRoots();
        // Only a change in root count is acted on, so one removal plus one addition between calls
        // returns nothing. An added root such as "E:\" yields "E".
        if (newfiles.length > files.length) {
            oldRoots.addAll(Arrays.asList(files));
            addedRoots.addAll(Arrays.asList(newfiles));
            addedRoots.removeAll(oldRoots);
            for (File file : addedRoots) {
                char[] c = file.getPath().toCharArray();
                log.info("插入:" + c[0] + " 盘");
                addFiles.add(c[0] + "");
            }
            files = newfiles;
        } else if (newfiles.length < files.length) {
            log.info("U盘已拔出");
            files = newfiles;
        }
        return addFiles;
    }
}
