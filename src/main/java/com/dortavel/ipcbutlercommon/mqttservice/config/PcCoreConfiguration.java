/*
 * Binds the properties under the "core" prefix into two nested settings objects: core.persistence
 * and core.connection. Lombok generates the accessors; MqttServiceContext reads
 * persistence.bufferSize from here.
 */
package com.dortavel.ipcbutlercommon.mqttservice.config;

import com.dortavel.ipcbutlercommon.mqttservice.entity.PcConnectionConfiguration;
import com.dortavel.ipcbutlercommon.mqttservice.entity.PcPersistenceConfiguration;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 *  核心配置项
 */
@Configuration
@ConfigurationProperties(prefix = "core")
@Data
public class PcCoreConfiguration {

    private PcPersistenceConfiguration persistence;
    private PcConnectionConfiguration connection;

}
