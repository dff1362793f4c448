/*
 * Realm model that keeps a chart's data as a raw JSON array string together with a timestamp; the
 * name is the primary key, so each name maps to at most one stored row.
 */
package com.braritia.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class JsonArrayGraph extends RealmObject {
    public JsonArrayGraph(){

    }

    private String jsonArrayData;
    @PrimaryKey
    private String name;
    private Long timestamp;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getJsonArrayData() {
        return jsonArrayData;
    }

    public void setJsonArrayData(String jsonArrayData) {
        this.jsonArrayData = jsonArrayData;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
