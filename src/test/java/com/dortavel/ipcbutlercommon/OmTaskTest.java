/*
 * Tests operations-and-maintenance tasks sent by om_task RPC: downloading a template's files,
 * running or scheduling sub-tasks with Quartz, backing up files to a local directory or FTP, and
 * HttpService's resumable download. Each test gets a raw-socket HTTP server on loopback, started
 * in startHttpServer and closed in stopHttpServer, which serves CONTENT with an ETag computed from
 * it. ranges records every Range header the server sees, and the volatile etag and ignoreRange
 * fields let a test change the server's answers while it runs. The issue file path in system
 * settings is pointed into the temp directory, so downloads land where the tests read them. task,
 * subTask and template build the RPC payload, and awaitStatus polls a task's status by its sn_code
 * key.
 */
package com.dortavel.ipcbutlercommon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.core.io.FileUtil;
import cn.hutool.crypto.SecureUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;

import com.dortavel.ipcbutlercommon.context.ApplicationTaskContext;
import com.dortavel.ipcbutlercommon.entity.SysSetting;
import com.dortavel.ipcbutlercommon.entity.enums.TaskStatus;
import com.dortavel.ipcbutlercommon.http.HttpService;
import com.dortavel.ipcbutlercommon.service.ISysSettingService;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.quartz.JobKey;
import org.quartz.Scheduler;

class OmTaskTest extends AgentTestBase {

    /**
     * Twenty ASCII bytes, so byte offsets equal character positions in the range checks.
     */
    private static final byte[] CONTENT = "0123456789abcdefghij".getBytes(StandardCharsets.UTF_8);

    @Resource
    private ISysSettingService sysSettingService;
    @Resource
    private Scheduler ipcQuartzScheduler;

    @TempDir
    Path tempDir;

    private ServerSocket http;
    /**
     * The server thread writes this list and the test thread reads it, hence a copy-on-write list.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    /**
     * The quoted hex SHA-256 of CONTENT. Setting any other value makes the download fail, as
     * downloadWithAForeignEtagIsNotKept checks.
     */
    private volatile String etag = "\"" + SecureUtil.sha256().digestHex(CONTENT) + "\"";
    private volatile boolean ignoreRange;

    /**
     * A plain HTTP/1.1 file server (the JDK server would rename the ETag header to Etag) that
     * answers a Range request with the rest of the file, or with all of it while ignoreRange is set.
     */
    @BeforeEach
    void startHttpServer() throws Exception {
        // Listens on a free port with a backlog of 50, bound to loopback only.
        http = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread server = new Thread(() -> {
            // Serves one connection at a time until the socket is closed. After close, accept
            // throws, the catch swallows the exception and the loop ends.
            while (!http.isClosed()) {
                try (Socket socket = http.accept()) {
                    // ISO-8859-1 maps every byte to exactly one char, so header bytes survive
                    // reading and writing unchanged.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                    int from = 0;
                    // Reads headers up to the blank line; a request body, if there is one, is
                    // never read.
                    for (String line = reader.readLine(); line != null && !line.isEmpty(); line = reader.readLine()) {
                        if (line.toLowerCase().startsWith("range:") && !ignoreRange) {
                            ranges.add(line.substring(6).trim());
                            // Keeps the first number of a header such as "Range: bytes=7-", so
                            // from becomes 7 and the body starts at byte 7.
                            from = Integer.parseInt(line.replaceAll("\\D*(\\d+)-.*", "$1"));
                        }
                    }
                    // With from 7 the body is 13 bytes, sent as 206 with Content-Range bytes
                    // 7-19/20. With from 0 the answer is 200 with all 20 bytes.
                    byte[] body = Arrays.copyOfRange(CONTENT, from, CONTENT.length);
                    String head = "HTTP/1.1 " + (from == 0 ? "200 OK" : "206 Partial Content") + "\r\nETag: " + etag
                            + "\r\nContent-Range: bytes " + from + "-" + (CONTENT.length - 1) + "/" + CONTENT.length
                            + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
                    OutputStream out = socket.getOutputStream();
                    out.write(head.getBytes(StandardCharsets.ISO_8859_1));
                    out.write(body);
                    out.flush();
                } catch (IOException e) {
                    // closed
                }
            }
        });
        server.setDaemon(true);
        server.start();
        // Issue files then land under tempDir/issue, where the first test reads issue/tplA/a.txt.
        SysSetting sysSetting = sysSettingService.getSysSetting();
        sysSetting.setIssueFilePath(relative("issue"));
        sysSettingService.updateSysSetting(sysSetting);
    }

