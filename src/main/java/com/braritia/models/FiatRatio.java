/*
 * Realm model for a conversion ratio of one symbol; the symbol is the primary key, so each symbol
 * has at most one row, and only the ratio has a setter.
 */
package com.braritia.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class FiatRatio extends RealmObject {
    public FiatRatio(){

    }

    @PrimaryKey
    private String symbol;
    private Double ratio;

    public String getSymbol() {
        return symbol;
    }

    public Double getRatio() {
        return ratio;
    }

    public void setRatio(Double ratio){
        this.ratio = ratio;
    }

}
