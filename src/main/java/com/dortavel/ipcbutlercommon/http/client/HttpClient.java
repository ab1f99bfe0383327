/*
 * Sends HTTP requests through one pooled Apache HttpClient that the whole process shares. The
 * client is built once when the class loads, using the timeout and pool settings below. Every
 * execute call reuses it, and the caller supplies both the request and a handler that turns the
 * response into an HttpResponseResult.
 */
package com.dortavel.ipcbutlercommon.http.client;

import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.core5.http.io.HttpClientResponseHandler;
import org.apache.hc.core5.http.message.BasicClassicHttpRequest;
import org.apache.hc.core5.util.TimeValue;
import org.apache.hc.core5.util.Timeout;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpClient {

    private static final Logger log = LoggerFactory.getLogger(HttpClient.class);

    // 以下为Http Client连接池配置
    /** 获取连接请求的超时时间（秒） **/
    private static final long REQUEST_TIMEOUT = 30L;
    /** 读取返回数据的超时时间（秒） **/
    private static final long RESPONSE_TIMEOUT = 120L;
    /** 定期清理空闲连接（秒） **/
    private static final long EVICT_IDLE_TIME = 5L;

    /**
     * Built during static initialization, so all callers share one pool of at most 100
     * connections, 50 per route. A caller waits up to 30 s to lease a connection and up to 120 s
     * for a response.
     */
    private static CloseableHttpClient httpClient = initHttpClient();

    /**
     * 初始化HttpClient，默认设置连接池
     *
     * @return CloseableHttpClient
     */
    private static CloseableHttpClient initHttpClient() {
        return HttpClients.custom()
                .setDefaultRequestConfig(RequestConfig.custom()
                        .setConnectionRequestTimeout(Timeout.ofSeconds(REQUEST_TIMEOUT))
                        .setResponseTimeout(Timeout.ofSeconds(RESPONSE_TIMEOUT))
                        .build())
                .setConnectionManager(PoolingHttpClientConnectionManagerBuilder.create()
                        .setMaxConnTotal(100)
                        .setMaxConnPerRoute(50)
                        .build())
                .evictExpiredConnections()
                .evictIdleConnections(TimeValue.ofSeconds(EVICT_IDLE_TIME))
                .build();
    }

    public static HttpResponseResult execute(BasicClassicHttpRequest request,
                                             HttpClientResponseHandler<HttpResponseResult> responseHandler) {
        HttpResponseResult response = new HttpResponseResult();
        try {
            // With the handler form, the pooled connection is released after the handler returns,
            // so the handler reads what it needs from the response inside its own call.
            response = httpClient.execute(request, responseHandler);
        } catch (Exception e) {
            log.error("HttpClient execute error", e);
        }
        return response;
    }

}
