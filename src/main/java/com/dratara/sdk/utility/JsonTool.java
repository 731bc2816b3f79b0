/*
 * Static helpers that read typed values out of Gson trees without throwing on absent or mistyped
 * fields, and convert maps to JSON trees. Most typed getters funnel through getJsonPrimitive,
 * getJsonArray or getJsonObject, each of which returns the caller's default when the source is
 * null, the name is null or empty, the key is missing, or the value has the wrong JSON kind.
 * findJsonElement walks a key path through nested objects. The dictionary converters and
 * stringToJsonObject log Gson failures through SypiLog and return a fallback or null instead.
 */
package com.dratara.sdk.utility;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.obrito.plugin.utility.SypiLog;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Utility class for dealing with json that makes it easier to write and debug than straight GSON code.
 */
 @SuppressWarnings("WeakerAccess")
public final class JsonTool {
    /**
     * Type tokens carry the full generic types, which a plain Map.class or List.class would lose,
     * for use in Gson calls such as toJsonTree.
     */
    public static final Type MAP_TYPE_TOKEN = new TypeToken<Map<String, Object>>(){}.getType();
    public static final Type STRING_MAP_TYPE_TOKEN = new TypeToken<Map<String, String>>(){}.getType();
    public static final Type LIST_TYPE_TOKEN = new TypeToken<List<Object>>(){}.getType();

