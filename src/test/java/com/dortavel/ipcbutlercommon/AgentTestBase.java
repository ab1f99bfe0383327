/*
 * Shared base for integration tests. Each test gets a fresh Platform that is closed afterwards.
 * The agent is registered only when its MQTT client is missing or disconnected, so one
 * registration normally serves every test. signedDown builds platform-style messages signed the
 * same way as the agent's register message.
 */
package com.dortavel.ipcbutlercommon;

import cn.hutool.json.JSONObject;

import com.dortavel.ipcbutlercommon.common.SaltedSHA256Util;
import com.dortavel.ipcbutlercommon.mqttservice.context.MqttServiceContext;
import com.dortavel.ipcbutlercommon.mqttservice.entity.MqttTransportParams;
import com.dortavel.ipcbutlercommon.service.IImportService;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockMultipartFile;

/**
 * One Spring context for all tests (fresh SQLite file), registered against the local mosquitto as
 * device F001 of tenant 7, customer 1, product 3.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.NONE)
public abstract class AgentTestBase {

    public static final String SECRET = "test-secret";
    /**
     * The topic prefix follows tenantId, customerId, productId and facilityCode from
     * importRegistration; changing one means changing the other.
     */
    public static final String DEVICE_PATH = "/7/1/3/F001/";

    @Resource
    protected IImportService importService;
    @Resource
    protected MqttServiceContext mqttServiceContext;

    protected Platform platform;

    @BeforeEach
    void connectPlatformAndAgent() throws Exception {
        platform = new Platform();
        // Checked before each test, so a test that drops the connection gets a fresh import at the
        // next test's start.
        if (mqttServiceContext.getMqttClient() == null || !mqttServiceContext.getMqttClient().isConnected()) {
            importRegistration();
        }
    }

    /**
     * Imports the registration as a user does; the agent connects and registers.
     */
    protected void importRegistration() throws Exception {
        // Carries exactly the fields importAuthorizationData requires. No token is set, so the
        // agent signs with a null token.
        String registration = new JSONObject().set("tenantId", 7).set("customerId", 1).set("productId", 3)
                .set("facilityCode", "F001").set("secretKey", SECRET)
                .set("mqttAddrHost", "127.0.0.1").set("mqttAddrPort", "1883").toString();
        importService.importAuthorizationData(new MockMultipartFile("file", registration.getBytes(StandardCharsets.UTF_8)));
        // subscriptions are made right after the connect
        TimeUnit.MILLISECONDS.sleep(500);
    }

    @AfterEach
    void closePlatform() throws Exception {
        platform.close();
    }

    /**
     * A platform message on system/down or service/down, signed as the platform signs it.
     */
    protected static JSONObject signedDown(String functionItem, String subFunctionItem, JSONObject data, boolean validSign) throws Exception {
        long createTime = System.currentTimeMillis();
        // The sign uses the productId, deviceId, secret and token carried in data, plus the fixed
        // salt and createTime. These are the same inputs sendRegister uses.
        String sign = SaltedSHA256Util.generateSign(MqttTransportParams.builder().productId(data.getStr("productId"))
                .deviceId(data.getStr("deviceId")).secret(data.getStr("secret")).salt("salt").token(data.getStr("token"))
                .timestamp(createTime).build());
        // When validSign is false, the prefix keeps the sign well formed but different from the
        // computed one.
        return new JSONObject().set("functionItem", functionItem).set("subFunctionItem", subFunctionItem)
                .set("createTime", createTime).set("sign", validSign ? sign : "forged" + sign).set("data", data);
    }
}
