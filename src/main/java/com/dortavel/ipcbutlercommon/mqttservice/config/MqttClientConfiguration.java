/*
 * Registers a Netty NIO event loop group as a Spring bean, sized by NIO_EVENT_LOOP_GROUP_THREADS
 * so it runs on a single thread.
 */
package com.dortavel.ipcbutlercommon.mqttservice.config;

import io.netty.channel.nio.NioEventLoopGroup;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MqttClientConfiguration {

    public static final int NIO_EVENT_LOOP_GROUP_THREADS = 1;

    @Bean
    public NioEventLoopGroup getNioEventLoopGroupBean() {
        return new NioEventLoopGroup(NIO_EVENT_LOOP_GROUP_THREADS);
    }

}
