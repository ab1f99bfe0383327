/*
 * JsonTools.getKvEntries builds these, and putToNode writes them back, casting value according to
 * dataType.
 */
package com.dortavel.ipcbutlercommon.mqttservice.entity.data;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 上报的一个键值：JSON 类型的值为 JSON 文本，写入消息时还原为对象或数组
 */
@Data
@AllArgsConstructor
public class KvEntry {
    private String key;
    private DataType dataType;
    private Object value;
}
