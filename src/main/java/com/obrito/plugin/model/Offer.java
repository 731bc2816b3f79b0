/*
 * Models a promotional offer read from a JSON object. The constructor copies known keys into
 * fields with empty-string, false or zero defaults. It also turns the grpid and supplemental_data
 * objects into string-keyed maps, substituting empty TreeMaps when they are absent. Typed getters
 * read those maps and rely on how Gson represents JSON values. The raw JSON and the stores array
 * are transient, so Java serialization keeps only the copied fields and maps, and the deprecated
 * accessors that read the raw object need it present.
 */
package com.obrito.plugin.model;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dratara.sdk.utility.JsonTool;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

/**
 * Provides types and methods used in processing a JSON respresentation of an offer.
 * <p/>
 * There are several properties returned by the API that are not captured in this class.
 * For those additional properties, {@link #get(String)} can be
 * used to retrieve the underlying {@link JsonElement}. Care must be taken to ensure the
 * return value is an expected instance type. For example, if you want the value of {@code
 * other_attribute} you will need to treat it as a {@link JsonElement}.
 *
 *<pre><code>
 *JsonPrimitive json = (JsonPrimitive)offer.get("other_attribute");
 *if( json.isString() ) {
 *  String attrib = json.getAsString();
 *  //do something with attrib
 *}
 *</code></pre>
 *
 */
public class Offer implements Serializable
{

    private String code;
    private String endDate;
    private String externalUrl;
    /**
     * Holds the grpid object as Gson deserialized it: JSON numbers arrive as Double, strings as
     * String.
     */
    private Map<String,Object> grpidObject;
    private boolean hidden;
    private String imageUrl;
    private long legacyGrpid;
    private String longDescription;
    private String shortDescription;
    private String startDate;
    private String title;
    private String type;
    private String cardArtLabel;
    private String productType;
      
    //Supplemental objects
    private Map< String, Object > supplementalData;

    //retain underlying json
    @Deprecated
    private transient JsonObject object;

    /**
     * Array of store json objects. Transient, so it is not serialized.
     */
    private transient JsonArray stores;


    /**
     * The raw object is kept as is for the accessors that read it later.
     */
    public Offer(JsonObject object) {
        this.object = object;
        this.code = JsonTool.getStringOrEmpty(object, "code");
        this.endDate = JsonTool.getStringOrEmpty(object, "end_date");
        this.externalUrl = JsonTool.getStringOrEmpty(object, "external_url");
        // hidden and legacyGrpid keep their defaults, false and 0, unless the key is present with
        // a value.
        Boolean hiddenValue = JsonTool.getBooleanOrNull(object, "hidden");
        if(hiddenValue != null) {
            this.hidden = hiddenValue;
        }
        this.imageUrl = JsonTool.getStringOrEmpty(object, "image_url");
        Long legacyGrpidValue = JsonTool.getLongOrNull(object, "legacy_grpid");
        if(legacyGrpidValue != null) {
            this.legacyGrpid = legacyGrpidValue;
        }
        this.longDescription = JsonTool.getStringOrEmpty(object, "long_description");
        this.shortDescription = JsonTool.getStringOrEmpty(object, "short_description");
        this.startDate = JsonTool.getStringOrEmpty(object, "start_date");
        this.title = JsonTool.getStringOrEmpty(object, "title");
        this.type = JsonTool.getStringOrEmpty(object, "type");
        this.stores = JsonTool.getJsonArray(object, "stores");

        // The TypeToken tells Gson the target is Map<String,Object>. An absent grpid becomes an
        // empty map, so the getters and toString always receive a map from this constructor.
        JsonObject grpidJson = JsonTool.getJsonObject(object, "grpid");
        if(grpidJson != null) {
            this.grpidObject = new Gson().fromJson(grpidJson, new TypeToken<Map<String, Object>>() {}.getType());
        } else {
            this.grpidObject = new TreeMap<>();
        }

        // card_art_labels and product_types come from inside supplemental_data rather than the top
        // level; the whole object is also kept as a map for getLinkText and getSupplementalData.
        JsonObject supplementalJson = JsonTool.getJsonObject(object, "supplemental_data");
        this.cardArtLabel = JsonTool.getStringOrEmpty(supplementalJson, "card_art_labels");
        this.productType = JsonTool.getStringOrEmpty(supplementalJson, "product_types");
        if(supplementalJson != null) {
            this.supplementalData = new Gson().fromJson(supplementalJson, new TypeToken<Map<String, Object>>() {}.getType());
        } else {
            this.supplementalData = new TreeMap<>();
        }
    }

