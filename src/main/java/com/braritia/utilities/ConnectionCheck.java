/*
 * Reports whether the device has a usable network by asking the system ConnectivityManager for the
 * active network, through one eagerly created shared instance. getInstance must run first, because
 * it stores the application context that isConnected reads from a static field.
 */
package com.braritia.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionCheck {
    private static ConnectionCheck instance = new ConnectionCheck();
    static Context context;
    boolean connected = false;
    ConnectivityManager connectivityManager;
    NetworkInfo wifiInfo,mobileInfo;

    public static ConnectionCheck getInstance(Context ctx) {
       context = ctx.getApplicationContext();
        return instance;
    }

    /**
     * Each call also records its answer in connected. If the lookup throws, including when no
     * context was stored yet, the exception is printed and the last recorded answer is returned,
     * which is false at start.
     */
    public boolean isConnected() {
        try {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) {
                return connected = true;
            }else{
                return connected = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // falls back to the last known state
        return connected;
    }

    public boolean isOnline() {
        return true;
    }

}
