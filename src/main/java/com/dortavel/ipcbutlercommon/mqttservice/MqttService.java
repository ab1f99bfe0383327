package com.dortavel.ipcbutlercommon.mqttservice;

import com.dortavel.ipcbutlercommon.mqttservice.entity.MqttDeliveryFuture;
import com.dortavel.ipcbutlercommon.mqttservice.entity.RpcCommandResponse;
import com.dortavel.ipcbutlercommon.mqttservice.entity.data.KvEntry;
import com.dortavel.ipcbutlercommon.vo.register.FacilityRegisterInfo;

import java.util.List;

/**
 * Device-side reporting to the platform, plus handlers for commands the platform sends down. The
 * attribute, event, register and remote-update reports return an MqttDeliveryFuture that tracks
 * delivery. The RPC responses, the three incoming-message handlers and uploadDeviceAttributes
 * return nothing, so a caller gets no delivery result from them.
 */
public interface MqttService {

    /**
     * 设备自定义属性更新到平台
     *
     * @param attributes 属性集合
     */
    MqttDeliveryFuture onDeviceAttributesUpdate(List<KvEntry> attributes);

    /**
     * 设备自定义事件上报
     * @param events 事件集合
     */
    MqttDeliveryFuture onDeviceEventUpdate(List<KvEntry> events);

    /**
     * 设备注册状态上报
     *
     * @param statusAttrs 状态指标参数
     * @param registerInfo 注册信息
     */
    MqttDeliveryFuture onDeviceRegisterUpdate(List<KvEntry> statusAttrs, FacilityRegisterInfo registerInfo);

    /**
     * 接收到平台端下发的RPC控制指令，终端返回本地处理指令返回结果消息给到平台端
     * @param commandResponse 指令控制结果
     */
    void onDeviceRpcResponse(RpcCommandResponse commandResponse);

    /**
     * 云端控制指令处理，设备端固定指令返回通用消息
     * @param success    是否成功
     * @param requestId  请求id
     * @param bizRequestId  业务请求id
     * @param method 方法
     */
    void onDeviceRpcCommonResponse(boolean success, int requestId, String bizRequestId, String method);

    /**
     * 平台端以默认协议模式下发的指令
     *
     * @param topic 消息的topic
     * @param body  具体指令消息
     */
    void onDefaultMessage(String topic, String body);

    /**
     * 平台端以系统模式下发的指令
     *
     * @param topic 消息的topic
     * @param body  具体指令消息
     */
    void onSystemMessage(String topic, String body);

    /**
     * 平台端以服务模式下发的指令
     *
     * @param topic 消息的topic
     * @param body  具体指令消息
     */
    void onServiceMessage(String topic, String body);

    /**
     * 设备，网关，底盘，作业属性全量数据上报
     * @param attributes 属性集合
     */
    void uploadDeviceAttributes(List<KvEntry> attributes, FacilityRegisterInfo registerInfo);

    /**
     * 云端控制本地处理后状态更内容上报
     *
     * @param events 事件集合
     * @param registerInfo 注册信息
     */
    MqttDeliveryFuture onDeviceRemoteUpdate(List<KvEntry> events, FacilityRegisterInfo registerInfo);
}