    /**
     * Reads from the transient raw JSON, so it needs an instance built by the constructor, not one
     * restored by Java deserialization.
     */
    @Deprecated
    public JsonElement get(String field) { return this.object.get(field); }
    
    public String getCode() { return code; }
    
    public String getEndDate() { return endDate; }

    public String getExternalUrl() { return externalUrl; }

    @SuppressWarnings("unchecked")
    public Long getGrpid() {
        Long grpid = null;
        if(this.grpidObject!=null && this.grpidObject.containsKey("grpid")) {
            grpid = ((Double)this.grpidObject.get("grpid")).longValue();
        }
        return grpid;
    }

    /**
     * Casting to Number rather than Double accepts any numeric type; a retailer_id of 42 held as
     * 42.0 returns 42, and an absent key returns null.
     */
    public Integer getRetailerId() {
        Integer retailerId = null;
        if(this.grpidObject!=null && this.grpidObject.containsKey("retailer_id")) {
            // Gson parses JSON numbers in an Object map as Double
            retailerId = ((Number)this.grpidObject.get("retailer_id")).intValue();
        }
        return retailerId;
    }

    @SuppressWarnings("unused")
	public String getRetailerProductId() {
        String retailerProductId = null;
        if(this.grpidObject!=null && this.grpidObject.containsKey("retailerproductid")) {
            retailerProductId = (String)this.grpidObject.get("retailerproductid");
        }
        return retailerProductId;
    }

    /**
     * Reads the grpid object straight from the raw JSON instead of from the converted map.
     */
    public JsonObject getGrpidAsObject() {
        return JsonTool.getJsonObject(this.object,"grpid");
    }
    
    public Map<String,Object> getGrpidObjet() {
        return this.grpidObject;
    }
    
    public boolean getHidden() { return hidden; }

    public String getImageUrl() { return imageUrl; }
      
    public long getLegacyGrpid() { return legacyGrpid; }

    /**
     * Null when supplemental_data has no link_text; a present value must be a JSON string for the
     * cast to hold.
     */
    public String getLinkText() { 
        String linkText = null;
        if(this.supplementalData!=null && this.supplementalData.containsKey("link_text")) {
            linkText = (String)this.supplementalData.get("link_text");
        }
        return linkText;        
    }
    
    public String getLongDescription() { return longDescription; }
    
    public String getShortDescription() { return shortDescription; }
    
    public String getStartDate() { return startDate; }
    
    @Deprecated
    public JsonObject getSupplementalAsObject() {
        return JsonTool.getJsonObject(this.object,"supplemental_data");
    }
    
    public Map<String,Object> getSupplementalData() {
        return this.supplementalData;
    }
    
    public String getTitle() { return title; }
    
    public String getType() { return type; }
    
    public String getCardArtLabel () {return cardArtLabel;}

    public String getProductType() { return productType; }
    
    /**
     * For debugging purposes
     * @return Basic String value
     */
    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        sb.append(String.format("%s : %s\n", "Code", this.getCode()));
        sb.append(String.format("%s : %s\n", "End Date", this.getEndDate()));
        sb.append(String.format("%s : %s\n", "External URL", this.getExternalUrl()));
        sb.append(String.format("%s:\n{\n", "GRPID Object"));
        for(Map.Entry<String, Object> entry : this.getGrpidObjet().entrySet()) {
            sb.append(String.format("  %s : %s\n", entry.getKey(), entry.getValue()));
        }
        sb.append("}\n");
        sb.append(String.format("%s : %s\n", "Hidden", this.getHidden()));
        sb.append(String.format("%s : %s\n", "Image Url", this.getImageUrl()));        
        sb.append(String.format("%s : %s\n", "Legacy GRPID", this.getLegacyGrpid()));       
        sb.append(String.format("%s : %s\n", "Long Description", this.getLongDescription()));         
        sb.append(String.format("%s : %s\n", "Short Description", this.getShortDescription()));        
        sb.append(String.format("%s : %s\n", "Start Date", this.getStartDate()));       
        sb.append(String.format("%s : %s\n", "Title", this.getTitle())); 
        sb.append(String.format("%s : %s\n", "Type", this.getType()));
        
        sb.append(String.format("%s:\n{\n", "Supplemental Data"));
        for(Map.Entry<String, Object> entry : this.getSupplementalData().entrySet()) {
            sb.append(String.format("  %s : %s\n", entry.getKey(), entry.getValue()));
        }
        
        sb.append("}\n");
        return sb.toString();        
    } 
}
