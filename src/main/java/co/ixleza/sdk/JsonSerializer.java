/*
 * Converts objects to and from org.json trees by reflection, matching each JSON key to a field
 * name among the class's own declared fields; inherited fields are never visited. toJSON encodes
 * each field by its declared type: scalars as they are, dates as "@date" plus epoch milliseconds,
 * URLs and enums as strings, lists as arrays, Map fields as k/v entry arrays and other objects
 * recursively. fromJSON reverses this into an existing instance, asking newInstance for blank
 * nested objects and list elements. Both directions catch every exception, print it and return
 * what was built so far.
 */
package co.ixleza.sdk;

import co.ixleza.sdk.rental.base.AccountType;
import co.ixleza.sdk.rental.base.CarRentalRequest;
import co.ixleza.sdk.rental.base.HotelRentalRequest;
import co.ixleza.sdk.rental.base.RentalAccount;
import co.ixleza.sdk.rental.base.RentalDetails;
import co.ixleza.sdk.rental.base.RentalLocation;
import co.ixleza.sdk.rental.order.RentalOrder;
import co.ixleza.sdk.rental.progress.HotelRentalProgress;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonSerializer {
    /**
     * Types copied between Java and JSON without conversion. Membership compares exact Class
     * objects, so a field declared as Object, Number or short is not matched.
     */
    private static final List SUPPORTED_TYPES = Arrays.asList(
            boolean.class, int.class, float.class, double.class, long.class,
            String.class, Boolean.class, Integer.class, Long.class, Float.class, Double.class);


    /**
     * toJSON uses this to replace NaN with 0 because org.json's put rejects non-finite numbers;
     * infinities are not detected here.
     */
    public static boolean isNaNNumber(Object obj) {
        if (obj instanceof Float) {
            return ((Float) obj).isNaN();
        }

        if (obj instanceof Double) {
            return ((Double) obj).isNaN();
        }

        return false;
    }

    /**
     * Supplies blank targets for fromJSON. Each listed SDK type comes from its empty() factory,
     * and AccountType yields its BUSINESS value, so fields absent from the JSON keep those
     * defaults.
     */
    public static <T> Object newInstance(Class<T> classType) throws IllegalAccessException, InstantiationException {
        if (Invoice.class.equals(classType)) {
            return Invoice.empty();
        }
        if (Customer.class.equals(classType)) {
            return Customer.empty();
        }
        if (Product.class.equals(classType)) {
            return Product.empty();
        }
        if (RentalDetails.class.equals(classType)) {
            return RentalDetails.empty();
        }
        if (RentalAccount.class.equals(classType)) {
            return RentalAccount.empty();
        }
        if (CarRentalRequest.class.equals(classType)) {
            return CarRentalRequest.empty();
        }
        if (RentalLocation.class.equals(classType)) {
            return RentalLocation.empty();
        }
        if (AccountType.class.equals(classType)) {
            return AccountType.BUSINESS;
        }
        if (RentalOrder.class.equals(classType)) {
            return RentalOrder.empty();
        }
        if (Order.class.equals(classType)) {
            return Order.empty();
        }
        if (HotelRentalRequest.class.equals(classType)) {
            return HotelRentalRequest.empty();
        }
        if (HotelRentalProgress.class.equals(classType)) {
            return HotelRentalProgress.empty();
        }

        // Any other class needs an accessible no-argument constructor; otherwise this throws, and
        // the caller's catch stops decoding the enclosing object.
        return classType.newInstance();
    }

    /**
     * Fills the given instance in place and returns that same object. A field whose key is absent
     * keeps its current value, and the first rule below that matches chooses the conversion.
     */
    public static <T> T fromJSON(JSONObject jsonObject, T instance) {
        try {
            Field[] fields = instance.getClass().getDeclaredFields();

            for(Field field: fields) {


                // Skip transient and static
                if (Modifier.isTransient(field.getModifiers())
                    || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }

                String name = field.getName();
                field.setAccessible(true);
                Object value = jsonObject.opt(name); // returns null if none

                if (value == null) {
                    continue;
                }

                String stringValue = value.toString();

                if (stringValue == "null") {
                    continue;
                }

                // The "@date" prefix is checked before the field type. For example, "@date1500"
                // gives new Date(1500), while a non-numeric remainder throws.
                if (stringValue.startsWith("@date")) {
                    String replacedValue = stringValue.replace("@date", "");
                    Date date = new Date(Long.parseLong(replacedValue));

                    field.set(instance, date);
                    continue;
                }

                // Long and Double values are parsed from text because reflection will not store an
                // Integer in a Long field. A JSON 5 therefore becomes 5L, and a JSON 3 becomes 3.0
                // for a Double field.
                if (Long.class.equals(field.getType())) {
                    field.set(instance, Long.parseLong(stringValue));
                    continue;
                }

                if (Double.class.equals(field.getType())) {
                    field.set(instance, Double.parseDouble(stringValue));
                    continue;
                }

                if (URL.class.equals((field.getType()))) {
                    URL url = new URL(stringValue);
                    field.set(instance, url);
                    continue;
                }

                // Other supported types are set unconverted, so the JSON value's class must fit
                // the field. An Integer widens into a primitive float, but an Integer set into a
                // Float field throws.
                if (SUPPORTED_TYPES.contains(field.getType())) {
                    field.set(instance, value);
                    continue;
                }

                // The field must be declared as List with a concrete element class such as
                // List<Product>, because the casts to ParameterizedType and Class depend on it.
                if (List.class.equals(field.getType())) {
                    JSONArray elements = (JSONArray) value;
                    // An empty array keeps the field's existing value, such as the empty list from
                    // an empty() factory.
                    if (elements.length() == 0) {
                        continue;
                    }

                    List<?> array = new ArrayList<>();
                    ParameterizedType type = (ParameterizedType)field.getGenericType();
                    Type[] typeArguments = type.getActualTypeArguments();

                    Class<?> actualClassName = (Class<?>) typeArguments[0];

                    for(int i = 0; i < elements.length(); i++) {
                        Object rawElement = elements.get(i);

                        // Scalar elements are added exactly as the JSON array holds them, with no
                        // conversion to the declared element type. Any other element must be a
                        // JSON object.
                        if (SUPPORTED_TYPES.contains(rawElement.getClass())) {
                            ((ArrayList<Object>) array).add(rawElement);
                            continue;
                        }

                        JSONObject object = elements.getJSONObject(i);
                        Object element = newInstance(actualClassName);

                        fromJSON(object, element);
                        ((ArrayList<Object>) array).add(element);
                    }

                    field.set(instance, array);

                    continue;
                }

                // The constant is found by exact name, matching what toJSON writes through name().
                // An unknown name or a non-string value throws.
                if (field.getType().isEnum()) {
                    Object customEnum = Enum.valueOf(
                        (Class) field.getType(),
                        (String) value
                    );
                    field.set(instance, customEnum);
                    continue;
                }

                // Reads the k/v entry array that toJSON writes. Keys and values stay raw, so
                // [{"k":"a","v":1}] maps "a" to Integer 1.
                if (Map.class.equals(field.getType())) {
                    Map<Object, Object> objectMap = new HashMap<>();
                    JSONArray jsonArray = ((JSONArray)value);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);

                        objectMap.put(object.get("k"), object.get("v"));
                    }

                    field.set(instance, objectMap);
                    continue;
                }

                // Decoded only when the field is named eventModifications. Each entry becomes an
                // EventModification; onAllEventNames defaults to false, onAllTargetData defaults
                // to true, and missing strings or field names stay null.
                if (HashSet.class.equals(field.getType()) && field.getName().equals("eventModifications")) {

                    HashSet<EventModification> items = new HashSet<>();
                    JSONArray jsonArray = (JSONArray) value;

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject json = jsonArray.getJSONObject(i);

                        EventType eventType = null;
                        EventAction eventAction = null;

                        // name and action are required: getString throws if either is missing, and
                        // an unknown action makes valueOf throw, which ends decoding of this
                        // object.
                        String eventName = json.getString("name");
                        String actionName = json.getString("action");
                        eventType = EventType.Companion.fromName(eventName);
                        eventAction = EventAction.valueOf(actionName);

                        boolean onAllEventNames = json.optBoolean("onAllEventNames", false);

                        boolean onAllTargetData = json.optBoolean("onAllTargetData", true);

                        String replaceData = json.optString("replaceData", null);
                        String replaceFieldName = null;
                        // The empty catch makes replaceField optional: when it is absent, the name
                        // stays null and no EventField lookup happens. targetField below is
                        // handled the same way.
                        try {
                            replaceFieldName = json.getString("replaceField");
                        } catch (JSONException e) {

                        }

                        EventField replaceField = replaceFieldName != null ? EventField.Companion.fromName(replaceFieldName) : null;

                        String targetData = json.optString("targetData", null);

                        String targetFieldName = null;
                        try {
                            targetFieldName = json.getString("targetField");
                        } catch (JSONException e) {

                        }

                        EventField targetField = targetFieldName != null ? EventField.Companion.fromName(targetFieldName) : null;

                        items.add(new EventModification(eventAction, eventType,
                                onAllEventNames, onAllTargetData,
                                targetField, targetData,
                                replaceField, replaceData));
                    }


                    field.set(instance, items);
                    continue;
                }

                // Any other type is treated as a nested object: the value must be a JSONObject,
                // and newInstance supplies the blank that the recursive call fills.
                Object object = newInstance(field.getType());

                fromJSON((JSONObject) value, object);

                field.set(instance, object);
            }
        } catch (Exception ex) {
            // Fields handled before a failure keep their new values; later fields keep what the
            // instance already held.
            ex.printStackTrace();
        }

        return instance;
    }

    /**
     * Builds a fresh JSONObject. Null fields are omitted, so fromJSON later leaves them at their
     * defaults, and the first branch that matches the declared type picks the encoding.
     */
    public static <T> JSONObject toJSON(T instance) {
        JSONObject jsonObject = new JSONObject();

        try {
            Field[] fields = instance.getClass().getDeclaredFields();

            for(Field field: fields) {

                // Skip transient and static
                if (Modifier.isTransient(field.getModifiers())
                  || Modifier.isStatic(field.getModifiers())) {
                  continue;
                }

                String name = field.getName();
                field.setAccessible(true);
                Object value = (Object) field.get(instance);

                if (value == null) {
                    continue;
                }

                // NaN is written as Integer 0; a Double NaN price therefore comes back from
                // fromJSON as 0.0.
                if (SUPPORTED_TYPES.contains(field.getType())) {

                    if (isNaNNumber(value)) {
                        value = 0;
                    }

                    jsonObject.put(name, value);
                    continue;
                }

                if (Date.class.equals(field.getType())) {
                    jsonObject.put(name, "@date" + ((Date) value).getTime());
                    continue;
                }
                if (URL.class.equals(field.getType())) {
                    jsonObject.put(name, value.toString());
                    continue;
                }
                // The cast requires a List at runtime, and getClass requires non-null elements.
                // Empty lists are omitted, which fromJSON treats the same as an absent key.
                if (Collection.class.equals(field.getType()) || List.class.equals(field.getType())) {
                    List<?> array = (List<?>) value;
                    if (array.isEmpty()) {
                        continue;
                    }
                    JSONArray elements = new JSONArray();
                    for(Object rawElement: array) {
                        if (SUPPORTED_TYPES.contains(rawElement.getClass())) {
                            if (isNaNNumber(rawElement)) {
                                rawElement = 0;
                            }

                            elements.put(rawElement);
                            continue;
                        }

                        elements.put(toJSON(rawElement));
                    }

                    jsonObject.put(name, elements);

                    continue;
                }
                // Map fields are written as an array of objects, each holding a "k" and a "v".
                if (Map.class.equals(field.getType())) {
                    // Keys and values go to put unchanged rather than through toJSON, and fromJSON
                    // likewise reads them back without conversion.
                    JSONArray entries = new JSONArray();
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                        JSONObject object = new JSONObject();
                        object.put("k", entry.getKey());
                        object.put("v", entry.getValue());
                        entries.put(object);
                    }
                    jsonObject.put(name, entries);
                    continue;
                }
                // A field declared as HashMap becomes one JSON object keyed by each key's
                // toString(), so key 7 becomes "7"; empty maps are omitted.
                if (HashMap.class.equals(field.getType())) {
                    Map<Object, Object> map = (Map) value;
                    if (map.isEmpty()) {
                        continue;
                    }
                    JSONObject object = new JSONObject();
                    Set<Object> keys = map.keySet();

                    for(Object key: keys) {
                        Object mapValue = ((Map) value).get(key);
                        object.put(key.toString(), mapValue);
                    }

                    jsonObject.put(name, object);

                    continue;
                }

                if (field.getType().isEnum()) {
                    jsonObject.put(name, ((Enum) value).name());
                    continue;
                }

                jsonObject.put(name, toJSON(value));

            }
        } catch (Exception ex) {
            // The partly built object is still returned, so a missing key can come from a failed
            // field.
            ex.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Writes each element's toJSON text between brackets, separated by commas. An empty list gives
     * "[]" and two products give "[{...},{...}]".
     */
    public static <T> String toJsonArrayString(List<T> instance) {
        StringBuilder sb = new StringBuilder("[");
        for (int m=0;m<instance.size(); m++) {
            sb.append(JsonSerializer.toJSON((T) instance.get(m)));
            if (instance.size() > 1 && m < instance.size()-1) {
                sb.append(",");
            }
        }
        sb.append("]");
        return sb.toString();
    }
}
