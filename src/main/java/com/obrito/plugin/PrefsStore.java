/*
 * Static access to the plugin's private SharedPreferences file through the PlugInCore singleton's
 * app context; edit and getString are aliases that delegate to edit2 and getString2.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PrefsStore {
	public static final String KEY_FB_DISMISS_DATE = "feedback.dismiss.date";

	public static SharedPreferences get() {
        return PlugInCore.getOrCreateInstance()
                .getAppContext()
                .getSharedPreferences("SynchronyPlugIn.Prefs", Context.MODE_PRIVATE);
    }
	
	
	public static void putString2(String key, String value) {
		// apply writes asynchronously; the in-memory value changes at once.
		edit2().putString(key, value).apply();
	}
	
	
	public static SharedPreferences.Editor edit2() {
		return get().edit();
	}

	
	public static String getString2(String key, String defValue) {
		return get().getString(key, defValue);
	}

	public static SharedPreferences.Editor edit() {
		return edit2();
	}

	public static String getString(String key, String defValue) {
		return getString2(key, defValue);
	}
}
