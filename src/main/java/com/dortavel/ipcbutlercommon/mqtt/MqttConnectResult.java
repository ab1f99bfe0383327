/*
 * Immutable: a success comes with returnCode 0, and a failure whose cause has no MQTT reason code
 * carries -1.
 */
package com.dortavel.ipcbutlercommon.mqtt;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * Outcome of a connect: success, or the reason code the broker (or the transport) gave.
 */
@Getter
@ToString
@AllArgsConstructor
public class MqttConnectResult {

    private final boolean success;

    private final int returnCode;
}