    @AfterEach
    void stopHttpServer() throws IOException {
        http.close();
    }

    /**
     * The temp path relative to the working directory, the way the shipped settings give it.
     */
    private String relative(String path) {
        // Relativizes against the absolute working directory. A temp dir outside it yields a path
        // with ../ segments.
        return Paths.get("").toAbsolutePath().relativize(tempDir.resolve(path)).toString();
    }

    private String url(String file) {
        return "http://127.0.0.1:" + http.getLocalPort() + "/" + file;
    }

    /**
     * runningScript echoes the code, and voList lists one file to download from the local server.
     * The tests use type 0 for a plain template and type 1 for one that carries backup fields.
     */
    private JSONObject template(String code, int type, String file) {
        return new JSONObject().set("code", code).set("type", type).set("runningScript", "echo " + code)
                .set("voList", new JSONArray().set(new JSONObject().set("fileName", file).set("fileUrl", url(file))));
    }

    private static JSONObject task(String sn, JSONObject... subTasks) {
        // An empty sub-task cron makes the sub-task run at once. A cron makes it a Quartz job
        // keyed sn_code in group sn, as the first test checks.
        return new JSONObject().set("sn", sn).set("code", "om").set("taskName", sn).set("executeType", "SEPARATE_PERIODIC")
                .set("executeControl", true).set("subTasks", new JSONArray(subTasks));
    }

    private static JSONObject subTask(String cron, JSONObject template) {
        return new JSONObject().set("subTaskCron", cron).set("omTemplateMsg", template);
    }

    private static void awaitStatus(String taskKey, TaskStatus status) throws InterruptedException {
        // Polls up to 150 times at 100 ms, about 15 s, then asserts, so a timeout reports the last
        // status seen.
        for (int i = 0; i < 150 && ApplicationTaskContext.getInstance().getTaskStatus(taskKey) != status; i++) {
            TimeUnit.MILLISECONDS.sleep(100);
        }
        assertEquals(status, ApplicationTaskContext.getInstance().getTaskStatus(taskKey));
    }

    @Test
    void omTaskDownloadsItsResourcesRunsOneAtOnceAndSchedulesTheOther() throws Exception {
        File source = tempDir.resolve("source.txt").toFile();
        FileUtil.writeUtf8String("backup me", source);
        JSONObject backup = template("tplB", 1, "b.txt").set("backupSourceAddr", relative("source.txt"))
                .set("backupTargetAddrType", 0).set("backupTargetLocalAddr", relative("copy"));
        // tplA gets a cron that fires every second and tplB an empty cron, so tplB runs at once
        // and tplA runs only through its Quartz job.
        JSONObject omTask = task("T1", subTask("* * * * * ?", template("tplA", 0, "a.txt")), subTask("", backup));

        assertEquals("1", platform.rpc(70, "o70", "om_task", omTask).getStr("code"));
        awaitStatus("T1_tplB", TaskStatus.FINISH);
        // The backup copies source.txt into the copy directory under its own name.
        assertEquals("backup me", FileUtil.readUtf8String(tempDir.resolve("copy/source.txt").toFile()));
        assertTrue(ipcQuartzScheduler.checkExists(JobKey.jobKey("T1_tplA", "T1")));
        awaitStatus("T1_tplA", TaskStatus.FINISH);
        assertEquals("0123456789abcdefghij", FileUtil.readUtf8String(tempDir.resolve("issue/tplA/a.txt").toFile()));
        assertEquals("0123456789abcdefghij", FileUtil.readUtf8String(tempDir.resolve("issue/tplB/b.txt").toFile()));

        // sent again under the same key, the schedule is replaced
        assertEquals("1", platform.rpc(71, "o71", "om_task", task("T1", subTask("0 0 3 * * ?", template("tplA", 0, "a.txt")))).getStr("code"));
        // Polls up to 5 s for the replaced job's trigger to appear.
        for (int i = 0; i < 50 && ipcQuartzScheduler.getTriggersOfJob(JobKey.jobKey("T1_tplA", "T1")).isEmpty(); i++) {
            TimeUnit.MILLISECONDS.sleep(100);
        }
        assertEquals("0 0 3 * * ?", ((org.quartz.CronTrigger) ipcQuartzScheduler.getTriggersOfJob(JobKey.jobKey("T1_tplA", "T1")).get(0)).getCronExpression());
        // Deletes the job so it stops firing during later tests.
        ipcQuartzScheduler.deleteJob(JobKey.jobKey("T1_tplA", "T1"));
    }

