/*
 * Starts the app under Robolectric and checks its start-up as a whole: the app and CommonUtils
 * singletons, an open Realm, the WS_COMPRESSION preference set, SoLoader initialised, and a React
 * host whose packages run from MainReactPackage to SharedStoragePackager.
 */
package com.braritia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.braritia.application.CommonUtils;
import com.braritia.utilities.SharedPreferencesManager;
import com.braritia.utilities.SharedStoragePackager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void startsWholeWithSharedStorageInTheReactHost() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

        assertSame(app, MainApplication.getInstance());
        CommonUtils commonUtils = app.getCommonUtils();
        assertSame(commonUtils, CommonUtils.getInstance());
        assertFalse(commonUtils.getRealmInterface().getRealm().isClosed());
        assertTrue(new SharedPreferencesManager(app).getBoolean("WS_COMPRESSION"));
        assertTrue(SoLoader.isInitialized());

        // getPackages is looked up with getDeclaredMethod and made accessible before the call,
        // because it is not public on ReactNativeHost.
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<ReactPackage> packages = (List<ReactPackage>) getPackages.invoke(app.getReactNativeHost());
        assertTrue(packages.get(0) instanceof MainReactPackage);
        // Only the ends of the list are checked: MainReactPackage from PackageList comes first,
        // and SharedStoragePackager is appended last, whatever lies between.
        ReactPackage last = packages.get(packages.size() - 1);
        assertTrue(last instanceof SharedStoragePackager);
        // A bare ReactApplicationContext over the app is enough to build the module and read the
        // name React Native exposes it under.
        List<NativeModule> modules = last.createNativeModules(new ReactApplicationContext(app));
        assertEquals("SharedStorage", modules.get(0).getName());
    }
}
