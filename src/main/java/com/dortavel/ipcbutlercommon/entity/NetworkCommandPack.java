/*
 * Lombok-generated data holder for one network adapter, with a builder, accessors, equals,
 * hashCode and toString. It carries the adapter's hardware description together with its IP
 * configuration and link state, mostly as plain text.
 */
package com.dortavel.ipcbutlercommon.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * The explicit all-args constructor is what the builder calls, since declaring the no-args
 * constructor stops the builder from generating one itself.
 */
@Builder
@ToString
@Data
@NoArgsConstructor
@AllArgsConstructor
public class NetworkCommandPack {
    /**
     * 名称
     */
    private String description;
    /**
     * 型号
     */
    private String product;
    /**
     * 厂商
     */
    private String vendor;
    /**
     * 物理位置
     */
    private String physicalId;
    /**
     * 总线
     */
    private String busInfo;
    /**
     * 接口名称
     */
    private String logicalName;
    /**
     * 版本
     */
    private String version;
    /**
     * Mac地址
     */
    private String serial;
    /**
     * 当前速度
     */
    private String size;
    /**
     * 最大支持速度
     */
    private String capacity;

    private String width;

    private String clock;

    private String capabilities;

    private String configuration;

    private String resources;

    /**
     * This is the only numeric field and it is boxed, so it stays null when unset and unboxing it
     * then throws a NullPointerException.
     */
    private Integer networkSpeed;

    private String networkDhcpEnabled;

    private String networkIpv4Address;

    private String networkSubnetMask;

    private String networkGateway;

    private String networkLinkStatus;
}
