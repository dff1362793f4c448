/*
 * Application subclass that keeps a static reference to itself, owns the React Native host and
 * sets up shared helpers at startup. The host gives React Native the autolinked packages plus
 * SharedStoragePackager, loads the JavaScript entry module "index", and takes its
 * developer-support, new-architecture and Hermes flags from BuildConfig. onCreate publishes the
 * instance, creates and initializes CommonUtils, turns TurboModules off, then initializes
 * SoLoader.
 */
package com.braritia;

import android.app.Application;
import android.content.Context;

import com.braritia.application.CommonUtils;
import com.braritia.utilities.SharedStoragePackager;
import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.config.ReactFeatureFlags;
import com.facebook.react.defaults.DefaultReactNativeHost;
import com.facebook.soloader.SoLoader;

import java.util.List;

public class MainApplication extends Application implements ReactApplication {

  private static MainApplication instance;
  private CommonUtils commonUtils;

  /**
   * The host is built when the object is constructed, which is before onCreate runs.
   */
  private final ReactNativeHost mReactNativeHost =
      new DefaultReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
          return BuildConfig.DEBUG;
        }

        @Override
        protected List<ReactPackage> getPackages() {
          @SuppressWarnings("UnnecessaryLocalVariable")
          List<ReactPackage> packages = new PackageList(this).getPackages();
          // The app's own package is added to the list that PackageList returns, so it is
          // registered next to the autolinked ones.
          packages.add(new SharedStoragePackager());
          return packages;
        }

        @Override
        protected String getJSMainModuleName() {
          return "index";
        }

        @Override
        protected boolean isNewArchEnabled() {
          return BuildConfig.IS_NEW_ARCHITECTURE_ENABLED;
        }

        @Override
        protected Boolean isHermesEnabled() {
          return BuildConfig.IS_HERMES_ENABLED;
        }
      };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  public static synchronized MainApplication getInstance() {
    return instance;
  }

  public CommonUtils getCommonUtils() {
    return commonUtils;
  }

  /**
   * This dereferences instance, so it throws NullPointerException if called before onCreate has
   * set it.
   */
  public static Context getContext() {
    return instance.getApplicationContext();
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // From this line on, getInstance and getContext return this object; before it they see null.
    instance = this;

    commonUtils = new CommonUtils();
    commonUtils.init();

    // This is set before SoLoader.init and before the host starts React Native, so modules go
    // through the non-TurboModule path.
    ReactFeatureFlags.useTurboModules = false;

    SoLoader.init(this, /* native exopackage */ false);
  }
}
