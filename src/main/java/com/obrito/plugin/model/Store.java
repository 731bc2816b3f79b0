/*
 * Wraps a store record held as a JSON object. The constructor copies its fields into typed members
 * and keeps the object itself for raw lookups through get. Text fields default to empty strings
 * and the id defaults to 0 through the JsonTool helpers. Coordinates are read as text with a "0.0"
 * default and parsed to double. The store_supplemental object is turned by Gson into a generic
 * map, and toString prints a labelled dump with one value per line.
 */
package com.obrito.plugin.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dratara.sdk.utility.JsonTool;

import java.lang.reflect.Type;
import java.util.Map;

public class Store
{
    private JsonObject object;
    private long id;
    private String name;
    private String subname;
    private String address1;
    private String address2;
    private String city;
    private String state;
    private String zip;
    private String message;
    private String phone;

    private double latitude;
    private double longitude;

    private Map<String, Object> supplementalData;

    public Store(JsonObject json)
    {
        // The object must be stored first, because the getLong and getString helpers called below
        // read this.object.
        this.object = json;

        id = getLong("store_id");
        name = getString("store_name");
        subname = getString("store_subname");
        address1 = getString("store_street_addr");
        address2 = getString("store_street_addr2");
        city = getString("store_city");
        state = getString("store_state");
        zip = getString("store_zipcode");
        message = getString("store_message");
        phone = getString("store_phone");
        // Any coordinate text that is not a number, such as an empty string, makes
        // Double.parseDouble throw a NumberFormatException and ends construction.
        latitude = Double.parseDouble(getString("store_latitude","0.0"));
        longitude = Double.parseDouble(getString("store_longitude","0.0"));
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic Map<String, Object> type, which would
        // otherwise be erased at runtime, so Gson can target it.
        Type type = new TypeToken<Map<String, Object>>() {}.getType();
        JsonElement element = json.get("store_supplemental");
        // When the key is absent, json.get returns null and Gson returns a null map. Numeric
        // values in the map come back from Gson as Double.
        supplementalData = gson.fromJson(element, type);
    }

    private long getLong(String name)
    {
        return JsonTool.getLong(this.object,name,0L);
    }

    private String getString(String name)
    {
        return JsonTool.getStringOrEmpty(this.object,name);
    }

    /**
     * Returns the raw element, or null when the key is absent, for fields this class does not copy
     * out.
     */
    public JsonElement get(String name)
    {
        return this.object.get(name);
    }

    public String getAddress1()
    {
        return address1;
    }

    public String getAddress2()
    {
        return address2;
    }

    public String getCity()
    {
        return city;
    }

    public long getId()
    {
        return id;
    }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    public String getMessage()
    {
        return message;
    }

    public String getName()
    {
        return name;
    }

    public String getPhone()
    {
        return phone;
    }

    @SuppressWarnings("unused")
    public String getState()
    {
        return state;
    }

    @SuppressWarnings("unused")
    public String getSubname()
    {
        return subname;
    }

    public Map<String, Object> getSupplementalData()
    {
        return supplementalData;
    }

    @SuppressWarnings("unused")
    public String getZip()
    {
        return zip;
    }

    private String getString(String name, String defaultValue)
    {
        return JsonTool.getString(this.object,name,defaultValue);
    }

    @Override
    public String toString()
    {
        // The address line joins address1 and address2 with a space, then adds city, state and
        // zip. An empty address2 therefore leaves two spaces in a row.
        return String.format("%s : %s\n","Store Id",getId())
                +String.format("%s : %s\n","Store Name",getName())
                +String.format("%s : %s\n","Store Phone",getPhone())
                +String.format("%s : %s\n","Store Message",getMessage())
                +String.format("%s : %s\n","Store Latitude",getLatitude())
                +String.format("%s : %s\n","Store Longitude",getLongitude())
                +String.format("%s : %s %s, %s, %s %s\n","Store Address",getAddress1(),getAddress2(),getCity(),getState(),getZip());
    }
}
