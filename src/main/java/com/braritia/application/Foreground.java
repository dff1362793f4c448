/*
 * Singleton lifecycle listener that tracks whether an activity is resumed and reports changes in
 * that visibility to one callback. A resume sets state to true and a pause sets it to false; each
 * then posts a check 350 ms later. The check sends a Message carrying the current Boolean only
 * when state differs from lastState, and then records state as lastState. A pause quickly followed
 * by another resume therefore reports nothing.
 */
package com.braritia.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.braritia.interfaces.LogInterface;
import com.braritia.utilities.Constants;

/**
 * A class that ease the tracking of the application visibility.
 */
class Foreground implements Application.ActivityLifecycleCallbacks {

    private static Foreground instance;
    /**
     * state is the visibility right now; lastState is the value seen by the most recent delayed
     * check.
     */
    private Boolean state = false, lastState = false;
    private Handler.Callback callback = null;

    private Foreground() {

    }

    public boolean isActive() {
        return state;
    }

    /**
     * Only the first call creates and registers the instance; later calls do nothing.
     */
    public static void init(Application application) {

        if (instance == null) {
            instance = new Foreground();
            application.registerActivityLifecycleCallbacks(instance);
        }
    }

    /**
     * This returns null until init has been called.
     */
    public static Foreground get() {

        return instance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

        state = true;

        // Example: lastState is true, a pause sets false, and the next activity resumes within 350
        // ms and sets true. Both checks then see true equal to true, so no message is sent.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // notify only when the visibility changed since the last check
                if( callback != null && (state != lastState) ) {

                    // m.obj holds the Boolean state: true means the app became visible, false
                    // means it went to the background.
                    Message m = new Message();
                    m.obj = state;

                    callback.handleMessage(m);
                }

                lastState = state;
            }
        }, 350);

    }

    @Override
    public void onActivityPaused(Activity activity) {

        state = false;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // notify only when the visibility changed since the last check
                if( callback != null && (state != lastState) ) {

                    Message m = new Message();
                    m.obj = state;

                    callback.handleMessage(m);
                }

                lastState = state;
            }
        }, 350);

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

        // A log entry is written only when Constants.SHOW_LOGS is on.
        if (Constants.SHOW_LOGS)  LogInterface.INSTANCE.writeLog( "### onActivityDestroyed" + activity.getClass().getSimpleName() );

    }

    /**
     * A null callback turns notifications off; lastState is still updated at every check.
     */
    public void setCallback(Handler.Callback callback) {
        this.callback = callback;
    }


}
