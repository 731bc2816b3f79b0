// Stand-in for React Native (not served here): creates the views JavaScript asks for, by view manager
// name and tag, in the current activity's content, hands their commands to their managers, and runs UI
// blocks against them.
package com.facebook.react.uimanager;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UIManagerModule implements NativeModule {
    private final ReactApplicationContext reactContext;
    private final List<ViewManager> viewManagers;
    private final Map<Integer, View> views = new HashMap<>();
    private final Map<Integer, ViewManager> managers = new HashMap<>();

    public UIManagerModule(ReactApplicationContext reactContext, List<ViewManager> viewManagers) {
        this.reactContext = reactContext;
        this.viewManagers = viewManagers;
    }

    @Override
    public String getName() {
        return "UIManager";
    }

    @ReactMethod
    @SuppressWarnings("unchecked")
    public void createView(int tag, String className, int rootViewTag, ReadableMap props) {
        Activity activity = reactContext.getCurrentActivity();
        ThemedReactContext themed = new ThemedReactContext(reactContext, activity != null ? activity : reactContext);
        View view = manager(className).createView(themed, props);
        views.put(tag, view);
        managers.put(tag, manager(className));
        if (activity != null) {
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        }
    }

    @ReactMethod
    @SuppressWarnings("unchecked")
    public void updateView(int tag, String className, ReadableMap props) {
        manager(className).updateProperties(views.get(tag), props);
    }

    @ReactMethod
    @SuppressWarnings("unchecked")
    public void dispatchViewManagerCommand(int tag, int commandId, ReadableArray args) {
        managers.get(tag).receiveCommand(views.get(tag), commandId, args);
    }

    public void addUIBlock(UIBlock block) {
        UiThreadUtil.runOnUiThread(() -> block.execute(views::get));
    }

    private ViewManager manager(String className) {
        for (ViewManager manager : viewManagers) {
            if (manager.getName().equals(className)) return manager;
        }
        throw new IllegalArgumentException("No view manager named " + className);
    }
}
