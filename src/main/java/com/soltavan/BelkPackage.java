package com.soltavan;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.galvatec.ValdelioModule;
import com.garravel.MelrifenModule;
import com.jalnera.AttentiveModule;
import com.garrelin.BelkAfterpayPriceBreakdownManager;
import com.garrelin.BelkAfterpayWidgetManager;
import com.garrelin.GarreLinModule;
import com.dordevel.FluentAdFlowWidgetModule;
import com.dordevel.FluentAdFlowWidgetViewManager;
import com.syrorel.SypiModule;
import com.zenvodor.ZenvoDorModule;

import java.util.Arrays;
import java.util.List;

/**
 * The app's native modules and view managers, as React Native gets them.
 */
public class BelkPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.asList(
                new GeofencingModule(reactContext),
                new ProfilingModule(reactContext),
                new EvreRenModule(reactContext),
                new GarreLinModule(reactContext),
                new ValdelioModule(reactContext),
                new MelrifenModule(reactContext),
                new AttentiveModule(reactContext),
                new FluentAdFlowWidgetModule(reactContext),
                new ZenvoDorModule(reactContext),
                new SypiModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.asList(
                new BelkAfterpayWidgetManager(reactContext),
                new BelkAfterpayPriceBreakdownManager(reactContext),
                new FluentAdFlowWidgetViewManager());
    }
}
