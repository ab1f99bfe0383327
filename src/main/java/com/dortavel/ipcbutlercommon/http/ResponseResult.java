package com.dortavel.ipcbutlercommon.http;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * HttpService 对外返回的请求结果
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ResponseResult {

    /** 请求成功标识（200/206） **/
    private boolean isSuccess;
    /** 响应头，重名取最后一个 **/
    private Map<String, String> headers;
    /** 响应数据 **/
    private String result;
    /** 下载成功标识 **/
    private boolean downloadSuccess;
}
