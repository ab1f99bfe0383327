/*
 * Carries the broker address, credentials and session options that PahoMqttClient reads when it
 * builds its client, connection options and will message, and when it sets QoS for publish and
 * subscribe. The initial values of the fields apply when the object is created with the
 * no-argument constructor.
 */
package com.dortavel.ipcbutlercommon.pahomqtt;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PahoMqttClientConfig {

    /** 代理地址 **/
    private String broker;
    /** 端口 **/
    private String port;
    /** 客户端Id **/
    private String clientId;
    /** 用户名 **/
    private String username;
    /** 密码 **/
    private String password;
    /** 超时时间 **/
    private int connectTimeout = 30;
    /** 会话保持时间 **/
    private int keepAliveInterval = 60;
    /** 清除会话（True：重新连接会话不被保留）**/
    private boolean cleanSession = false;
    /** 是否重连接 **/
    private boolean reconnect = false;
    /** 下一次重连接间隔时间 **/
    private int reconnectDelay = 30;
    /** 订阅质量 **/
    private int subQos = 1;
    /** 发布质量 **/
    private int pubQos = 1;
    /** 遗嘱消息Topic **/
    private String willTopic = "";
    /** 遗嘱消息 **/
    private String willMessage = "";

}
