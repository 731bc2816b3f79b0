/*
 * Fetches a JSON config over HTTP, checks it, and splits it into features, instance, business-rule
 * and style sections, plus a flat map of content items keyed by their JSON path. fetchConfig
 * builds a GET request whose URL is made from the host, client type, app version and platform id.
 * responseHandler parses the body, and load then resets the sections and fills them again.
 * isLoaded becomes true once the styles section exists. Most getters, and load itself, synchronize
 * on the instance, so a reader never sees a half-filled config. Static helpers add underline,
 * color and click spans to TextView text, and many later methods are other names that just forward
 * to these.
 */
package com.obrito.plugin;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dratara.sdk.utility.JsonTool;
import com.obrito.plugin.utility.SypiLog;

import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Loads the configuration from a plugin-config service for screen, business rules, and content.
 */
public class ConfigManager2 {

    /**
     * getContent returns this shared item for any path it cannot resolve, so callers can call
     * getValue on the result without a null check.
     */
    public static final ContentItem EMPTY_CONTENT = new ContentItem("c", "c");

    // Local cache of deserialized LabelBinding objects
    public final Map<String, ContentItem> contentMap = new TreeMap<>();

    /**
     * The host supplies the SDK client, used both for sending the request and for the client and
     * platform ids in the URL, and the custom host, used to choose dev or production.
     */
    public final PlugInCore host;

    public ScreenJson businessRulesConfig;
    public ScreenJson featuresConfig;
    public ScreenJson instanceConfig;
    public FormStyle stylesConfig;
    /**
     * When non-null, this replaces the host chosen by resolveHost.
     */
    public String overrideHost;
    /**
     * This is only true when dark mode was asked for and the loaded features also enable it (see
     * setDarkMode).
     */
    public boolean darkMode = false;
    /**
     * An empty value makes resolveVersion fall back to the release id.
     */
    public String appVersionOverride = "";


    /**
     * Turns the HTTP response body into a JsonObject. Any failure, including a null stream, is
     * logged and gives null instead of throwing. The stream is closed in the finally block whether
     * or not parsing worked.
     */
    public PluginBase responseHandler = new PluginBase() {
        @Override
        public JsonObject transform(HttpResponse response) {
            JsonObject object = null;
            InputStream input = null;
            try {
                input = response.getStream();
                if (null == input) throw new FetchException("Input stream is null");
                object = ApiRequest.parseJsonResponse(input);
            } catch (Throwable ex) {
                SypiLog.logStackTrace(ex);
            } finally {
                IoUtils.close(input);
            }
            return object;
        }
    };

    /**
     * The request is a GET whose whole URL is overridden with buildConfigUrl, and its result is
     * produced by responseHandler.
     */
    public ApiRequest buildRequest() {
        final ApiRequest request = new ApiRequest(host.getConfigManager().getSdkClient());
        request.setMethod(ApiRequest.HttpMethod.GET);
        String endpoint = buildConfigUrl();
        SypiLog.i("", "config url " + endpoint);
        request.setOverrideUrl(endpoint);
        request.setListener(responseHandler);
        return request;
    }

    public ConfigManager2(PlugInCore appContext) {
        host = appContext;
    }

    /**
     * load checks the parsed object and throws FetchException when it is null, empty, an apiError
     * reply, or missing a required section.
     */
    public void fetchConfig() throws Exception {
        final ApiRequest request = buildRequest();
        JsonObject object = request.executeAndParse();
        if( AppEventHub.getInstance().isFeatureEnabled() || request.isDebugEnabled()) {
            SypiLog.e("", "Response [[ Config ]]:" + "\n" + "%s\n", object.toString());
        }
        load(object);
    }

    /**
     * The path parts are joined with ContentItem.joinPath, the same key that collectContent stores
     * under. For example, getContent("accountSelect", "currentBalance") looks up the key joined
     * from those two names. The current styles are attached to the item on every lookup. A null or
     * empty path, or an unknown key, gives EMPTY_CONTENT.
     */
    public synchronized ContentItem getContent(String... path) {
        if (null == path || 0 == path.length) return EMPTY_CONTENT;
        String labelPath = ContentItem.joinPath(path);
        ContentItem labelBinding = contentMap.get(labelPath);
        if (null == labelBinding) return EMPTY_CONTENT;
        labelBinding.setTheme(stylesConfig);
        return labelBinding;
    }

    public synchronized ScreenJson getInstance() {
        return instanceConfig;
    }

