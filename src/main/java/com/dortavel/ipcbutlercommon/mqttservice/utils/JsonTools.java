/*
 * Converts between Jackson trees and KvEntry lists. Nested objects and arrays travel inside a
 * KvEntry as JSON text and are parsed back into real nodes when written. One shared ObjectMapper
 * serves every call, and Jackson's checked errors are rethrown as IllegalArgumentException so
 * callers need no throws clause.
 */
package com.dortavel.ipcbutlercommon.mqttservice.utils;

import com.dortavel.ipcbutlercommon.mqttservice.entity.data.DataType;
import com.dortavel.ipcbutlercommon.mqttservice.entity.data.KvEntry;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

/**
 * mqtt 消息的 JSON 工具：对象与数组作为 JSON 保留
 */
public class JsonTools {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static ObjectNode newNode() {
        return MAPPER.createObjectNode();
    }

    public static JsonNode fromString(String json) {
        try {
            // Malformed text surfaces as IllegalArgumentException wrapping Jackson's error.
            return MAPPER.readTree(json);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static byte[] toBytes(JsonNode node) {
        try {
            return MAPPER.writeValueAsBytes(node);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static byte[] toNodeBytes(JsonNode node) {
        return toBytes(node);
    }

    public static void putToNode(ObjectNode node, KvEntry kv) {
        Object value = kv.getValue();
        // A null value becomes JSON null whatever its dataType says.
        if (value == null) {
            node.putNull(kv.getKey());
            return;
        }
        switch (kv.getDataType()) {
            // The casts need the exact boxed class: an Integer in a LONG entry throws
            // ClassCastException.
            case BOOLEAN -> node.put(kv.getKey(), (Boolean) value);
            case LONG -> node.put(kv.getKey(), (Long) value);
            case DOUBLE -> node.put(kv.getKey(), (Double) value);
            // Parsing restores nesting, so the text [1,2] is written as an array, not as a string.
            case JSON -> node.set(kv.getKey(), fromString(value.toString()));
            // STRING and every other type are written as value.toString().
            default -> node.put(kv.getKey(), value.toString());
        }
    }

    /**
     * 对象的每个字段转为一个键值
     */
    public static List<KvEntry> getKvEntries(JsonNode data) {
        List<KvEntry> entries = new ArrayList<>();
        // Only the top-level fields of an object are read; an array or scalar has no fields and
        // gives an empty list.
        data.fields().forEachRemaining(field -> {
            JsonNode value = field.getValue();
            String key = field.getKey();
            if (value.isBoolean()) {
                entries.add(new KvEntry(key, DataType.BOOLEAN, value.asBoolean()));
            } else if (value.isIntegralNumber()) {
                entries.add(new KvEntry(key, DataType.LONG, value.asLong()));
            } else if (value.isNumber()) {
                entries.add(new KvEntry(key, DataType.DOUBLE, value.asDouble()));
            } else if (value.isContainerNode()) {
                entries.add(new KvEntry(key, DataType.JSON, value.toString()));
            } else {
                // Text and any other node kinds become STRING, and JSON null becomes a null value,
                // which putToNode writes back as null.
                entries.add(new KvEntry(key, DataType.STRING, value.isNull() ? null : value.asText()));
            }
        });
        return entries;
    }

    private JsonTools() {}
}
