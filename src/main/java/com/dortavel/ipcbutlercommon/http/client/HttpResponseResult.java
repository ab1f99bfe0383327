/*
 * Holds what a response handler takes from an HTTP response: status code, body text, reason
 * phrase, headers and a download flag. HttpClient.execute returns it, default-constructed when the
 * request fails.
 */
package com.dortavel.ipcbutlercommon.http.client;

import java.util.Arrays;

import org.apache.hc.core5.http.Header;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class HttpResponseResult {

    /** 响应码 **/
    private int code;
    /** 数据 **/
    private String data;
    /** 错误原因 **/
    private String reasonPhrase;
    /** 响应头集合 **/
    private Header[] headers;
    /** 下载成功标识 **/
    private boolean downloadSuccess;

}
