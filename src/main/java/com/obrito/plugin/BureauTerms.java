/*
 * Builds the HTML for a risk-based pricing disclosure from a JSON payload. parse validates the
 * bureau code. The constructor lowercases that code and precomputes the primary client name, the
 * client list and an HTML contact table from credit_bureaus, plus the score strings. fetchTemplate
 * then requests the template through an ApiRequest whose callback, fileCallback, fills the
 * placeholders via renderTemplate and writes the result to a fixed cache file. renderedHtml is the
 * shared result; it is written and read under this object's lock, and parse returns the instance
 * only if it is non-empty once fetchTemplate returns.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dratara.sdk.utility.JsonTool;
import com.obrito.plugin.utility.SypiLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.Set;

/**
 * A class that encapsulates the fetching and rendering of risk-based pricing
 * disclosure terms.
 */
public class BureauTerms {

    /**
     * Each rbp_descriptions entry followed by a <br> tag; assigned only when that array is
     * present.
     */
    public String reasonDescriptions;
    public final String clients;
    public final String sourceDetails;
    public final String primaryClient;
    /**
     * Assigned by renderTemplate and read by getRenderedHtml, both while holding this object's
     * lock.
     */
    public String renderedHtml;
    /**
     * Not final because the constructor reassigns it after lowercasing.
     */
    public String bureauCode;

    public final String maxScore;
    public final String minScore;
    public final String ficoScore;

    public static BureauTerms parse(JsonObject data) {
        try {
            if (data == null || !data.has("bureau_code")) return null; // bad data
            // has() also accepts a key whose value is empty, so the string itself is checked. This
            // keeps parse from ever reaching the constructor's IllegalStateException.
            if (TextUtils.isEmpty(JsonTool.getStringOrNull(data, "bureau_code"))) {
                // a bureau code is required
                return null;
            }
            BureauTerms result = new BureauTerms(data);
            result.fetchTemplate();
            // An empty result means nothing was rendered, so callers get null rather than a terms
            // object without HTML.
            return TextUtils.isEmpty(result.renderedHtml) ? null : result;
        } catch (Exception e) {
            // Any failure, including one from the constructor or fetch, is logged and ends in the
            // null below.
            SypiLog.logStackTrace(e);
        }
        return null;
    }

    public BureauTerms(JsonObject data) {
        bureauCode = JsonTool.getStringOrEmpty(data, "bureau_code");
        if (TextUtils.isEmpty(bureauCode)) {
            throw new IllegalStateException("Bureau code can not be null or empty");
        }
        // Locale.US makes the lowercasing independent of the device locale, so "TUC" always
        // becomes "tuc" and never gets a locale-specific dotless i.
        bureauCode = bureauCode.toLowerCase(Locale.US);
        ficoScore = JsonTool.getStringOrEmpty(data, "fico_score");
        minScore = JsonTool.getStringOrEmpty(data, "min_score");
        maxScore = JsonTool.getStringOrEmpty(data, "max_score");
        // Example: ["A", "B"] becomes "A<br>B<br>".
        JsonArray diffDescriptions = JsonTool.getJsonArray(data, "rbp_descriptions");
        if (diffDescriptions != null) {
            StringBuilder sb = new StringBuilder();
            for (JsonElement element : diffDescriptions) {
                sb.append(element.getAsString());
                sb.append("<br>");
            }
            reasonDescriptions = sb.toString();
        }
        // One array feeds all three derived strings; when it is absent, each of them comes back as
        // "".
        JsonArray creditBureaus = JsonTool.getJsonArray(data, "credit_bureaus");
        primaryClient = getPrimarySourceName(creditBureaus);
        clients = buildClientNames(creditBureaus);
        sourceDetails = buildContactTable(creditBureaus);
    }

    /**
     * Renders the downloaded template and caches the result in a local file.
     */
    public final PluginBase fileCallback = new PluginBase() {
        @Override
        public JsonObject transform(HttpResponse response) {
            InputStream is = null;
            FileOutputStream os = null;
            try {
                is = response.getStream();
                // render template
                renderTemplate(is);
                // save output
                File cacheFile = getCacheFile();
                // Passing false truncates the file, so the cache holds only the latest render.
                os = new FileOutputStream(cacheFile, false);
                // UTF-8 matches the charset renderTemplate uses to decode the template.
                os.write(renderedHtml.getBytes(StandardCharsets.UTF_8));
                os.flush();
            } catch (Throwable t) {
                // Any Throwable from rendering or writing is only logged, so a failure can leave
                // the cache file unwritten with nothing rethrown.
                SypiLog.logStackTrace(t);
            } finally {
                IoUtils.closeQuietly(is);
                IoUtils.closeQuietly(os);
            }
            // The output lives in renderedHtml and the cache file, not in this return value.
            return null;
        }
    };

    /**
     * Retrieve disclosure html from the assets repository
     */
    public final void fetchTemplate() {
        try {
            ApiRequest request = new ApiRequest(PlugInCore.getInstance().getDispatcher(),
                    fileCallback);
            request.setMethod(ApiRequest.HttpMethod.GET);
            synchronized (this) {
                String url = PlugInCore.getInstance().getAssetUrl("rbp_template");
                request.setOverrideUrl(url);
            }
            // The response is handed to fileCallback.transform, which renders and caches it.
            request.executeAndParse();
        } catch (FetchException ex) {
            // The exception is swallowed here, so parse then finds renderedHtml empty and returns
            // null.
            SypiLog.logStackTrace(ex);
        }
    }

