/*
 * Lets React Native load RNAdobeAnalyticsModule: as a ReactPackage it returns that one native
 * module for the given context and no view managers.
 */
package be.valdaro.adobe.analytics;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RNAdobeAnalyticsPackage implements ReactPackage {

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<NativeModule> createNativeModules(
            ReactApplicationContext reactContext) {
        // A new module is built on each call, bound to the context passed in.
        return Arrays.<NativeModule>asList(new RNAdobeAnalyticsModule(reactContext));
    }

}
