/*
 * Checks reachability in two ways and returns booleans. isConnNetworkNormal opens a TCP socket to
 * host and port with a 5-second connect timeout. isValidFacility posts the tenant ID and a single
 * facility code as JSON to a gateway URL built from the registration info. It accepts the facility
 * only when the HTTP response is OK, the JSON "code" is 0 and "data" is a non-empty array.
 */
package com.dortavel.ipcbutlercommon.common;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.net.NetUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.dortavel.ipcbutlercommon.entity.FacilityRemoteDto;
import com.dortavel.ipcbutlercommon.vo.register.FacilityRegisterInfo;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>VerificationUtil 工具类</p>
 */
public class VerificationUtil {

  private final static Logger log = LoggerFactory.getLogger(VerificationUtil.class);

  /**
   * Returns false without connecting when host is empty or the port is out of range. Any connect
   * failure, such as a timeout after 5000 ms or an unresolvable host, is logged and also yields
   * false.
   */
  public static boolean isConnNetworkNormal(String host, int port) {
    if (StrUtil.isEmpty(host) || !NetUtil.isValidPort(port)) {
      return false;
    }
    try (Socket socket = new Socket()) {
      socket.connect(new InetSocketAddress(host, port), 5000);
      boolean result = socket.isConnected();
      if (result) {
        log.info("the host: {}, port: {} is connected.", host, port);
      } else {
        log.warn("the host: {}, port: {} is not connected.", host, port);
      }
      return result;
    } catch (Exception e) {
      log.error("check net status error.", e);
    }
    return false;
  }

  public static boolean isValidFacility(FacilityRegisterInfo registerInfo,
                                        String getFacilityInfoByCodes) {
    FacilityRemoteDto facilityRemoteDto = FacilityRemoteDto
        .builder()
        .tenantId(registerInfo.getTenantId())
        .facilityCodes(Arrays.asList(registerInfo.getFacilityCode()))
        .build();
    String jsonData = JSONUtil.toJsonStr(facilityRemoteDto);
    String url = registerInfo.getGatewayHost()
        + ":" + registerInfo.getGatewayPort() + getFacilityInfoByCodes;
    HttpResponse response = HttpRequest.post(url).body(jsonData)
        .contentType("application/json")
        .execute();
    if (response.isOk()) {
      String body = response.body();
      JSONObject jsonObject = JSONUtil.parseObj(body);
      // Objects.equals against 0 makes a missing "code" (null) fail the check instead of throwing
      // on unboxing.
      Integer code = (Integer) jsonObject.get("code");
      JSONArray data = jsonObject.getJSONArray("data");
      if (Objects.equals(code, 0) && CollUtil.isNotEmpty(data)) {
        return true;
      }
    }
    return false;
  }

  private VerificationUtil() {}
}
