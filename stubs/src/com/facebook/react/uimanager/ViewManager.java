// Stand-in for React Native (not served here): creates one kind of native view and sets its properties
// through the setters marked @ReactProp.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.Method;
import java.util.Map;

public abstract class ViewManager<T extends View, C> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public Map<String, Integer> getCommandsMap() {
        return null;
    }

    public void receiveCommand(T root, int commandId, ReadableArray args) {
    }

    public T createView(ThemedReactContext reactContext, ReadableMap props) {
        T view = createViewInstance(reactContext);
        updateProperties(view, props);
        return view;
    }

    public void updateProperties(T view, ReadableMap props) {
        if (props == null) return;
        ReadableMapKeySetIterator keys = props.keySetIterator();
        while (keys.hasNextKey()) {
            String key = keys.nextKey();
            for (Method method : getClass().getMethods()) {
                ReactProp prop = method.getAnnotation(ReactProp.class);
                if (prop != null && prop.name().equals(key)) {
                    try {
                        method.invoke(this, view, propValue(method.getParameterTypes()[1], props, key));
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("Error while updating property '" + key + "'", e);
                    }
                }
            }
        }
    }

    private static Object propValue(Class<?> type, ReadableMap props, String key) {
        if (props.isNull(key)) return type == boolean.class ? Boolean.FALSE : null;
        if (type == boolean.class || type == Boolean.class) return props.getBoolean(key);
        if (type == int.class || type == Integer.class) return props.getInt(key);
        if (type == double.class || type == Double.class) return props.getDouble(key);
        if (type == float.class || type == Float.class) return (float) props.getDouble(key);
        if (type == String.class) return props.getString(key);
        if (type.isAssignableFrom(ReadableMap.class)) return props.getMap(key);
        return props.getArray(key);
    }
}
