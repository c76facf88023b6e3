/*
 * Gathers CPU figures on Android by running the top shell command and reading /proc/cpuinfo,
 * /proc/stat and /proc/<pid>/stat. readTop fills a shared list of ProcessRow entries and the
 * user/system load fields. loadCpuInfo calls readTop and then may parse cpuinfo, with an integer
 * cmd choosing which sections run. Per-process tick totals come from ActivityManager when it
 * reports more than one process, otherwise from the rows top produced. A single cancelled flag,
 * set from outside, stops the read loops early and stays set until cleared.
 */
package com.telrodor.gamebooster.CPU;

import android.app.ActivityManager;
import android.content.Context;

import com.telrodor.gamebooster.GUI.TelrodorApp;
import com.telrodor.gamebooster.database.DeviceUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

public class CpuMonitor {
    /**
     * Checked by the read loops in readTop, findProcess and getProcessCpuTimes. Nothing here
     * resets it, so after a cancel the caller must call setCancelled(false) before reading again,
     * or readTop returns with almost nothing read.
     */
    private boolean cancelled = false;

    /**
     * Set by loadCpuInfo to the value after the first key in the cpuinfo output.
     */
    private String hardware = "";
    /**
     * Incremented once per "processor" key each time loadCpuInfo parses cpuinfo; it is not zeroed
     * between calls or by clearProcesses.
     */
    private int processorCount = 0;
    /**
     * Null until loadCpuInfo first parses cpuinfo; after that it holds one string per processor
     * entry.
     */
    private List processorValues = null;

    private List processes = null;
    /**
     * Filled from the first non-empty top line; total is user plus system, so 12 and 5 give 17.
     */
    private int userCpuPercent = 0;
    private int systemCpuPercent = 0;
    private int totalCpuPercent = 0;

    public CpuMonitor() {
        processes = new ArrayList();
    }

    /**
     * Returns the live list, not a copy; the next readTop clears and refills it.
     */
    public List getProcesses()
    {
        return processes;
    }

    /**
     * Empties the row list and processor values but keeps hardware, processorCount and the load
     * percentages.
     */
    public void clearProcesses()
    {
        if(processorValues!=null)
           processorValues.clear();
        if(processes!=null){
           processes.clear();
        }
    }

