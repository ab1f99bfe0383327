/*
 * Starts external processes through python3, a whitespace-split command, /bin/sh -c, cmd /c, or a
 * cmd session fed on standard input, and returns their standard output as lines. Every path hands
 * the process streams to getEchoInfos, which reads stdout and stderr in parallel on the shared
 * pool, waits up to a timeout in seconds, logs stderr and returns stdout; the process is then
 * destroyed. The list-returning public methods log any failure and return an empty list. The
 * tasklist and taskkill helpers first reject names that would break their double-quoted arguments.
 */
package com.dortavel.ipcbutlercommon.common;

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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility for executing script commands.
 *
 */

public class CommandExecutionUtil {

    private static final Logger log = LoggerFactory.getLogger(CommandExecutionUtil.class);

    private static ThreadFactory factory = new ThreadFactoryBuilder().setNamePrefix("read echo task-").build();
    /**
     * Each command takes two pool threads, one per stream. With a SynchronousQueue nothing waits
     * in a queue: a task goes to an idle thread or a new one, up to 60, so about 30 commands can
     * run at once before submit throws RejectedExecutionException. Threads beyond the six core
     * ones end after 60 idle seconds.
     */
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(6, 60, 60, TimeUnit.SECONDS,
            new SynchronousQueue<>(), factory);

    /**
     * Execute python script list.
     *
     * @param pythonScriptPath the python script path
     * @param args the args
     * @return the list
     */
    public static List<String> executePythonScript(String pythonScriptPath, String... args) {
        List<String> cmds = new ArrayList<>();
        cmds.add("python3");
        cmds.add(pythonScriptPath);
        // A null varargs array adds nothing; each argument goes to the process as its own token,
        // with no shell in between.
        if (Objects.nonNull(args)) {
            cmds.addAll(Arrays.asList(args));
        }
        Process process = null;
        List<String> outInfos = Collections.emptyList();
        try {
            ProcessBuilder pb = new ProcessBuilder(cmds);
            process = pb.start();
            outInfos = getEchoInfos(process.getInputStream(), process.getErrorStream(), 30);
        } catch (Exception e) {
            log.error("System execute command failed!", e);
        } finally {
            if (Objects.nonNull(process)) {
                // Destroying in finally also kills a child that is still running after a timeout
                // or read failure.
                process.destroy();
            }
        }
        return outInfos;
    }

