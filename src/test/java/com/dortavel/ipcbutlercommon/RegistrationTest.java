/*
 * Integration tests for the device's registration, cancellation, heartbeat and remote-tunnel
 * handling, driven through the Platform peer. Each test publishes a message built by signedDown on
 * a system/down or service/down topic. It then checks the stored registration row through the
 * register-info service, or the device's replies in the platform log. The device handles these
 * messages asynchronously, so every check polls with a time limit. platform, importService,
 * mqttServiceContext, DEVICE_PATH, SECRET and signedDown are not declared here and are inherited
 * from AgentTestBase.
 */
package com.dortavel.ipcbutlercommon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.core.date.DateUtil;
import cn.hutool.json.JSONObject;

import com.dortavel.ipcbutlercommon.entity.enums.FacilityRegisterStatus;
import com.dortavel.ipcbutlercommon.entity.enums.FacilityRemoteStatus;
import com.dortavel.ipcbutlercommon.service.IFacilityRegisterInfoService;
import com.dortavel.ipcbutlercommon.vo.register.FacilityRegisterInfo;

import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

class RegistrationTest extends AgentTestBase {

    @Resource
    private IFacilityRegisterInfoService facilityRegisterInfoService;

    /**
     * Fixed identity block (product "3", device "F001", SECRET) plus a token. cancelRegister
     * passes a null token.
     */
    private static JSONObject identity(String token) {
        return new JSONObject().set("productId", "3").set("deviceId", "F001").set("secret", SECRET).set("token", token);
    }