    /**
     * Always runs readTop first. The condition below then holds only for cmd 0, 1, 4 and 6, and
     * those values also re-read /proc/cpuinfo.
     */
    public void loadCpuInfo(int cmd)
    {
        readTop(cmd);
        if(cmd == 0
                || cmd == 1
                || cmd > 3 && cmd - 2 == 1
                || cmd - 3 == 1
                || cmd - 2 - 3 == 1) {

            String[] parts = readCpuInfo();
            if (parts != null) {
                hardware = parts[1];
                // Replaced, not appended, on every parse, so processorValues reflects only the
                // latest cpuinfo read.
                processorValues = new ArrayList();
                for (int idx = 2; idx < parts.length; idx++) {
                    // With tokens processor, 0, BogoMIPS, 38.40 the value stored is 38.40, the
                    // token three after the key, and the index then skips past it.
                    if (parts[idx].equals("processor")) {
                        processorCount++;
                        processorValues.add(parts[idx+3]);
                        idx+=3;
                    }
                }
            }
        }
    }
        /**
         * Runs top once and parses its output in up to two stages chosen by cmd: the load line
         * (cmd 0, 2, 3, 4, 5) and the process table (cmd 0, 3, 4, 5, 6). Only cmd 0 also returns
         * the text, which is every line read joined with no separators; other cmds return an empty
         * string.
         */
        public String readTop(int cmd) {
        String result = "";
        // Rows from an earlier call are dropped before reading, so callers holding getProcesses
        // see the list emptied.
        if(processes != null) {
            processes.clear();
        } else {
            processes = new ArrayList();
        }
        try {
            Process top = Runtime.getRuntime().exec("top -n 1");

            BufferedReader reader = new BufferedReader(new InputStreamReader(top.getInputStream()));
            String line = "";

            try {
                // skip leading empty lines; the first non-empty one holds the user/system load
                while(line.isEmpty() && !this.cancelled) {
                    line = reader.readLine();
                    // End of output before any text leaves line empty, so the load stage is
                    // skipped and the table stage ends at its first read.
                    if (line == null) {
                        line = "";
                        break;
                    }
                    if(cmd == 0)
                        result = result+line;
                }
                if (!line.isEmpty() && (cmd==0 || cmd==2 || cmd-1==2 || cmd-3==2 || cmd-1-3==2)) {
                    // Takes the first two numbers on the load line as user and system percent; a
                    // missing number keeps the previous value.
                    Scanner scan = DeviceUtils.digitScanner(line);
                    if (scan.hasNext()) {
                        this.userCpuPercent = scan.nextInt();
                    }
                    if (scan.hasNext()) {
                        this.systemCpuPercent = scan.nextInt();
                    }
                    this.totalCpuPercent = this.userCpuPercent + this.systemCpuPercent;
                }
                if(cmd==0 || cmd==3 || cmd-1==3 || cmd-2==3 || cmd-1-2==3) {
                    int header = 0;
                    boolean doBreak = false;
                    while (true){
                        line = reader.readLine();
                        if(line==null || this.cancelled)
                            break;
                        // Lines before the table header are ignored, and every line after it is
                        // treated as a process row.
                        if (header == 0 && line.indexOf("PID PR CPU% S") >= 0) {
                            header = 1;
                        } else if (header == 1) {
                            ProcessRow row = new ProcessRow();
                            Scanner scan = DeviceUtils.delimitedScanner(line, "");
                            int col = 0;
                            // Columns map in order to pid, priority, CPU%, state, threads, VSS,
                            // RSS, policy, uid and name. A column that fails to parse keeps the
                            // row default, and parsing moves on to the next column.
                            while (scan.hasNext() && !this.cancelled) {
                                switch (col) {
                                    case 0:
                                        try {
                                            row.setPid(scan.nextInt());
                                        } catch (Exception ignored) {
                                        }
                                        break;
                                    case 1:
                                        try {
                                            row.setPriority(scan.nextInt());
                                        } catch (Exception ignored) {
                                        }
                                        break;
                                    case 2:
                                        try {
                                            String pct = scan.next();
                                            // Drops the trailing unit character, so "12%" becomes
                                            // 12; a token that is not a number plus one suffix
                                            // character fails and leaves 0.
                                            pct = pct.substring(0, pct.length() - 1);
                                            row.setCpuPercentInt(Integer.parseInt(pct));
                                        } catch (Exception ignored) {
                                        }
                                        break;
                                    case 3:
                                        try {
                                            row.setState(scan.next());
                                        } catch (Exception ignored) {
                                        }
                                        break;
                                    case 4:
                                        try {
                                            row.setThreads(scan.nextInt());
                                        } catch (Exception ignored) {
                                        }
                                        break;
                                    case 5:
                                        try {
                                            String vss = scan.next();
                                            // Same trim for sizes: "2048K" gives 2048.
                                            vss = vss.substring(0, vss.length() - 1);
                                            row.setVss(Integer.parseInt(vss));
                                        } catch (Exception ignored) {
                                        }
                                        break;
                                    case 6:
                                        try {
                                            String rss = scan.next();
                                            rss = rss.substring(0, rss.length() - 1);
                                            row.setRss(Integer.parseInt(rss));
                                        } catch (Exception ignored) {
                                        }
                                        break;
                                    case 7:
                                        try {
                                            row.setPolicy(scan.next());
                                        } catch (Exception ignored) {
                                        }
                                        break;
                                    case 8:
                                        try {
                                            row.setUid(scan.next());
                                        } catch (Exception ignored) {
                                        }
                                        break;
                                    case 9:
                                        try {
                                            row.setName(scan.next());
                                        } catch (Exception ignored) {
                                        }
                                        break;
                                }
                                // Stops after the tenth column, so any tokens after the name are
                                // not read.
                                if (++col > 9) {
                                    break;
                                }
                            }
                            // Outside cmd 0, the first row at 0% CPU (including one whose CPU
                            // column failed to parse) is not kept, and the scan ends after this
                            // line.
                            if(row.getCpuPercentInt() == 0 && cmd != 0) {
                                doBreak = true;
                            } else {
                                String parsedName = row.getName();
                                // Only rows whose name contains a dot are kept, so com.example.app
                                // is kept and system_server is not.
                                if(parsedName!=null && !parsedName.isEmpty() && parsedName.contains(".")) {
                                    processes.add(row);
                                }
                            }
                        }
                        if(cmd==0) {
                            result = result+line;
                        }
                        else if (doBreak) {
                            break;
                        }
                    }
                }
            } finally {
                // Closes the stream and kills top even when cancelled or when reading throws, so
                // no child process is left running.
                if (reader != null) {
                    reader.close();
                }
                top.destroy();
            }
        } catch (IOException ignored) {
        }
        // Also reached after an I/O failure, which is swallowed; the rows and text gathered so far
        // are kept.
        return result;
    }

