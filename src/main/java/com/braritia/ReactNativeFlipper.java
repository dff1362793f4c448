package com.braritia;

import android.content.Context;

import com.facebook.react.ReactInstanceManager;

/**
 * Flipper hook for this build; does nothing.
 */
public class ReactNativeFlipper {
  /**
   * Both arguments are ignored; calling this has no effect.
   */
  public static void initializeFlipper(Context context, ReactInstanceManager reactInstanceManager) {
  }
}
