/*
 * Thin wrapper over the app's default SharedPreferences, with one typed get and put pair per value
 * type plus removal. Every write goes through apply(), so it returns before the write is stored
 * and reports no result. Reads fall back to fixed defaults for an absent key: false, the empty
 * string, 0 or a new empty set.
 */
package com.braritia.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

public class SharedPreferencesManager {
    private SharedPreferences sharedPreferences;
    /**
     * Static, so each new instance replaces the context held for every instance.
     */
    private static Context context;

    public SharedPreferencesManager(Context context){
        SharedPreferencesManager.context = context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void putBoolean(String key, boolean value){
        sharedPreferences.edit().putBoolean(key,value).apply();
    }

    public boolean getBoolean(String key){
        return sharedPreferences.getBoolean(key, false);
    }

    public void putString(String key, String value){
        sharedPreferences.edit().putString(key, value).apply();
    }

    public String getString(String key){
        return sharedPreferences.getString(key,"");
    }

    public void putLong(String key, long value) {
        sharedPreferences.edit().putLong(key,value).apply();
    }

    /**
     * Returns a boxed int that is never null, because an absent key yields 0.
     */
    public Integer getInteger(String key) {
        return sharedPreferences.getInt(key, 0);
    }

    public void putInteger(String key, int value) {
        sharedPreferences.edit().putInt(key,value).apply();
    }

    public Set<String> getSet(String key) {
        return sharedPreferences.getStringSet(key, new HashSet<>());
    }

    public void putSet(String key, Set<String> value) {
        sharedPreferences.edit().putStringSet(key,value).apply();
    }

    public long getLong(String key) {
        return sharedPreferences.getLong(key, 0);
    }

    public void removeValue(String key) {
        sharedPreferences.edit().remove(key).apply();
    }
}