    /**
     * reset runs first, so a rejected config leaves all sections null and isLoaded false. The keys
     * features, content, instance and styles are all required, while businessRules is optional and
     * defaults to an empty object. Styles are built last, so isLoaded only turns true after the
     * other sections are set.
     */
    public synchronized void load(JsonObject object)  throws Exception {
        reset();
        if(null == object || 0 >= object.size()) throw new FetchException("Invalid Sypi Config");
        if(object.has("apiError")) throw new FetchException("Invalid Sypi Config");
        if(object.has("features") && object.has("content") && object.has("instance") &&
                object.has("styles")) {
            featuresConfig = new ScreenJson(
                    JsonTool.getJsonObject(object, "features", new JsonObject()), this);
            instanceConfig = new ScreenJson(
                    JsonTool.getJsonObject(object, "instance",  new JsonObject()), this);
            businessRulesConfig = new ScreenJson(
                    JsonTool.getJsonObject(object, "businessRules",  new JsonObject()), this);
            JsonObject contentObject = JsonTool.getJsonObject(object, "content");
            collectContent(contentObject, new LinkedList<>());
            JsonObject stylesObject = JsonTool.getJsonObject(object, "styles");
            stylesConfig = new FormStyle(stylesObject, this);
        } else {
            throw new FetchException("Invalid Sypi Config");
        }
    }

    public synchronized boolean isDarkMode() {
        return darkMode;
    }

    public synchronized ScreenJson getFeatures() {
        return featuresConfig;
    }

    /**
     * This call is ignored until features are loaded. The stored flag is the request ANDed with
     * the features' darkMode value, which defaults to false. For example, a request of true while
     * darkMode is absent stores false.
     */
    public synchronized void setDarkMode(boolean darkMode) {
        if (null != featuresConfig) {
            this.darkMode = darkMode && featuresConfig.getBoolean("darkMode", false);
        }
    }

    public ScreenJson getPluginConfig() {
        return getBusinessRules();
    }

    public synchronized ScreenJson getBusinessRules() {
        return businessRulesConfig;
    }

    public String getAppVersion() {
        return appVersionOverride;
    }

    public void setAppVersion(String src) {
        appVersionOverride = src;
    }

    /**
     * This keys on stylesConfig because load assigns it last.
     */
    public synchronized boolean isLoaded() {
        return (null != stylesConfig);
    }

    public synchronized void reset() {
        featuresConfig = null;
        instanceConfig = null;
        businessRulesConfig = null;
        stylesConfig = null;
    }

    /**
     * This needs an exact, case-insensitive match. "DC" maps to dcProductName, "plcc" maps to
     * plccProductName, and anything else, or null, gives "". Business rules must be loaded.
     */
    public synchronized String getProductName(String accountType) {
        if( null != accountType ) {
            String productType = accountType.toLowerCase(Locale.ROOT);
            if( productType.equals("dc")) return getBusinessRules().getString("constants", "dcProductName");
            if( productType.equals("plcc")) return getBusinessRules().getString("constants", "plccProductName");
        }
        return "";
    }

    /**
     * Unlike getProductName, this matches substrings after lowercasing. For example, "DUAL_CARD"
     * gives dcProductName. "dual" is checked first, so a type that contains both words gets the
     * dual-card name.
     */
    public synchronized String findProductName(final String accountType) {
        if (null != accountType) {
            final String productType = accountType.toLowerCase(Locale.ROOT);
            if (productType.contains("dual")) {
                return getBusinessRules().getString("constants", "dcProductName");
            }
            if (productType.contains("plcc")) {
                return getBusinessRules().getString("constants", "plccProductName");
            }
        }
        return "";
    }

    /**
     * Reads validation/<fieldName>/regex from the business rules, which must already be loaded.
     */
    public synchronized String getValidationRegex(final String fieldName) {
        return businessRulesConfig.getString("validation", fieldName, "regex");
    }

    /**
     * An empty field name or a missing regex falls back to ".+", which means at least one
     * character. A malformed regex in the config makes Pattern.compile throw
     * PatternSyntaxException.
     */
    public synchronized Pattern getPattern(final String fieldName) {
        String pattern = null;
        if (!TextUtils.isEmpty(fieldName)) pattern = getValidationRegex(fieldName);
        if (TextUtils.isEmpty(pattern)) pattern = ".+";
        return Pattern.compile(pattern);
    }

    /**
     * An empty key or a missing constant gives the text "Undefined Error", never null or empty.
     */
    public synchronized String getConstant(String key) {
        String value = null;
        if (!TextUtils.isEmpty(key)) value = businessRulesConfig.getString("constants", key);
        if (TextUtils.isEmpty(value)) value = "Undefined Error";
        return value;
    }

    /**
     * Returns "" before a config is loaded, and when officialCompanyName is absent.
     */
    public synchronized String getCompanyName() {
        if(null == instanceConfig) return "";
        return getInstance().getStringValue("officialCompanyName", "");
    }

