/*
 * Callback interface receiving an entity id and its updated key-value attributes.
 */
package com.dortavel.ipcbutlercommon.mqttservice.entity.data;

import java.util.List;

public interface AttributesUpdateListener {
    void onAttributesUpdated(String entityId, List<KvEntry> attributes);
}