    /**
     * Execute linux sh list.
     *
     * @param command the command
     * @return the list
     */
    public static List<String> executeLinuxSh(String command) {
        log.info("the execute command is: {}", command);
        if (StrUtil.isEmpty(command)) {
            log.warn("the execute command is empty.");
            return Collections.emptyList();
        }
        Process process = null;
        List<String> outInfos = Collections.emptyList();
        try {
            // Runtime.exec(String) splits on whitespace and starts no shell, so pipes, redirection
            // and quoted arguments with spaces are not interpreted; executeLinuxCommand handles
            // those.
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
     * Execute linux command list.
     *
     * @param command the command
     * @return the list
     */
    public static List<String> executeLinuxCommand(String command) {
        return executeLinuxCommandWaitTimeout(command, 30);
    }

    /**
     * @param command the command
     * @param timeout timeout （second）
     * @return the list
     */
    public static List<String> executeLinuxCommandWaitTimeout(String command, long timeout) {
        if (StrUtil.isEmpty(command)) {
            log.warn("the execute command is empty.");
            return Collections.emptyList();
        }
        // Handing the whole string to /bin/sh -c as one argument lets the shell parse pipes,
        // quotes and redirection.
        String[] cmdArr = {"/bin/sh", "-c", command};
        Process process = null;
        List<String> outInfos = Collections.emptyList();
        try {
            process = Runtime.getRuntime().exec(cmdArr);
            outInfos = getEchoInfos(process.getInputStream(), process.getErrorStream(), timeout);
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
     *
     * @param command the command
     * @param timeout timeout （second）
     * @return the list
     */
    public static List<String> executeWinCommandWaitTimeout(String command, long timeout) {
        if (StrUtil.isEmpty(command)) {
            log.warn("the execute command is empty.");
            return Collections.emptyList();
        }
        try {
            // cmd /c runs the command and exits, so both output streams reach end of file and the
            // readers can finish.
            return executeCommand("cmd /c " + command, timeout);
        } catch (Exception e) {
            log.error("System execute command failed!", e);
        }
        return Collections.emptyList();
    }

    /**
     * Execute win command list.
     *
     * @param command the command
     * @return the list
     */
    public static List<String> executeWinCommand(String command) {
        return executeWinCommandWaitTimeout(command, 30);
    }

    private static List<String> executeCommand(String command, long timeout) throws IOException,
            ExecutionException, InterruptedException, TimeoutException {
        Process process = Runtime.getRuntime().exec(command);
        try {
            return getEchoInfos(process.getInputStream(), process.getErrorStream(), timeout);
        } finally {
            // Also after a timeout or read failure, so the child and its readers are released.
            process.destroy();
        }
    }

    /**
     * Execute win commands list.
     *
     * @param commands the commands
     * @return the list
     */
    public static List<String> executeWinCommands(List<String> commands) {
        if (CollectionUtil.isEmpty(commands)) {
            log.warn("the execute commands is empty.");
            return Collections.emptyList();
        }
        try {
            return executeCommands(commands);
        } catch (Exception e) {
            log.error("System execute commands failed!", e);
        }
        return Collections.emptyList();
    }

    private static List<String> executeCommands(List<String> commands) throws IOException, ExecutionException, InterruptedException, TimeoutException {
        // An interactive cmd reads the commands from its standard input, each on its own line.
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
            // The writer's try block has already closed cmd's standard input; cmd then sees end of
            // input and exits, which lets the readers reach end of file instead of waiting out the
            // fixed 30 seconds.
            return getEchoInfos(process.getInputStream(), process.getErrorStream(), 30);
        } finally {
            // Also after a write failure or timeout, so cmd and its readers are released.
            process.destroy();
        }
    }

    private static List<String> getEchoInfos(InputStream processOut, InputStream processErr, long timeout) throws ExecutionException, InterruptedException, TimeoutException {
        // Reading both streams at once keeps either pipe from filling up and stalling the child.
        Future<List<String>> outFuture = executor.submit(() -> readEcho(processOut));
        Future<List<String>> errFuture = executor.submit(() -> readEcho(processErr));
        // Each get has its own timeout, so the total wait can reach twice the limit: with 30,
        // stdout may finish at 29 s and stderr may then take another 30. A TimeoutException leaves
        // the reading tasks running until their streams end.
        List<String> outInfos = outFuture.get(timeout, TimeUnit.SECONDS);
        List<String> errInfos = errFuture.get(timeout, TimeUnit.SECONDS);
        // Stderr lines are only logged; a failing command returns whatever it printed to stdout,
        // possibly an empty list.
        if (CollectionUtil.isNotEmpty(errInfos)) {
            log.warn("execute commands error: {}", errInfos);
        }
        return outInfos;
    }

    private static List<String> readEcho(InputStream echoStream) throws IOException {
        // Output is decoded as GBK on Windows and UTF-8 elsewhere; the stream is closed here once
        // the reader reaches end of file.
        try (InputStream is = echoStream;
             InputStreamReader isr = new InputStreamReader(is, ApplicationContext.isWindows() ? Charset.forName("GBK") : StandardCharsets.UTF_8);
             BufferedReader br = new BufferedReader(isr)) {
            List<String> echoInfos = new ArrayList<>();
            String echoInfo;
            // readLine drops line terminators and keeps empty lines.
            while ((echoInfo = br.readLine()) != null) {
                echoInfos.add(echoInfo);
            }
            return echoInfos;
        }
    }

    /**
     * Judge whether the specified program is running
     * (Recommend it only in windows)
     *
     * @param processName The name of the program to be judged (eg: xxxx.exe)
     * @return Whether the program is running
     */
    public static boolean isRunningProcess(String processName) {
        // Names with a double quote or control character are rejected so they cannot end the
        // quoted filter early; null passes this check.
        if (!isQuotable(processName)) {
            log.warn("invalid process name: {}", processName);
            return false;
        }
        String cmd = "tasklist -fo csv -fi \"imagename eq " + processName + '\"';
        List<String> results = CommandExecutionUtil.executeWinCommand(cmd);
        for (String result : results) {
            // Any line containing the name as a case-sensitive substring counts, for example a CSV
            // row starting with "java.exe" when the name is java.exe.
            if (StrUtil.contains(result, processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Kill abnormal soft.
     *
     * @param programName the program name(eg: cmd.exe)
     */
    public static void killAbnormalSoft(String programName) {
        if (!isQuotable(programName)) {
            log.warn("invalid program name: {}", programName);
            return;
        }
        // /F forces termination and /IM matches by image name; the output is only logged, so
        // callers get no success signal.
        String cmd = "taskkill /F /IM " + "\"" + programName + "\"";
        List<String> result = CommandExecutionUtil.executeWinCommand(cmd);
        log.info("Killing program in progress: {}， result: {}", programName, result);
    }

    /**
     * Returns false for a double quote or any character below 0x20, such as tab or newline; null
     * and the empty string return true.
     */
    private static boolean isQuotable(String value) {
        if (value == null) {
            return true;
        }
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '"' || c < 0x20) {
                return false;
            }
        }
        return true;
    }

    // privatization
    private CommandExecutionUtil() {}

}