    /**
     * Runs top and parses only the first line containing name anywhere, as a plain substring, so a
     * longer package name or a matching value in another column can match first. With no match or
     * an I/O error it returns a row of defaults, with pid 0 and an empty policy.
     */
    public ProcessRow findProcess(String name)
    {
        ProcessRow row = new ProcessRow();
        try {
            Process top = Runtime.getRuntime().exec("top -n 1");

            BufferedReader reader = new BufferedReader(new InputStreamReader(top.getInputStream()));
            String line = "";
            while (true){
                line = reader.readLine();
                if(line==null){
                    break;
                }

                if(line.contains(name)) {
                    Scanner scan = DeviceUtils.delimitedScanner(line, "");
                    int col = 0;
                    while (scan.hasNext() && !this.cancelled) {
                        switch (col) {
                            case 0:
                                try {
                                    row.setPid(scan.nextInt());
                                } catch (Exception ignored) {
                                }
                                break;
                            case 1:
                                try {
                                    row.setPriority(scan.nextInt());
                                } catch (Exception ignored) {
                                }
                                break;
                            case 2:
                                try {
                                    String pct = scan.next();
                                    pct = pct.substring(0, pct.length() - 1);
                                    row.setCpuPercentInt(Integer.parseInt(pct));
                                } catch (Exception ignored) {
                                }
                                break;
                            case 3:
                                try {
                                    row.setState(scan.next());
                                } catch (Exception ignored) {
                                }
                                break;
                            case 4:
                                try {
                                    row.setThreads(scan.nextInt());
                                } catch (Exception ignored) {
                                }
                                break;
                            case 5:
                                try {
                                    String vss = scan.next();
                                    vss = vss.substring(0, vss.length() - 1);
                                    row.setVss(Integer.parseInt(vss));
                                } catch (Exception ignored) {
                                }
                                break;
                            case 6:
                                try {
                                    String rss = scan.next();
                                    rss = rss.substring(0, rss.length() - 1);
                                    row.setRss(Integer.parseInt(rss));
                                } catch (Exception ignored) {
                                }
                                break;
                            case 7:
                                try {
                                    row.setPolicy(scan.next());
                                } catch (Exception ignored) {
                                }
                                break;
                            case 8:
                                try {
                                    row.setUid(scan.next());
                                } catch (Exception ignored) {
                                }
                                break;
                            case 9:
                                try {
                                    row.setName(scan.next());
                                } catch (Exception ignored) {
                                }
                                break;
                        }

                        if (++col > 9) {
                            break;
                        }
                    }
                    // only the first matching line is parsed
                    break;
                }
            }
            reader.close();
            top.destroy();
        } catch (IOException ignored) {
        }
        return row;
    }

    /**
     * Reads /proc/cpuinfo through cat and flattens it into one token array; returns null when
     * nothing could be read.
     */
    public String[] readCpuInfo() {
        String content = "";
        try {
            String[] command = new String[]{"/system/bin/cat", "/proc/cpuinfo"};
            ProcessBuilder pb = new ProcessBuilder(command);
            Process process = pb.start();
            InputStream is = process.getInputStream();
            byte[] readByte = new byte[1024];
            int count;
            while ((count = is.read(readByte)) != -1) {
                content = content + new String(readByte, 0, count);
            }
            is.close();
        } catch (IOException ex) {
        } catch (Exception exception) {
        }
        String[] parts = null;
        // For example, "processor\t: 0\nBogoMIPS\t: 38.40\n" becomes "processor:0:BogoMIPS:38.40:"
        // and splits into processor, 0, BogoMIPS, 38.40, with keys and values alternating.
        if(!content.isEmpty()) {
            content = content.replaceAll("\\n", ":");
            content = content.replaceAll("\\t", "");
            content = content.replaceAll("::", ":");
            content = content.replaceAll(": ", ":");
            parts = content.split(":");
        }
        return parts;
    }

    public void setCancelled(boolean val)
    {
        this.cancelled = val;
    }

    /**
     * Reads the first /proc/stat line into a new CpuStats. The total holds every counter except
     * idle, and the idle count goes into lastUpdate rather than idleTicks. Returns null when
     * /proc/stat can't be read.
     */
    public CpuStats buildCpuStats()
    {
        CpuStats stats = null;

        String[] sysParts = readSystemStat();
        if (sysParts != null) {

            stats = new CpuStats();
            stats.setTotalTicks(sumCpuTicks(sysParts));
            stats.setLastUpdate(getIdleTicks(sysParts));
        }

        return stats;
    }

