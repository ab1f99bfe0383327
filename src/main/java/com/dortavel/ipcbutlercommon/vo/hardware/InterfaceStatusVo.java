/*
 * A view object reporting hardware interface status as three lists: serial ports with their line
 * settings, GPIO entries with input and output offsets, and network interfaces with their
 * addressing. Lombok generates accessors and builders for the outer class and each nested type,
 * and the Swagger annotations describe every field for the API documentation.
 */
package com.dortavel.ipcbutlercommon.vo.hardware;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Builder;
import lombok.Data;

import java.util.List;

/**
 * Instances are created through builder(); any list left unset stays null rather than empty.
 */
@Data
@Builder
@ApiModel("接口状态视图")
public class InterfaceStatusVo {

    @ApiModelProperty("串口状态集合")
    private List<SerialPort> serialPorts;

    @ApiModelProperty("GPIO状态集合")
    private List<Gpio> gpioList;

    @ApiModelProperty("网络状态集合")
    private List<Network> networkList;

    @Data
    @Builder
    public static class SerialPort{

        @ApiModelProperty("串口名称")
        private String name;

        @ApiModelProperty("串口是否开启")
        private Boolean isOpen;

        @ApiModelProperty("波特率")
        private Integer baudRate;

        /**
         * Kept as a Double so that fractional stop-bit settings such as 1.5 can be carried.
         */
        @ApiModelProperty("停止位")
        private Double stopBit;

        @ApiModelProperty("数据位")
        private Integer dataBit;

        @ApiModelProperty("校验位")
        private String checkBit;

    }

    @Data
    @Builder
    public static class Gpio{

        @ApiModelProperty("Gpio名称")
        private String name;

        @ApiModelProperty("输入偏移量")
        private Integer offsetIn;

        @ApiModelProperty("输出偏移量")
        private Integer offsetOut;
    }

    /**
     * Address, gateway and netmask are carried as plain strings, with no format checking in this
     * class.
     */
    @Data
    @Builder
    public static class Network{

        @ApiModelProperty("网络名称")
        private String name;

        @ApiModelProperty("IP")
        private String ip;

        @ApiModelProperty("网关")
        private String defaultGateway;

        @ApiModelProperty("子网掩码")
        private String netmask;
    }


}
