/*
 * Realm model for one chart sample, pairing a time with a price; it has no primary key, so several
 * rows may share the same time.
 */
package com.braritia.models;

import io.realm.RealmObject;

public class GraphPoint extends RealmObject {
    public GraphPoint(){

    }

    private Long time;
    private Double price;

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }
}