    /**
     * Maps each process name to its user plus system ticks from /proc/<pid>/stat, or 0 when that
     * file is unreadable. When ActivityManager lists more than one process those are used;
     * otherwise loadCpuInfo(0) runs top and its dotted-name rows are used. A repeated name keeps
     * the last value, and a cancel returns the map filled so far.
     */
    public HashMap getProcessCpuTimes(Context context) {
        HashMap cpuMap = new HashMap();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if(am!=null) {
            List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
            if(procInfos!=null && procInfos.size()>1){
                for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
                    if (!this.cancelled) {
                        long cpuTime = getPidCpuTime(procInfo.pid);
                        cpuMap.put(procInfo.processName, cpuTime);
                    }else
                        break;
                }
            }else{
                // This also rebuilds the shared rows list and re-reads cpuinfo.
                loadCpuInfo(0);
                List<ProcessRow> copy = new ArrayList<ProcessRow>(getProcesses());
                for (ProcessRow row:copy) {
                    if(!this.cancelled) {
                        long cpuTime = getPidCpuTime(row.getPid());
                        cpuMap.put(row.getName(), cpuTime);
                    }else
                        break;
                }
                copy.clear();
            }
        }
        return cpuMap;
    }

    /**
     * With a usable ActivityManager list, returns true only for a process named exactly
     * packageName at IMPORTANCE_FOREGROUND. Otherwise the first top line containing the name
     * decides: true when its policy column is "fg", while no match leaves policy empty and gives
     * false.
     */
    public boolean isAppForeground(String packageName)
    {
        final ActivityManager activityManager = (ActivityManager)TelrodorApp.getContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        if(activityManager!=null) {
            List<ActivityManager.RunningAppProcessInfo> appProcesses =
                    activityManager.getRunningAppProcesses();

            if(appProcesses!=null && appProcesses.size()>1){
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        if(appProcess.processName.equals(packageName)){
                            return true;
                        }
                    }
                }
            }else{

                ProcessRow row = findProcess(packageName);

                String policy = row.getPolicy();

                if(policy.equals("fg"))
                    return true;
            }
        }
        return false;
    }
    /**
     * Tick total for one pid; 0 if its stat file is missing or too short.
     */
    private long getPidCpuTime(int pid){

        return getProcessTicks(readPidStat(pid));
    }

    /**
     * Returns the first line of /proc/stat split on single spaces, or null when the file can't be
     * opened or read.
     */
    private String[] readSystemStat() {
       String[] stats = null;
        RandomAccessFile reader = null;
        try {
            reader = new RandomAccessFile("/proc/stat", "r");
            String load = reader.readLine();
            if(!load.isEmpty()) {
                stats = load.split(" ");
            }
        } catch (IOException ex) {
        } finally{
          if(reader!=null) {
              try {
                  reader.close();
              }catch(IOException ex){}
          }
        }
        return stats;
    }

    /**
     * The aggregate line starts with "cpu" followed by two spaces, so index 1 is empty and the
     * counters start at 2; index 5 is idle and is skipped. For "cpu  10 2 3 40 1" the sum is
     * 10+2+3+1 = 16.
     */
    private long sumCpuTicks(String[] parts) {
        long total = 0;
        for (int i = 2; i < parts.length; i++) {
            if (i != 5)
                total += Long.parseLong(parts[i]);
        }
        return total;
    }

    /**
     * Idle counter from the same split; 40 in the example above.
     */
    private long getIdleTicks(String[] parts) {
        return Long.parseLong(parts[5]);
    }
    /**
     * Stat line for one pid split on single spaces; null when the process is gone or the file
     * can't be read.
     */
    private String[] readPidStat(int pid) {

        String[] procParts = null;
        RandomAccessFile reader = null;
        try {
            reader = new RandomAccessFile("/proc/" + pid + "/stat", "r");
            String load = reader.readLine();
            if(!load.isEmpty()) {
                procParts = load.split(" ");
            }
        } catch (IOException ex) {
        } finally{
            if(reader!=null) {
                try {
                    reader.close();
                }catch(IOException ex){}
            }
        }

        return procParts;
    }

    /**
     * Returns 0 when the stat line is missing or has fewer than 16 tokens. Otherwise it returns
     * the sum of tokens 13 and 14, counting from 0: the user and system time.
     */
    private long getProcessTicks(String[] parts) {
        if (parts == null || parts.length < 16) {
            return 0;
        }

        return Long.parseLong(parts[13]) + Long.parseLong(parts[14]);
    }

}
