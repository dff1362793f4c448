/*
 * Plain holder that ties a Realm instance to a time value and a function name.
 */
package com.braritia.models;

import io.realm.Realm;

public class RealmInfo {
    public Realm realm;
    public Long timeOpened;
    public String functionName;
}
