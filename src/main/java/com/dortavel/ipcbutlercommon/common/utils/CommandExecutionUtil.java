/*
 * Runs external programs and returns their standard output as lines: python3 scripts,
 * whitespace-split commands, /bin/sh -c lines, cmd commands or batches, tasklist and taskkill.
 * Each path starts a Process and hands its stdout and stderr to getEchoInfos. That method reads
 * both streams on one shared static thread pool under a timeout, and then the process is destroyed
 * in a finally block. Stderr lines are only logged. Failures are logged and yield an empty list,
 * or null when getEchoInfos catches the error itself. The class also holds two helpers unrelated
 * to processes: one groups lines and one builds a netmask.
 */
package com.dortavel.ipcbutlercommon.common.utils;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.thread.ThreadFactoryBuilder;
import cn.hutool.core.util.StrUtil;

import com.dortavel.ipcbutlercommon.context.ApplicationContext;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandExecutionUtil {

    private static final Logger log = LoggerFactory.getLogger(CommandExecutionUtil.class);

    /**
     * Threads get the "read echo task-" name prefix, so reader threads can be picked out in logs
     * and thread dumps.
     */
    private static ThreadFactory factory = new ThreadFactoryBuilder().setNamePrefix("read echo task-").build();

    /**
     * The pool has 6 core threads and at most 60, and idle extras end after 60 s. A
     * SynchronousQueue holds no tasks, so each submit needs a free or new thread. Past 60 busy
     * threads, submit throws RejectedExecutionException, which the public methods catch and log.
     * Each command uses two threads, so about 30 commands can be read at once.
     */
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(6, 60, 60,
            TimeUnit.SECONDS, new SynchronousQueue<>(), factory);

    /**
     * Passes the script path and each arg as separate process arguments, so no shell parses them,
     * and reads output with a 30-second limit.
     */
    public static List<String> executePythonScript(String pythonScriptPath, String... args) {
        List<String> cmds = new ArrayList<>();
        cmds.add("python3");
        cmds.add(pythonScriptPath);

        // An explicit null varargs array arrives as null rather than empty, so it is skipped.
        if (Objects.nonNull(args)) {
            cmds.addAll(Arrays.asList(args));
        }

        Process process = null;
        // Stays an empty list if start fails, but becomes null if getEchoInfos times out before
        // stdout finishes.
        List<String> outInfos = Collections.emptyList();
        try {
            ProcessBuilder pb = new ProcessBuilder(cmds);
            process = pb.start();

            outInfos = getEchoInfos(process.getInputStream(), process.getErrorStream(), 30);
        } catch (Exception e) {
            log.error("System execute command failed!", e);
        } finally {
            if (Objects.nonNull(process)) {
                process.destroy();
            }
        }

        return outInfos;
    }

    // 执行单一的sh脚本--执行完成退出
    public static List<String> executeLinuxSh(String command) {
        log.info("the execute command is: {}", command);
        if (StrUtil.isEmpty(command)) {
            log.warn("the execute command is empty.");
            return Collections.emptyList();
        }

        Process process = null;
        List<String> outInfos = Collections.emptyList();
        try {
            // Runtime.exec(String) splits the command on whitespace without a shell, so pipes,
            // quotes and redirection reach the program as literal arguments.
            process = Runtime.getRuntime().exec(command);
            outInfos = getEchoInfos(process.getInputStream(), process.getErrorStream(), 30);
        } catch (Exception e) {
            log.error("System execute command failed!", e);
        } finally {
            if (Objects.nonNull(process)) {
                process.destroy();
            }
        }
        return outInfos;
    }

    /**
     * Logs the command, then delegates with a fixed 30-second limit.
     */
    public static List<String> executeLinuxCommand(String command) {
        log.info("the execute command is: {}", command);
        return executeLinuxCommandWaitTimeout(command, 30);
    }

    /**
     * Wrapping the command in /bin/sh -c lets shell syntax work. The limit applies to the stdout
     * and stderr waits separately, so the worst case is about twice timeoutS.
     */
    public static List<String> executeLinuxCommandWaitTimeout(String command, long timeoutS) {
        if (StrUtil.isEmpty(command)) {
            log.warn("the execute command is empty.");
            return Collections.emptyList();
        }

        // command need use /bin/sh
        String[] cmdArr = new String[]{"/bin/sh", "-c", command};
        Process process = null;
        List<String> outInfos = Collections.emptyList();
        try {
            process = Runtime.getRuntime().exec(cmdArr);

            outInfos = getEchoInfos(process.getInputStream(), process.getErrorStream(), timeoutS);

        } catch (Exception e) {
            log.error("System execute command failed!", e);
        } finally {
            if (Objects.nonNull(process)) {
                process.destroy();
            }
        }
        return outInfos;
    }

    /**
     * The cmd /c prefix makes cmd run the one command and exit. Any exception from executeCommand
     * is logged and gives an empty list.
     */
    public static List<String> executeWinCommandWaitTimeout(String command, long timeoutS) {
        if (StrUtil.isEmpty(command)) {
            log.warn("the execute command is empty.");
            return Collections.emptyList();
        }

        try {
            return executeCommand("cmd /c " + command, timeoutS);
        } catch (Exception e) {
            log.error("System execute command failed!", e);
        }
        return Collections.emptyList();
    }

    public static List<String> executeWinCommand(String command) {
        return executeWinCommandWaitTimeout(command, 30);
    }

    /**
     * Unlike the public wrappers, this lets exceptions from exec reach the caller. The finally
     * block still destroys the process.
     */
    private static List<String> executeCommand(String command, long timeoutS) throws IOException, ExecutionException, InterruptedException, TimeoutException {
        Process process = Runtime.getRuntime().exec(command);
        try {
            return getEchoInfos(process.getInputStream(), process.getErrorStream(), timeoutS);
        } finally {
            process.destroy();
        }
    }

    public static List<String> executeWinCommands(List<String> commands, long timeoutS) {
        if (CollectionUtil.isEmpty(commands)) {
            log.warn("the execute commands is empty.");
            return Collections.emptyList();
        }

        try {
            return executeCommands(commands, timeoutS);
        } catch (Exception e) {
            log.error("System execute commands failed!", e);
        }
        return Collections.emptyList();
    }

    /**
     * Starts an interactive cmd and writes each command to its stdin as one line. Closing the
     * writer at the end of the inner try sends end-of-input, so cmd exits and its stdout reaches
     * EOF. Without that close, both reads would wait out the timeout.
     */
    private static List<String> executeCommands(List<String> commands, long timeoutS) throws IOException, ExecutionException, InterruptedException, TimeoutException {
        Process process = Runtime.getRuntime().exec("cmd");
        try {
            try (OutputStream processIn = process.getOutputStream();
                 OutputStreamWriter osw = new OutputStreamWriter(processIn);
                 BufferedWriter bw = new BufferedWriter(osw)) {

                for (String command : commands) {
                    bw.write(command);
                    bw.newLine();
                }

                bw.flush();
            }

            return getEchoInfos(process.getInputStream(), process.getErrorStream(), timeoutS);
        } finally {
            process.destroy();
        }
    }

    /**
     * Reads stdout and stderr at the same time, so a full pipe on one cannot stall the child while
     * the other is read. It waits for stdout and then stderr, each for up to timeoutS. On
     * interrupt, reader failure or timeout it logs and returns stdout if that finished, or null if
     * not. The reader tasks are not cancelled here.
     */
    private static List<String> getEchoInfos(InputStream processOut, InputStream processErr, long timeoutS) {
        Future<List<String>> outFuture = executor.submit(() -> readEcho(processOut));
        Future<List<String>> errFuture = executor.submit(() -> readEcho(processErr));

        List<String> outInfos = null;
        try {
            outInfos = outFuture.get(timeoutS, TimeUnit.SECONDS);

            List<String> errInfos = errFuture.get(timeoutS, TimeUnit.SECONDS);

            // Stderr is only logged and never returned, so callers see errors only in the log.
            if (CollectionUtil.isNotEmpty(errInfos)) {
                log.warn("execute commands error: {}", errInfos);
            }
        } catch (InterruptedException e) {
            log.error("System execute command InterruptedException!", e);
            // Restores the interrupt flag that the blocking get cleared, so callers up the stack
            // can still see the interrupt.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            log.error("System execute command ExecutionException!", e);
        } catch (TimeoutException e) {
            log.error("System execute command TimeoutException!", e);
        }
        return outInfos;
    }

    /**
     * Decodes with GBK on Windows and UTF-8 elsewhere, as ApplicationContext.isWindows decides. It
     * reads to EOF, so it blocks until the process closes that stream, and it closes the stream
     * when done.
     */
    private static List<String> readEcho(InputStream echoStream) throws IOException {
        try (InputStream input = echoStream;
             InputStreamReader isr = new InputStreamReader(input, ApplicationContext.isWindows() ? Charset.forName("GBK") : StandardCharsets.UTF_8);
             BufferedReader br = new BufferedReader(isr)) {
            List<String> echoInfos = new ArrayList<>();
            String echoInfo;
            while ((echoInfo = br.readLine()) != null) {
                echoInfos.add(echoInfo);
            }
            return echoInfos;
        }
    }

    /**
     * Runs tasklist in CSV form, filtered by image name, and returns true if any output line
     * contains processName. The check is a case-sensitive substring match, and a null result
     * counts as no lines.
     */
    public static boolean isRunningProcess(String processName) {
        // 构造命令
        String[] cmd = new String[]{"tasklist", "-fo", "csv", "-fi", "imagename eq " + processName};
        List<String> results = executeWinArgs(cmd);
        // 检查是否包含目标进程名称
        for (String result : CollectionUtil.emptyIfNull(results)) {
            if (StrUtil.contains(result, processName)) {
                return true;  // 找到了目标进程
            }
        }
        return false;
    }

    /**
     * taskkill /F /IM force-ends every process with that image name. The output is only logged, so
     * failure is not reported to the caller.
     */
    public static void killAbnormalSoft(String processName) {
        // 使用 taskkill 命令，通过进程名来杀掉进程
        String[] cmd = new String[]{"taskkill", "/F", "/IM", processName};
        List<String> result = executeWinArgs(cmd);
        log.info("Killing program in progress: {}， result: {}", processName, result);
    }

    /**
     * ProcessBuilder takes each array element as one argument, so "imagename eq x" stays a single
     * argument with its spaces.
     */
    private static List<String> executeWinArgs(String... command) {
        Process process = null;
        List<String> outInfos = Collections.emptyList();
        try {
            process = new ProcessBuilder(command).start();
            outInfos = getEchoInfos(process.getInputStream(), process.getErrorStream(), 30);
        } catch (Exception e) {
            log.error("System execute command failed!", e);
        } finally {
            if (Objects.nonNull(process)) {
                process.destroy();
            }
        }
        return outInfos;
    }


    /**
     * Groups lines, starting a new group at each line that fully matches regex; the matching line
     * opens its group. For example, [h, a, x, b] with "[ab]" gives [[h], [a, x], [b]]. Empty input
     * gives an empty list.
     */
    public static List<List<String>> splitList(List<String> list, String regex) {
        List<List<String>> subLists = new ArrayList<>();
        Pattern pattern = Pattern.compile(regex);
        List<String> subList = new ArrayList<>();

        for (String line : list) {
            Matcher matcher = pattern.matcher(line);
            if (matcher.matches()) {
                // This check stops an empty leading group from being added when the first line
                // already matches.
                if (!subList.isEmpty()) {
                    subLists.add(subList);
                }
                subList = new ArrayList<>();
            }
            subList.add(line);
        }

        if (!subList.isEmpty()) {
            subLists.add(subList);
        }
        log.debug("splitList===subLists:{}", subLists);
        return subLists;
    }

    public static String convertToDecimal(int subnetMaskLength) {
        StringBuilder binarySubnetMask = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            if (i < subnetMaskLength) {
                binarySubnetMask.append("1");
            } else {
                binarySubnetMask.append("0");
            }
        }
        String[] parts = new String[4];
        for (int i = 0; i < 4; i++) {
            parts[i] = binarySubnetMask.substring(i * 8, (i + 1) * 8);
        }
        StringBuilder decimalSubnetMask = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            int decimal = Integer.parseInt(parts[i], 2);
            decimalSubnetMask.append(decimal);
            if (i < 3) {
                decimalSubnetMask.append(".");
            }
        }
        return decimalSubnetMask.toString();
    }


    private CommandExecutionUtil() {

    }

    /**
     * Exposes the same pool, so tasks submitted elsewhere share the 60-thread limit with command
     * output reading.
     */
    public static ThreadPoolExecutor getExecutor() {
        return executor;
    }

}