    public void renderTemplate(InputStream is) {
        // The "\\A" delimiter matches only at the start of input, so the whole stream is read as
        // one token; an empty stream has no token and yields "".
        Scanner scanner = new Scanner(is, "UTF-8").useDelimiter("\\A");
        String content = scanner.hasNext() ? scanner.next() : "";
        // Today's date on the device clock, written as a two-digit month and day and a four-digit
        // year.
        String date = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date());
        synchronized (this) {
            // String.replace swaps every literal occurrence without using regex; a placeholder the
            // template lacks is simply skipped.
            renderedHtml = content
                    .replace("#PRIMARYCLIENT#", primaryClient)
                    .replace("#CLIENTS#", clients)
                    .replace("#sourceDetailInformation#", sourceDetails)
                    .replace("#SCORE#", ficoScore)
                    .replace("#DATE#", date)
                    .replace("#MINSCORE#", minScore)
                    .replace("#MAXSCORE#", maxScore)
                    .replace("#REASONDESC#", reasonDescriptions);
        }
    }

    public String getBureauCode() {
        return bureauCode;
    }

    /**
     * @return the locally cached file with formatted RBP terms
     */
    public File getCacheFile() {
        // The path is fixed inside the app's private files directory, so every render overwrites
        // the same file.
        return new File(PlugInCore.getInstance().getAppContext().getFilesDir(), "syfRbpTerms.html");
    }

    public String getMaxScore() {
        return maxScore;
    }

    public String getMinScore() {
        return minScore;
    }

    public String getFicoScore() {
        return ficoScore;
    }

    public String getRenderedHtml() {
        synchronized (this) {
            return renderedHtml;
        }
    }

    /**
     * A utility method to format credit bureau names into print list
     */
    public final String buildClientNames(JsonArray data) {
        // Example: objects named "Alpha" and "Beta" give "Alpha, Beta"; elements that are not
        // objects are skipped.
        StringBuilder nameList = new StringBuilder();
        if (data != null && data.size() > 0) {
            for (JsonElement e : data) {
                if (e.isJsonObject()) {
                    String display_name = JsonTool.getStringOrEmpty(e.getAsJsonObject(), "display_name");
                    if (nameList.length() != 0) nameList.append(", ");
                    if (!TextUtils.isEmpty(display_name)) {
                        nameList.append(display_name);
                    }
                }
            }
        }
        return nameList.toString();
    }

    public final String buildContactTable(JsonArray data) {
        StringBuilder sb = new StringBuilder();
        if (data != null) {
            // A non-null array, even an empty one, gets the wrapper table; all bureaus share its
            // single cell.
            sb.append("<table><tr><td>");
            for (JsonElement element : data) {
                JsonObject source = element.getAsJsonObject();
                Set<String> keys = source.keySet();
                // Blocks follow each object's key order, which Gson keeps as inserted; keys other
                // than addressee, phone and url add nothing.
                for (String key : keys) {
                    String value = source.get(key).getAsString();
                    switch (key) {
                        // The addressee key triggers the whole mail block, which reads every
                        // address field. Example: city "A", territory "B", zip "C" give "A, B C".
                        case "addressee":
                            String addressee = JsonTool.getStringOrEmpty(source, "addressee");
                            String address1 = JsonTool.getStringOrEmpty(source, "address1");
                            String address2 = JsonTool.getStringOrEmpty(source, "address2");
                            String city = JsonTool.getStringOrEmpty(source, "city");
                            String territory = JsonTool.getStringOrEmpty(source, "territory");
                            String zip = JsonTool.getStringOrEmpty(source, "zip");
                            sb.append("<p style=\"margin:3px;font-size:14px\"><i>By mail: </i>Mail your written request to: </p>");
                            sb.append("<div style=\"padding-left:20%;font-size: 14px\">");
                            sb.append(addressee).append("<br/>");
                            sb.append(address1).append("<br/>");
                            // The second address line is emitted only if it is non-blank after
                            // trimming.
                            if (!TextUtils.isEmpty(address2.trim())) sb.append(address2).append("<br/>");
                            sb.append(city).append(", ");
                            sb.append(territory).append(" ");
                            sb.append(zip);
                            sb.append("</div>");
                            break;
                        case "phone":
                            sb.append("<p style=\"margin:3px;margin-top:10px;font-size:14px\"><i>By telephone: </i>");
                            // The same value serves as both the tel: target and the visible text.
                            sb.append("Call toll free at <a href=\"tel:").append(value).append("\">").append(value).append("</a>").append("</p>");
                            break;
                        case "url":
                            sb.append("<p style=\"margin:3px;font-size:14px\"><i>On the web: </i>");
                            sb.append("<a href=\"").append(value).append("\">").append(value).append("</a>").append("</p>");
                            break;
                    }
                }
            }
            sb.append("</td></tr></table>");
        }
        return sb.toString();
    }

    /**
     * A utility method to extract primary source
     */
    public final String getPrimarySourceName(JsonArray data) {
        String primaryName = "";
        if (data != null && data.size() > 0) {
            for (JsonElement e : data) {
                if (e.isJsonObject()) {
                    JsonObject obj = e.getAsJsonObject();
                    // If several entries are flagged, the last one wins.
                    if (JsonTool.getBoolean(obj, "primary_source", false)) {
                        primaryName = JsonTool.getStringOrEmpty(obj, "display_name");
                    }
                }
            }
            if (TextUtils.isEmpty(primaryName)) { // fall back to the first in the list
                // This also applies when the flagged entry has an empty display_name.
                primaryName = JsonTool.getStringOrEmpty(data.get(0).getAsJsonObject(), "display_name");
            }
        }
        return primaryName;
    }

}
