/*
 * Holds one device's registration record as a serializable value object with no logic of its own.
 * It carries the owning tenant, customer and product as id-and-name pairs, plus the device's code,
 * secret key and MAC address. It also holds the gateway and MQTT endpoints, with ports kept as
 * strings, the registration status code, message and expiry time, and the connection token with
 * the time it was last updated.
 */
package com.dortavel.ipcbutlercommon.vo.register;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;
import lombok.ToString;

import java.io.Serializable;
import java.util.Date;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over every field. Jackson reads
 * and writes both Date fields as yyyy-MM-dd HH:mm:ss in GMT+8, so an instant at midnight UTC
 * appears as 08:00:00 on the same day.
 */
@Data
@ToString
@ApiModel("设备注册信息")
public class FacilityRegisterInfo implements Serializable {

    /**
     * 主键
     */
    @ApiModelProperty("ID")
    private  Integer id;

    /**
     * 所属租户
     */
    @ApiModelProperty("所属租户")
    private  Long tenantId;

    /**
     * 所属租户名称
     */
    @ApiModelProperty("所属租户名称")
    private String tenantName;


    /**
     * 所属客户
     */
    @ApiModelProperty("所属客户")
    private  Long customerId;

    /**
     * 所属客户名称
     */
    @ApiModelProperty("所属客户名称")
    private String customerName;


    /**
     * 所属产品
     */
    @ApiModelProperty("所属产品")
    private Long productId;

    /**
     * 所属产品名称
     */
    @ApiModelProperty("所属产品名称")
    private String productName;

    /**
     * A textual code for the owning product, held alongside the numeric productId and the
     * productName.
     */
    @ApiModelProperty("所属产品编码")
    private String productCode;



    /**
     * 设备编码
     */
    @ApiModelProperty("设备编码")
    private String facilityCode;

    /**
     * 设备secretkey
     */
    @ApiModelProperty("设备secretkey")
    private String secretKey;

    /**
     * 设备Mac地址
     */
    @ApiModelProperty("设备Mac地址")
    private String macAddress;


    /**
     * 网关地址
     */
    @ApiModelProperty("网关地址")
    private String gatewayHost;



    /**
     * 网关地址
     */
    @ApiModelProperty("网关地址")
    private String gatewayPort;


    /**
     * mqtt地址host
     */
    @ApiModelProperty("mqtt地址host")
    private String mqttAddrHost;


    /**
     * mqtt地址port
     */
    @ApiModelProperty("mqtt地址port")
    private String mqttAddrPort;

    /**
     * 注册状态码
     */
    @ApiModelProperty("注册状态码")
    private Integer registerCode;

    /**
     * 注册结果消息
     */
    @ApiModelProperty("注册结果消息")
    private String registerMsg;


    /**
     * 注册到期时间
     */
    @ApiModelProperty("注册到期时间")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date registerExpirationTime;


    /**
     * 连接token
     */
    @ApiModelProperty("连接token")
    private String token;

    /**
     * token更新时间
     */
    @ApiModelProperty("token更新时间")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date tokenUpdateTime;





}
