/*
 * Builds a banner description from a banner JSON object and an array of image entries. The
 * constructor copies the label, script and position text and reads the accessibility label from
 * the nested supplemental_data object. It then looks up the banner's image hash by id. If a hash
 * is found, it forms an https address on a dev or non-dev image host, chosen from the core's
 * configured environment. Otherwise imageUrl stays null until setImageUrl is called.
 */
package com.obrito.plugin.model;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dratara.sdk.utility.JsonTool;
import com.obrito.plugin.PlugInCore;
import com.obrito.plugin.SynchronyPlugIn;

public class SypiBanner
{
    PlugInCore sypi;
    Integer bannerId;
    String label;
    String accessibilityLabel;
    String scriptType;
    String scriptValue;
    String positionName;
    String imageUrl;

    public SypiBanner() {}

    /**
     * This is a linear scan in which the first entry with a matching object_id wins. Each entry
     * must be an object with a numeric object_id and a string image, or Gson's getAs calls throw.
     * A null bannerId returns null before the scan starts.
     */
    public static String getImageMd5(JsonArray imageData, Integer bannerId)
    {
        if (bannerId == null)
        {
            return null;
        }
        for (JsonElement entry : imageData)
        {
            JsonObject obj = entry.getAsJsonObject();
            int id = obj.get("object_id").getAsInt();
            if (bannerId == id)
            {
                return obj.get("image").getAsString();
            }
        }
        return null;
    }

    public String getAccessibilityLabel()
    {
        return accessibilityLabel;
    }

    public Integer getBannerId()
    {
        return bannerId;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public String getLabel()
    {
        return label;
    }

    public String getPositionName()
    {
        return positionName;
    }

    public String getScriptType()
    {
        return scriptType;
    }

    public String getScriptValue()
    {
        return scriptValue;
    }

    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

    public SypiBanner(PlugInCore sypi, JsonObject bannerObject, JsonArray images)
    {
        this.sypi = sypi;

        bannerId = JsonTool.getInt(bannerObject, "banner_id", null);
        label = JsonTool.getStringOrEmpty(bannerObject, "label");
        JsonObject supplemental = JsonTool.getJsonObject(bannerObject, "supplemental_data");
        accessibilityLabel = JsonTool.getStringOrEmpty(supplemental, "accessibility_label");
        scriptType = JsonTool.getStringOrEmpty(bannerObject, "script_type");
        scriptValue = JsonTool.getStringOrEmpty(bannerObject, "script_value");
        positionName = JsonTool.getStringOrEmpty(bannerObject, "position_name");

        String imageMd5 = getImageMd5(images, bannerId);

        // TextUtils.isEmpty covers both cases of no image: null, when no entry matched, and an
        // empty hash.
        if (!TextUtils.isEmpty(imageMd5))
        {
            String baseUrl = (SynchronyPlugIn.Environment.isDev(sypi.getConfigManager().getEnvironment())) ?
                    "mobile-dev.images.example" : "static.images.example";
            imageUrl = String.format("https://%s/img/md5/%s", baseUrl, imageMd5);
        }
    }
}