    /**
     * This getter is not synchronized and returns null until load has built the styles.
     */
    public FormStyle getStyles() {
        return stylesConfig;
    }

    /**
     * Only the first occurrence is underlined. partialText must be non-null, since String.indexOf
     * throws on null. SpannableString.valueOf keeps any spans the text already has.
     */
    public static void underlineText(final TextView textView, final String partialText) {
        if (textView == null) return;

        final CharSequence text = textView.getText();

        int index = text.toString().indexOf(partialText);

        // If found then get the index else just return
        if (index < 0) return;

        // Get the range from the index and length of the text
        int end = index + partialText.length();

        SpannableString spannedText = SpannableString.valueOf(text);

        // Underline the range
        spannedText.setSpan(new UnderlineSpan(), index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannedText);
    }

    public static void linkifyText(
            final TextView textView,
            final String linkText,
            final int colorId,
            final ClickableSpan listener) {
        // only the linkText gets the colored underline, not the whole TextView

        if (textView == null) return;

        // Nothing is done for empty link text, a zero color or a null listener. colorId is used as
        // a color int by ForegroundColorSpan, not as a resource id.
        if (TextUtils.isEmpty(linkText) || 0 == colorId || listener == null) return;

        final CharSequence text = textView.getText();

        // Get the start of the linkText
        final int start = text.toString().indexOf(linkText);
        // end is computed before the -1 check, but it is only used once start is found.
        final int end = start + linkText.length();

        if (start == -1) return;
        applySpan(textView, start, end, colorId, listener);
    }

    /**
     * Uses the style's link color, so the styles must be loaded before this is called.
     */
    public void linkifyRange(final TextView tvText, final int start, final int end, final ClickableSpan listener) {
        applySpan(tvText, start, end, stylesConfig.getLinkColor(), listener);
    }

    /** Makes the given link text inside the view's text clickable; nothing when it is absent. */
    public static void applyLink(final TextView tvText, String linkText, int colorId, final ClickableSpan listener) {
        // Only the first occurrence is linked. For example, in "Read terms here" with link text
        // "terms", start is 5 and end is 10.
        int start = TextUtils.isEmpty(linkText) ? -1 : tvText.getText().toString().indexOf(linkText);
        if (start >= 0) {
            applySpan(tvText, start, start + linkText.length(), colorId, listener);
        }
    }

    /**
     * The call is skipped for a null view, a negative start, a zero color, a null listener, or an
     * end past the text length. The click, color and underline spans all cover the same start to
     * end range.
     */
    public static void applySpan(final TextView tvText, int start, int end, int colorId, final ClickableSpan listener) {
        if (tvText == null || start < 0 || colorId == 0 || listener == null) return;

        final CharSequence text = tvText.getText();

        if (end > text.toString().length()) return;

        // Get the link range and make it clickable
        SpannableString spannableString = SpannableString.valueOf(text);
        spannableString.setSpan(listener, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // sets the foreground color of the linkText text
        spannableString.setSpan(new ForegroundColorSpan(colorId), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // underlines the linkText text
        spannableString.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvText.setText(spannableString);
        // ClickableSpan only receives taps when the TextView has a link movement method, so one is
        // installed unless a LinkMovementMethod is already set.
        if (!(tvText.getMovementMethod() instanceof LinkMovementMethod)) {
            tvText.setMovementMethod(LineBoundLinkMovementMethod.getInstance());
        }
    }

    /**
     * Walks the content tree depth-first. list holds the keys from the content root down to the
     * current node. A node with no object children becomes a ContentItem stored under its path.
     * For example, {"accountSelect":{"currentBalance":{...leaf...}}} is stored with path parts
     * accountSelect and currentBalance.
     */
    public final synchronized void collectContent(final JsonObject node, final LinkedList<String> list) {
        if (isLeaf(node)) {
            ContentItem binding = new ContentItem(list, node);
            this.contentMap.put(binding.getPath(), binding);
        } else {
            Iterator<Map.Entry<String, JsonElement>> it = node.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, JsonElement> entry = it.next();
                JsonElement child = entry.getValue();
                // Non-object children of an inner node are skipped. addLast and removeLast keep
                // list matching the recursion depth, and a repeated path replaces the earlier
                // entry.
                if (child.isJsonObject()) {
                    JsonObject json = child.getAsJsonObject();
                    list.addLast(entry.getKey());
                    collectContent(json, list);
                    list.removeLast();
                }
            }
        }
    }

    /** Check if JsonObject has any child objects */
    public static boolean isLeaf(final JsonObject object) {
        // Null values are skipped, and an empty object counts as a leaf.
        Iterator<Map.Entry<String, JsonElement>> it = object.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, JsonElement> entry = it.next();
            JsonElement childNode = entry.getValue();
            if(null == childNode) continue;
            if(childNode.isJsonObject()) return false;
        }
        return true;
    }

