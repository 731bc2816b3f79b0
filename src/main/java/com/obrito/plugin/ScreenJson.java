/*
 * Reads typed values from a screen's JSON configuration by key path. Lookups go through getString,
 * getInt or getBoolean, and missing values fall back to "", -1 or a caller default instead of
 * failing; getStringList is the exception and throws. Many differently named accessors are thin
 * aliases over the same lookups, some adding a fixed prefix such as "constants" or "urls". Length
 * limits are read from validation.<tag>.maxCharacters and applied to edit fields.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.dratara.sdk.utility.JsonTool;
import com.obrito.plugin.widget.edittext.SyfEditText;

import java.util.ArrayList;
import java.util.List;

public class ScreenJson {

    public final JsonObject json;
    public final ConfigManager2 resolver;

    public ScreenJson(JsonObject json, ConfigManager2 data) {
        this.json = json;
        this.resolver = data;
    }

    public JsonElement getElement(String... parts) {
        return JsonTool.findJsonElement(json, parts);
    }

    public String getString(String... parts) {
        final JsonElement jsonElement = getElement(parts);
        // A missing path yields an empty string, so callers cannot tell an absent key from an
        // empty value.
        return jsonElement == null ? "" : jsonElement.getAsString();
    }

    public List<String> getStringList(String... parts) {
        final List<String> list = new ArrayList<>();
        final JsonElement jsonElement = getElement(parts);
        if (jsonElement != null && jsonElement.isJsonArray()) {
            final JsonArray array = jsonElement.getAsJsonArray();
            int len = array.size();
            for (int i=0; i<len; i++) {
                final JsonElement curr = array.get(i);
                // A single JSON null anywhere in the array rejects the whole list instead of
                // skipping that entry.
                if (curr != null && !curr.isJsonNull()) {
                    list.add(curr.getAsString());
                } else {
                    throw new IllegalStateException("values can't be null");
                }
            }
        } else {
            // A missing element also fails here, not only one that is present but not an array.
            throw new IllegalStateException("element is not a json array");
        }
        return list;
    }

    /** A top-level whole number, or the default when it is absent. */
    public int getInt(String key, int defaultValue) {
        // A call such as getInt("x", 5) resolves to this overload rather than the varargs one,
        // because Java prefers a fixed-arity match.
        Integer value = JsonTool.getIntOrNull(json, key);
        return value == null ? defaultValue : value;
    }

    public String getValue(String... parts) {
        return getString(parts);
    }

    public int getInt(String... parts) {
        // Walks nested objects for every part but the last, then reads the last as an integer; for
        // ("a", "b") it returns json.a.b, or -1 when that is absent.
        Integer value = null;
        JsonObject jsonObject = json;
        for (int i=0; i<parts.length; i++) {
            final String currPart = parts[i];
            final boolean isLast = i == parts.length - 1;
            if (isLast) {
                value = JsonTool.getIntOrNull(jsonObject, currPart);
            } else {
                jsonObject = JsonTool.getJsonObject(jsonObject, currPart);
            }
        }
        return value == null ? -1 : value;
    }

    public Integer getMaxCharacters(String tag, Integer defaultValue) {
        if (TextUtils.isEmpty(tag)) {
            return defaultValue;
        }
        // A tag "zip" reads validation.zip.maxCharacters; a string such as "10" is not a number
        // primitive, so the default is returned.
        final JsonElement element = getElement("validation", tag, "maxCharacters");
        if (element != null && element.isJsonPrimitive()) {
            final JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isNumber()) {
                return primitive.getAsInt();
            }
        }
        return defaultValue;
    }

    public void applyMaxLength(String tag, SyfEditText editText) {
        // Passing null as the default leaves the field's length untouched when no limit is
        // configured.
        final Integer maxCharacters = getMaxCharacters(tag, null);
        if (maxCharacters != null) {
            editText.setInputLength(maxCharacters);
        }
    }

    public void registerField(String tag, SyfEditText editText) {
        // Registering a field applies only the configured length limit.
        applyMaxLength(tag, editText);
    }

    public String getStringValue(String root, String tag) {
        return JsonTool.getString(json, root, tag);
    }

    public String getLink(String key) {
        return getString("constants", "link", key);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return JsonTool.getBoolean(json, key, defaultValue);
    }

    /**
     * State sets for a ColorStateList: the first row matches enabled views, and the negated
     * attribute in the second matches views that are not enabled.
     */
    public static final int[][] ENABLED_STATE_LIST = new int[][] {
            new int[] { android.R.attr.state_enabled }, // enabled
            new int[] { -android.R.attr.state_enabled } // disabled
    };

    // The names the screens use for the lookups above.

    public String findString(String... parts) {
        return getString(parts);
    }

    public String getRule(String... parts) {
        return getString(parts);
    }

    public String getRuleValue(String... parts) {
        return getString(parts);
    }

    public String getRegex(String... parts) {
        return getString(parts);
    }

    public String getConstantValue(String... parts) {
        return getString(parts);
    }

    public String lookup(String... parts) {
        return getString(parts);
    }

    public String getInstanceValue(String key) {
        return getString(key);
    }

    public int findInt(String... parts) {
        return getInt(parts);
    }

    public String getConstant(String key) {
        // Prefixes the key with "constants", so get(key) reads the same nested value.
        return getString("constants", key);
    }

    public String get(String key) {
        return getConstant(key);
    }

    public String getUrl(String key) {
        return getString("urls", key);
    }

    public boolean getFlag(String key, boolean defaultValue) {
        // The boolean aliases read a top-level key only; no nested path can be given.
        return getBoolean(key, defaultValue);
    }

    public boolean isFeatureEnabled(String key, boolean defaultValue) {
        return getBoolean(key, defaultValue);
    }

    public boolean isEnabled(String key, boolean defaultValue) {
        return getBoolean(key, defaultValue);
    }

    public String getPattern(String key) {
        return getString(key);
    }

    public String getContent(String... parts) {
        return getString(parts);
    }
}
