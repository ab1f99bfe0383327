/*
 * Bundles a success and a failure callback; Lombok generates accessors, equality, toString and an
 * all-arguments constructor.
 */
package com.dortavel.ipcbutlercommon.mqttservice.entity;

import java.util.function.Consumer;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 包裹下回调函数
 *
 */
@Data
@EqualsAndHashCode
@ToString
@AllArgsConstructor
public class MqttCallbackWrapper {
    /**
     * Void has no instances, so this callback can only ever receive null.
     */
    private Consumer<Void> successCallback;
    private Consumer<Throwable> failureCallback;
}