    /**
     * Polls at most 100 times at 100 ms, about 10 s, until the current row carries the given code.
     * A missing row or a null code keeps the wait going, and checking for null first avoids
     * unboxing a null Integer.
     */
    private FacilityRegisterInfo awaitRow(int registerCode) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            FacilityRegisterInfo info = facilityRegisterInfoService.getFacilityRegisterInfo();
            if (info != null && info.getRegisterCode() != null && info.getRegisterCode() == registerCode) {
                return info;
            }
            TimeUnit.MILLISECONDS.sleep(100);
        }
        throw new AssertionError("no registration row with code " + registerCode);
    }

    @Test
    void registerIsSentAndAGoodReplyStoresTokenAndSendsSpecifications() throws Exception {
        // sendRegister must return true before the test waits for the outgoing register message.
        assertTrue(importService.sendRegister(facilityRegisterInfoService.getFacilityRegisterInfo()));
        // Waiting for the device's request first ensures the platform's reply follows it.
        platform.await(DEVICE_PATH + "system/up", up -> "register".equals(up.getStr("functionItem")), 10);
        // The reply carries code 200 and the expiry as a formatted date string.
        platform.publish(DEVICE_PATH + "system/down", signedDown("register", "", identity("tok-1")
                .set("code", 200).set("msg", "ok").set("expirationTime", "2030-01-01 00:00:00"), true).toString());

        // The row's register code is expected to take the reply's code, 200.
        FacilityRegisterInfo info = awaitRow(200);
        assertEquals("tok-1", info.getToken());
        // Both sides parse the same string with DateUtil, so the comparison holds whatever the
        // default time zone is.
        assertEquals(DateUtil.parse("2030-01-01 00:00:00"), info.getRegisterExpirationTime());
        // A good registration should be followed by an attributes report containing
        // operatingSystemInfo, allowed up to 60 s.
        platform.await(DEVICE_PATH + "attributes/up", attributes -> attributes.containsKey("operatingSystemInfo"), 60);
    }

    @Test
    void wronglySignedRegisterIsRefusedAndDropsTheSession() throws Exception {
        // No register request precedes this reply, and the signedDown flag is false.
        platform.publish(DEVICE_PATH + "system/down", signedDown("register", "", identity("tok-x")
                .set("code", 200).set("msg", "ok"), false).toString());

        awaitRow(FacilityRegisterStatus.SALT_ENCRYPTION_FAILED.getCode());
        // Only one row exists afterwards, so the refusal updates the existing row instead of
        // adding one.
        assertEquals(1, facilityRegisterInfoService.getFacilityRegisterInfoList().size());
        // A short pause gives the agent time to drop its MQTT connection before the check.
        TimeUnit.MILLISECONDS.sleep(300);
        assertFalse(mqttServiceContext.getMqttClient().isConnected());
    }

    @Test
    void cancelRegisterResetsLocalData() throws Exception {
        platform.publish(DEVICE_PATH + "system/down", signedDown("cancelRegister", "", identity(null), true).toString());

        FacilityRegisterInfo info = awaitRow(FacilityRegisterStatus.IPC_FAILURE_IN_LINK.getCode());
        // Cancellation must clear the stored secret key while keeping a single row.
        assertEquals(null, info.getSecretKey());
        assertEquals(1, facilityRegisterInfoService.getFacilityRegisterInfoList().size());
    }

    @Test
    void normalHeartbeatRenewsTokenAndExpiry() throws Exception {
        // Here the expiry is sent as epoch milliseconds, not as a date string as in the register
        // test, and the reply code is 0.
        long expiration = DateUtil.parse("2031-06-01 00:00:00").getTime();
        platform.publish(DEVICE_PATH + "system/down", signedDown("heartbeat", "", identity("tok-2")
                .set("code", 0).set("expirationTime", expiration), false).toString());

        // Polls up to about 10 s until the stored token becomes "tok-2".
        for (int i = 0; i < 100 && !"tok-2".equals(facilityRegisterInfoService.getFacilityRegisterInfo().getToken()); i++) {
            TimeUnit.MILLISECONDS.sleep(100);
        }
        FacilityRegisterInfo info = facilityRegisterInfoService.getFacilityRegisterInfo();
        assertEquals("tok-2", info.getToken());
        // The stored expiry must match the sent value to the millisecond.
        assertEquals(expiration, info.getRegisterExpirationTime().getTime());
    }

    private JSONObject remoteData(String frpToken) {
        return identity("tok-r").set("localPort", "22").set("frpsAddress", "127.0.0.1").set("frpsSshListenPort", "1")
                .set("remoteType", "tcp").set("realRemotePort", "6000").set("proxyName", "p1").set("frpToken", frpToken);
    }

    @Test
    void remoteStartRunsTheTunnelCommandAndReplies() throws Exception {
        platform.publish(DEVICE_PATH + "service/down", signedDown("remote", "start", remoteData("t1"), true).toString());

        // The device answers on service/up. The test identifies the answer by functionItem
        // "remote".
        JSONObject reply = platform.await(DEVICE_PATH + "service/up", up -> "remote".equals(up.getStr("functionItem")), 20);
        // nothing listens on the relay port: the tunnel's failure is what the platform hears
        assertEquals(FacilityRemoteStatus.DEFAULT.getCode(), reply.getJSONObject("data").getInt("code"));
        // The reply echoes the proxy name and carries an empty apiVersion.
        assertEquals("p1", reply.getJSONObject("data").getStr("proxyName"));
        assertEquals("", reply.getStr("apiVersion"));
        // An exit with the same data is sent after the assertions, and no reply to it is awaited.
        platform.publish(DEVICE_PATH + "service/down", signedDown("remote", "exit", remoteData("t1"), true).toString());
    }

    @Test
    void remoteStartWithShellCharactersOrTheSendersOwnSecretIsRefused() throws Exception {
        // The first command's frp token contains ";" and a command. The second command carries a
        // secret other than the device's.
        platform.publish(DEVICE_PATH + "service/down", signedDown("remote", "start", remoteData("t;touch x"), true).toString());
        platform.publish(DEVICE_PATH + "service/down", signedDown("remote", "start", remoteData("t2").set("secret", "not-the-device-secret"), true).toString());
        TimeUnit.SECONDS.sleep(3);
        // Neither command may produce any service/up message within the 3 s pause. The whole log
        // is searched, not only replies to these two commands.
        assertTrue(platform.received.stream().noneMatch(message -> message[0].endsWith("service/up")));
    }
}
