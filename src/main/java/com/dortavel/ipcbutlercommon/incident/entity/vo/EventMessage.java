/*
 * Carries an event as a request id, a method name and a params map, with EventMessageDetail
 * supplying the incident details as a map. The detail's typed fields are set through its builder
 * or setters but reach the map only when init() copies them in. init() must therefore run after
 * the fields are set and before the detail is read as a map.
 */
package com.dortavel.ipcbutlercommon.incident.entity.vo;

import cn.hutool.core.util.ObjectUtil;

import com.dortavel.ipcbutlercommon.entity.enums.IncidentLevelEnum;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.util.HashMap;
import java.util.Map;

@Data
@Builder
@ToString
public class EventMessage {
    private int requestId;
    private String methodName;
    private Map<String, Object> params;

    @Getter
    @Setter
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class EventMessageDetail extends HashMap<String, Object> {
        private String reportIncidentId;
        private String reportIncidentName;
        private IncidentLevelEnum reportIncidentLevel;
        private String reportIncidentType;
        private String reportIncidentSubType;
        private Long collectionTime;
        private String outlierDesc;
        private String reportIncidentClass;
        private String actionType;
        private String result;
        private String strategyCode;

        public EventMessageDetail init() {
            super.put("reportIncidentId", this.reportIncidentId);
            super.put("reportIncidentName", this.reportIncidentName);
            super.put("reportIncidentLevel", this.reportIncidentLevel);
            super.put("reportIncidentType", this.reportIncidentType);
            super.put("reportIncidentSubType", this.reportIncidentSubType);
            // A missing collection time is filled with the current epoch milliseconds at the
            // moment init() runs. This happens in the map only, so the field itself stays null.
            super.put("collectionTime", ObjectUtil.defaultIfNull(this.collectionTime, System.currentTimeMillis()));
            super.put("outlierDesc", this.outlierDesc);
            super.put("reportIncidentClass", this.reportIncidentClass);
            super.put("actionType", this.actionType);
            super.put("result", this.result);
            super.put("strategyCode", this.strategyCode);

            return this;
        }

        /**
         * Entries added here under one of the standard keys are overwritten if init() is called
         * afterwards.
         */
        public EventMessageDetail addMessageDetail(String key, Object value) {
            super.put(key, value);
            return this;
        }

        public EventMessageDetail addMessageDetails(Map<String, Object> details) {
            super.putAll(details);
            return this;
        }
    }
}