    /**
     * An override always wins. Otherwise the dev or production config host is chosen from the
     * SDK's custom host setting.
     */
    public final String resolveHost() {
        if (null != overrideHost) return overrideHost;
        if (SynchronyPlugIn.Environment.isDev(host.getConfigManager().getCustomHost())) {
            return "config-dev.sdk.example";
        } else {
            return "config.sdk.example";
        }
    }

    public void setHostOverride(String overrideHost) {
        this.overrideHost = overrideHost;
    }

    public final String buildConfigUrl() {
        ClientInfo clientInfo = host.getConfigManager().getSdkClient().getClientInfo();
        // The URL is built as host/clientType/version/platform/config.json, with the WebUrl
        // formatted by its string form. For example, client type 3, version 5.0 and platform 1
        // give <host>/3/5.0/1/config.json.
        return String.format(Locale.US, "%s/%d/%s/%d/config.json",
                new WebUrl(resolveHost()), clientInfo.getClientTypeId(), resolveVersion(), clientInfo.getPlatformId());
    }

    /**
     * An empty override falls back to the release id from ClientInfo.
     */
    public final String resolveVersion() {
        if (TextUtils.isEmpty(appVersionOverride)) {
            return ClientInfo.getReleaseId();
        }
        return appVersionOverride;
    }

    // The names the screens use for the parts above.

    /** The account's card product type, kept for the lookups that default to it. */
    public String cardProductType = "";

    /**
     * Returns this same instance, not a separate product config.
     */
    public ConfigManager2 getProductConfig() {
        return this;
    }

    public synchronized void setCardProductType(String cardProductType) {
        this.cardProductType = cardProductType;
    }

    public synchronized String getCardType() {
        return cardProductType;
    }

    /**
     * getRef, getLabel, getElement, getStyle(path) and getText all forward to getContent, so they
     * share its EMPTY_CONTENT fallback.
     */
    public ContentItem getRef(String... path) {
        return getContent(path);
    }

    public ContentItem getLabel(String... path) {
        return getContent(path);
    }

    public ContentItem getElement(String... path) {
        return getContent(path);
    }

    public ContentItem getStyle(String... path) {
        return getContent(path);
    }

    public FormStyle getStyle() {
        return getStyles();
    }

    public FormStyle getPalette() {
        return getStyles();
    }

    public FormStyle getColorPalette() {
        return getStyles();
    }

    /**
     * getConfig, getSettings, getConstants, getEndpoints and getUrls each return the whole
     * business-rules object, not a subsection of it.
     */
    public ScreenJson getConfig() {
        return getBusinessRules();
    }

    public ScreenJson getSettings() {
        return getBusinessRules();
    }

    public ScreenJson getConstants() {
        return getBusinessRules();
    }

    public ScreenJson getEndpoints() {
        return getBusinessRules();
    }

    public ScreenJson getUrls() {
        return getBusinessRules();
    }

    public ScreenJson getFeatureToggles() {
        return getFeatures();
    }

    /**
     * Both product-name aliases use findProductName's substring matching, not getProductName's
     * exact matching.
     */
    public String getProductNameForProductType(String productType) {
        return findProductName(productType);
    }

    public String getProductDisplayName(String productType) {
        return findProductName(productType);
    }

    public void setClickableSpan(final TextView tvText, final int start, final int end, final ClickableSpan listener) {
        linkifyRange(tvText, start, end, listener);
    }

    /**
     * linkify and addLinkSpanForText both forward to linkifyText, while addLinkSpan and
     * applyLinkRange forward to applySpan.
     */
    public static void linkify(TextView textView, String linkText, int colorId, ClickableSpan listener) {
        linkifyText(textView, linkText, colorId, listener);
    }

    public static void addLinkSpanForText(TextView textView, String linkText, int colorId, ClickableSpan listener) {
        linkifyText(textView, linkText, colorId, listener);
    }

    public static void addLinkSpan(TextView tvText, int start, int end, int colorId, ClickableSpan listener) {
        applySpan(tvText, start, end, colorId, listener);
    }

    public static void applyLinkRange(TextView tvText, int start, int end, int colorId, ClickableSpan listener) {
        applySpan(tvText, start, end, colorId, listener);
    }

    /**
     * The new host and version take effect the next time buildConfigUrl runs.
     */
    public void setConfigHost(String configHost) {
        setHostOverride(configHost);
    }

    public void setConfigVersion(String version) {
        setAppVersion(version);
    }

    public ContentItem getText(String... path) {
        return getContent(path);
    }
}
