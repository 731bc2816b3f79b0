package com.soltavan.android.belk.test;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.obrito.plugin.SynchronyPlugIn;
import com.obrito.plugin.SynchronyPlugInActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Plays the host app's part for the card plug-in's host calls (SynchronyPlugIn), which no React Native
 * module makes: a step "SynchronyPlugIn.method [json arguments]" makes that call with the app's activity
 * where it takes a context, and a callback where it takes one, which prints what it is told. An object
 * argument is made with its setters ({"lastName":"Doe"}); an intent is the host's for the plug-in's
 * activity, with the object's extras (null: the one the top activity was started with). A returned
 * intent is started, as the host starts it.
 */
public final class PlugInHost {
    /** The callbacks handed in, held as the host holds them (the plug-in keeps some only weakly). */
    private static final List<Object> CALLBACKS = new ArrayList<>();

    public static String call(RunningApp app, String method, String jsonArgs) throws Exception {
        JSONArray args = new JSONArray(jsonArgs);
        for (Method target : SynchronyPlugIn.class.getMethods()) {
            if (!target.getName().equals(method)) continue;
            Class<?>[] types = target.getParameterTypes();
            Object[] values = new Object[types.length];
            int j = 0;
            try {
                for (int i = 0; i < types.length; i++) {
                    if (Context.class.isAssignableFrom(types[i])) values[i] = app.top();
                    else if (types[i].isInterface()) values[i] = callback(types[i]);
                    else values[i] = fromJson(app, types[i], args.isNull(j++) ? null : args.get(j - 1));
                }
            } catch (ReflectiveOperationException | RuntimeException | org.json.JSONException e) {
                continue; // another overload takes these arguments
            }
            if (j != args.length()) continue;
            Object returned = target.invoke(SynchronyPlugIn.getInstance(), values);
            if (returned instanceof Intent) app.top().startActivity((Intent) returned);
            app.idle();
            return target.getReturnType() == void.class ? "done" : "returned: " + describe(returned);
        }
        throw new IllegalArgumentException("No SynchronyPlugIn." + method + " taking " + args.length() + " arguments");
    }

    private static Object fromJson(RunningApp app, Class<?> type, Object json) throws Exception {
        if (json == null) return type == boolean.class ? false : type == int.class ? 0 : type == Intent.class ? app.top().getIntent() : null;
        if (type == int.class || type == Integer.class) return ((Number) json).intValue();
        if (type == boolean.class || type == Boolean.class) return (Boolean) json;
        if (type == String.class) return (String) json;
        if (type.isEnum()) return Enum.valueOf(type.asSubclass(Enum.class), (String) json);
        JSONObject object = (JSONObject) json;
        Object made = type == Intent.class ? new Intent(app.top(), SynchronyPlugInActivity.class) : type.getConstructor().newInstance();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (made instanceof Intent) ((Intent) made).putExtra(key, object.getString(key));
            else for (Method setter : type.getMethods()) {
                if (setter.getName().equalsIgnoreCase("set" + key) && setter.getParameterCount() == 1) {
                    setter.invoke(made, fromJson(app, setter.getParameterTypes()[0], object.isNull(key) ? null : object.get(key)));
                }
            }
        }
        return made;
    }

    /** A callback of that type that prints each call it gets. */
    private static Object callback(Class<?> type) {
        Object callback = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getName();
            }
            System.out.println("  " + type.getCanonicalName().substring(type.getPackageName().length() + 1) + "." + method.getName() + ": " + describe(args == null ? new Object[0] : args));
            return null;
        });
        CALLBACKS.add(callback);
        return callback;
    }

    /** A value as JSON where it has fields to show, else as its text. */
    private static String describe(Object value) {
        if (value instanceof Object[]) {
            List<String> values = new ArrayList<>();
            for (Object each : (Object[]) value) values.add(describe(each));
            return String.join(", ", values);
        }
        try {
            return value instanceof Intent || value instanceof Throwable ? String.valueOf(value) : new Gson().toJson(value);
        } catch (RuntimeException e) {
            return String.valueOf(value);
        }
    }
}