    @Test
    void fileBackupUploadsToTheFtpServer() throws Exception {
        FakeFtpServer ftp = new FakeFtpServer();
        // Port 0 picks a free control port, which getServerControlPort reports after start.
        ftp.setServerControlPort(0);
        ftp.addUserAccount(new UserAccount("ops", "pw", "/"));
        UnixFakeFileSystem fileSystem = new UnixFakeFileSystem();
        fileSystem.add(new DirectoryEntry("/backup"));
        // /backup is a directory but /backup/taken is a plain file, so a target of /backup/taken
        // can never become a directory.
        fileSystem.add(new FileEntry("/backup/taken"));
        ftp.setFileSystem(fileSystem);
        ftp.start();
        try {
            File source = tempDir.resolve("log.txt").toFile();
            FileUtil.writeUtf8String("remote copy", source);
            // Target type 1 selects the remote address, given as host:port/path, with its account
            // and password.
            JSONObject backup = template("tplF", 1, "f.txt").set("backupSourceAddr", source.getPath()).set("backupTargetAddrType", 1)
                    .set("backupTargetRemoteAddr", "127.0.0.1:" + ftp.getServerControlPort() + "/backup/taken")
                    .set("backupTargetRemoteAccount", "ops").set("backupTargetRemotePassword", "pw");

            // a target directory the server cannot create gets nothing, not its parent
            assertEquals("1", platform.rpc(74, "o74", "om_task", task("T4", subTask("", backup))).getStr("code"));
            awaitStatus("T4_tplF", TaskStatus.FINISH);
            assertFalse(fileSystem.exists("/backup/log.txt"));

            backup.set("backupTargetRemoteAddr", "127.0.0.1:" + ftp.getServerControlPort() + "/backup");
            // A new sn, T2, with a valid directory target makes the file land as /backup/log.txt.
            assertEquals("1", platform.rpc(72, "o72", "om_task", task("T2", subTask("", backup))).getStr("code"));
            awaitStatus("T2_tplF", TaskStatus.FINISH);
            FileEntry uploaded = (FileEntry) fileSystem.getEntry("/backup/log.txt");
            assertEquals("remote copy", new String(uploaded.createInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } finally {
            ftp.stop();
        }
    }

    @Test
    void unknownTemplateTypeIsAnsweredFalse() throws Exception {
        // A template type of 7 is expected to be refused with code "0".
        assertEquals("0", platform.rpc(73, "o73", "om_task", task("T3", subTask("", template("tplX", 7, "x.txt")))).getStr("code"));
    }

    @Test
    void downloadResumesFromThePartialFile() {
        File local = tempDir.resolve("resume/r.txt").toFile();
        // Leaves bytes 0 to 7 on disk. The download is expected to ask from byte 7, one before the
        // end of the part, and to finish with all 20 bytes.
        FileUtil.writeBytes(Arrays.copyOf(CONTENT, 8), local);

        assertTrue(HttpService.downloadFile(url("r.txt"), null, local).isDownloadSuccess());
        assertEquals("bytes=7-", ranges.get(0));
        assertEquals("0123456789abcdefghij", FileUtil.readUtf8String(local));

        // a server that ignores the Range sends the whole file again, which replaces the part
        ignoreRange = true;
        // The same 8-byte part again. The server now answers 200 with all 20 bytes, which must
        // replace the part instead of being appended to it.
        FileUtil.writeBytes(Arrays.copyOf(CONTENT, 8), local);
        assertTrue(HttpService.downloadFile(url("r.txt"), null, local).isDownloadSuccess());
        assertEquals("0123456789abcdefghij", FileUtil.readUtf8String(local));
    }

    @Test
    void downloadWithAForeignEtagIsNotKept() throws Exception {
        // Not the hash of CONTENT, so verification fails on every attempt.
        etag = "\"0000\"";
        File local = tempDir.resolve("bad/x.txt").toFile();
        Thread caller = Thread.currentThread();
        // the download waits between its retries; interrupting cuts those waits short
        Thread waker = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                // Interrupts the caller every 50 ms until the waker itself is interrupted.
                caller.interrupt();
                try {
                    TimeUnit.MILLISECONDS.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        waker.start();
        try {
            assertFalse(HttpService.downloadFile(url("x.txt"), null, local).isDownloadSuccess());
        } finally {
            // Stops the waker and waits for it to end. Thread.interrupted() then clears any
            // interrupt left on the test thread, so later code is not disturbed.
            waker.interrupt();
            waker.join();
            Thread.interrupted();
        }
        // A failed download leaves no file behind.
        assertFalse(local.exists());
    }
}
