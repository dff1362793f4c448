package com.braritia;

import androidx.work.testing.WorkManagerTestInitHelper;

import java.lang.reflect.Field;

/**
 * The device's part, which Robolectric leaves out (it uses "Test" + the manifest's application
 * class when the test class path has it). A device gives the app its native library folder, which
 * SoLoader.init needs; it runs the manifest's androidx.startup provider, which initialises
 * WorkManager, before Application.onCreate; and each start is a new process, with no singleton
 * left from an earlier one. MainApplication's own onCreate then runs whole.
 */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getFilesDir().getPath();
        WorkManagerTestInitHelper.initializeTestWorkManager(this);
        try {
            Field foreground = Class.forName("com.braritia.application.Foreground").getDeclaredField("instance");
            foreground.setAccessible(true);
            foreground.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
