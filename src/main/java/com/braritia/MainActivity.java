package com.braritia;

import com.facebook.react.ReactActivity;

/**
 * The React Native screen of the app; widget logos open it.
 */
public class MainActivity extends ReactActivity {

    @Override
    protected String getMainComponentName() {
        return "braritia";
    }
}
