/*
 * Reads the kernel memory summary file and returns a MemorySnapshot with total and free memory in
 * bytes. The snapshot is left unfilled if the text has fewer than two rows or a value does not
 * parse.
 */
package com.telrodor.gamebooster.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class MemInfoReader {
    public MemInfoReader() {
    }

    // Parses the first two rows of /proc/meminfo (values in kB) into bytes
    public static MemorySnapshot readMemInfo() {
        MemorySnapshot memInfo = new MemorySnapshot();
        String memDataRaw = FileUtils.readFileToString("/proc/meminfo");
        String[] memDataRows = memDataRaw.split(System.getProperty("line.separator"));
        if(memDataRows.length >= 2) {
            try {
                ArrayList parsedRows = new ArrayList();

                for(int i = 0; i < memDataRows.length; ++i) {
                    ArrayList rowTokens = new ArrayList(Arrays.asList(memDataRows[i].split(" ")));
                    // Runs of spaces leave empty tokens, so after removal a row like "MemTotal:
                    // 2048000 kB" has its number at index 1.
                    rowTokens.removeAll(Collections.singleton(""));
                    parsedRows.add(rowTokens);
                }

                if(parsedRows.size() >= 2) {
                    // Converts kB to bytes: 2048000 * 1024 = 2097152000.
                    memInfo.totalMemory = Long.parseLong((String)((ArrayList)parsedRows.get(0)).get(1)) * 1024L;
                    memInfo.freeMemory = Long.parseLong((String)((ArrayList)parsedRows.get(1)).get(1)) * 1024L;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return memInfo;
    }
}
