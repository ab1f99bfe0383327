/*
 * Holds an attribute request together with the callback that receives its AttributeResponse.
 */
package com.dortavel.ipcbutlercommon.mqttservice.entity.data;

import java.util.function.Consumer;

import lombok.Data;

@Data
public class AttributeRequestListener {
    private final AttributeRequest request;
    private final Consumer<AttributeResponse> listener;
}