    /**
     * Builds a new formatter on every call, so no SimpleDateFormat, which is not thread-safe, is
     * shared; the Z pattern writes the zone as a numeric offset such as +0000.
     */
    public static SimpleDateFormat buildIso860Formatter() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
    }

    public static JsonElement dictionaryToJsonElement(Map<String, Object> dictionary) {
        // Falls back to an empty JsonObject when the map is null or Gson fails.
        return dictionaryToJsonElement(dictionary, new JsonObject());
    }

    public static JsonObject dictionaryToJsonObject(Map<String, String> dictionary, JsonObject defaultValue) {
        if(dictionary == null) {
            return defaultValue;
        }

        Gson gson = new Gson();

        try {
            // The isJsonObject check keeps getAsJsonObject, which throws on other element kinds,
            // from being reached with a non-object tree.
            JsonElement element = gson.toJsonTree(dictionary, STRING_MAP_TYPE_TOKEN);
            if(!element.isJsonObject()) {
                return defaultValue;
            }
            return element.getAsJsonObject();
        }
        catch (Throwable tr) {
            SypiLog.logStackTrace(tr);
            return defaultValue;
        }
    }

    // Null on failure.
    public static JsonObject stringToJsonObject(String jsonString) {
        try {
            // Only JsonSyntaxException is caught, so any other exception from Gson reaches the
            // caller; a null string is handed to Gson unchanged.
            return new Gson().fromJson(jsonString, JsonObject.class);
        }
        catch (JsonSyntaxException tr) {
            SypiLog.logStackTrace(tr);
            return null;
        }
    }

    // Extract the desired field, return null on failure, null is a valid return as well.
    public static JsonElement findJsonElement(JsonObject src, String... path) {
        // Example: path "a","b" on {"a":{"b":1}} gives 1; on {"a":5} it gives null. An empty path
        // also gives null; an empty segment is a key like any other.
        if(src == null) {
            throw new IllegalArgumentException("Src can not be null");
        }

        final int pathLength = path.length;
        JsonObject currentParent = src;
        JsonElement currentCandidate = null;
        for(int i = 0; i < pathLength; i++) {
            String s = path[i];
            if(!currentParent.has(s)) {
                return null;
            }
            currentCandidate = currentParent.get(s);

            // A JSON null is treated as missing.
            if(currentCandidate.isJsonNull()){
                return null;
            }

            // If we have a nested child to access, update the nesting.
            if((i + 1) < pathLength) {
                if(!currentCandidate.isJsonObject()){
                    // No escaping out of a non object, its not the path we think it is.
                    return null;
                }
                currentParent = currentCandidate.getAsJsonObject();
            }
        }

        // Reached only when every segment resolved; the last segment's value may be any non-null
        // kind, including an array or primitive.
        return currentCandidate;
    }

    @Nullable
    public static String getStringOrNull(@Nullable JsonObject src, String nextName)
    {
        return getString(src, nextName, null);
    }

    public static String getStringOrEmpty(@Nullable JsonObject src, String nextName) {
        return getString(src, nextName, "");
    }

    public static String getString(@Nullable JsonObject src, String nextName, @Nullable String def) {
        JsonPrimitive primitive = getJsonPrimitive(src, nextName,  null);
        if(primitive == null) {
            return def;
        }
        // getAsString turns numbers and booleans into text, so 12 yields "12" and true yields
        // "true"; an empty value is replaced by def, so getStringOrNull gives null for "".
        String value = primitive.getAsString();
        return value.isEmpty() ? def : value;
    }

    @Nullable
    public static Long getLongOrNull(@Nullable JsonObject src, String nextName)
    {
        return getLong(src, nextName, null);
    }

    public static Long getLong(@Nullable JsonObject src, String nextName, @Nullable Long def)
    {
        JsonPrimitive primitive = getJsonPrimitive(src, nextName);
        // Only JSON numbers count: a quoted "5" is a string primitive, so isNumber is false and
        // def is returned.
        return primitive != null && primitive.isNumber() ? Long.valueOf(primitive.getAsLong()) : def;
    }

    @Nullable
    public static Integer getIntOrNull(@Nullable JsonObject src, String nextName)
    {
        return getInt(src, nextName, null);
    }

    public static Integer getIntOrZero(@Nullable JsonObject src, String nextName)
    {
        return getInt(src, nextName, 0);
    }

    public static Integer getInt(@Nullable JsonObject src, String nextName, @Nullable Integer def)
    {
        JsonPrimitive primitive = getJsonPrimitive(src, nextName);
        // Same number-only rule as getLong, so {"n":"5"} yields def while {"n":5} yields 5.
        return primitive != null && primitive.isNumber() ? Integer.valueOf(primitive.getAsInt()) : def;
    }

    @Nullable
    public static Double getDoubleOrZero(@Nullable JsonObject src, String name)
    {
        // Returns 0.0 when the field is absent, null or not a JSON number.
        return getDouble(src, name, 0D);
    }

    @Nullable
    public static Double getDouble(@Nullable JsonObject src, String name, @Nullable Double def)
    {
        JsonPrimitive primitive = getJsonPrimitive(src, name);
        return primitive != null && primitive.isNumber() ? Double.valueOf(primitive.getAsDouble()) : def;
    }

    public static Boolean getBooleanOrNull(@Nullable JsonObject src, String name)
    {
        return getBoolean(src, name, null);
    }

    public static Boolean getBoolean(@Nullable JsonObject src, String nextName, @Nullable Boolean def)
    {
        if(src != null && !TextUtils.isEmpty(nextName) && src.has(nextName)) {
            JsonElement element = src.get(nextName);
            if(element.isJsonNull()) {
                return def;
            }
            if(!element.isJsonPrimitive()) {
                return def;
            }

            // Primitives can be a number, carefully coerce some things that express boolean state
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            String primitiveString = primitive.getAsString();
            // Matching on the text accepts true, "TRUE", "yes" and "No" in any case; a number such
            // as 1 gives "1", matches nothing, fails isBoolean and returns def.
            if("true".equalsIgnoreCase(primitiveString) || "yes".equalsIgnoreCase(primitiveString)) {
                return true;
            }
            if("false".equalsIgnoreCase(primitiveString) || "no".equalsIgnoreCase(primitiveString)) {
                return false;
            }

            // Strings and numbers that are none of the four words return def here.
            if(!primitive.isBoolean()) {
                return def;
            }
            return primitive.getAsBoolean();
        }
        return def;
    }

    public static JsonPrimitive getJsonPrimitive(@Nullable JsonObject src, String name)
    {
        return getJsonPrimitive(src, name, null);
    }

    public static JsonPrimitive getJsonPrimitive(@Nullable JsonObject src, String nextName, @Nullable JsonPrimitive def)
    {
        if(src != null && !TextUtils.isEmpty(nextName) && src.has(nextName)) {
            JsonElement element = src.get(nextName);
            // A JSON null is a JsonNull, not a primitive, so a field set to null also returns def.
            if(!element.isJsonPrimitive()) {
                return def;
            }
            return element.getAsJsonPrimitive();
        }
        return def;
    }

    public static JsonArray getJsonArray(@Nullable JsonObject src, String nextName) {
        return getJsonArray(src, nextName, null);
    }

    public static JsonArray getJsonArray(@Nullable JsonObject src, String nextName, @Nullable JsonArray def) {
        if(src != null && !TextUtils.isEmpty(nextName) && src.has(nextName)) {
            JsonElement element = src.get(nextName);
            // Wrong-kind values return def rather than throwing, for example a string where an
            // array was expected.
            if(!element.isJsonArray()) {
                return def;
            }
            return element.getAsJsonArray();
        }
        return def;
    }

    public static JsonObject getJsonObject(@Nullable JsonObject src, String nextName) {
        return getJsonObject(src, nextName, null);
    }

    public static JsonObject getJsonObject(@Nullable JsonObject src, String nextName, @Nullable JsonObject def) {
        if(src != null && !TextUtils.isEmpty(nextName) && src.has(nextName)) {
            JsonElement element = src.get(nextName);
            if(!element.isJsonObject()) {
                return def;
            }
            return element.getAsJsonObject();
        }
        return def;
    }

    public static String getFirstFromStringOrArray(@Nullable JsonObject src, String arrayOrStringName, @Nullable String def)
    {
        if(src == null || TextUtils.isEmpty(arrayOrStringName) || !src.has(arrayOrStringName)) {
            return def;
        }

        JsonElement element = src.get(arrayOrStringName);
        // An array contributes only its first element, and only when that element is a primitive;
        // ["a","b"] gives "a", while [] or [{}] gives def.
        if(element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            if(array.size() < 1) {
                return def;
            }

            JsonElement arrayElement = array.get(0);
            return arrayElement.isJsonPrimitive() ? arrayElement.getAsString() : def;
        }

        // A plain primitive is returned as text; unlike getFirstStringFromArray, an empty string
        // is returned as is rather than replaced by def.
        return !element.isJsonPrimitive() ? def : element.getAsString();
    }

    // Nullable in and out
    public static String getFirstStringFromArray(@Nullable JsonObject src, String nextName, String def) {
        // Unlike getFirstFromStringOrArray, a plain string field is not an array here, so
        // getJsonArray yields null and def is returned.
        JsonArray array = getJsonArray(src, nextName);
        if(array == null) return def;
        if(array.size() < 1) {
            return def;
        }

        JsonElement element = array.get(0);
        if(!element.isJsonPrimitive()) {
            return def;
        }

        String value = element.getAsString();
        // TextUtils.isEmpty maps an empty first element, such as [""], to def.
        return TextUtils.isEmpty(value) ? def : value;
    }

    public static JsonElement dictionaryToJsonElement(Map<String, Object> dictionary, JsonElement defaultValue) {
        if(dictionary == null) {
            return defaultValue;
        }

        Gson gson = new Gson();

        try {
            // Any Throwable from Gson is logged and the supplied default returned, which may
            // itself be null.
            return gson.toJsonTree(dictionary, MAP_TYPE_TOKEN);
        }
        catch (Throwable tr) {
            SypiLog.logStackTrace(tr);
            return defaultValue;
        }
    }
}
