/*
 * Builds, signs, sends and parses one JSON request to the plug-in's server. Callers set the
 * request type, method, body fields and parameters, then call one of the execute methods. Each
 * execute method first hands this request to the HTTP client, and executeRaw and executeSync then
 * add a signature parameter. The body is a two-element JSON array, the device info followed by the
 * body object, assembled once by buildLogJson. The path joins the client type, platform and
 * release ids with the request type, and only GET requests add a query string.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.obrito.plugin.utility.SypiLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Formatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

public class ApiRequest {

    /**
     * Charset used to turn the body and the encoded GET path into bytes for signing and sending.
     */
    public static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Thirty seconds expressed in milliseconds, 30000.
     */
    public static final long TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(30);

    public final BackgroundExecutor gdk;
    public final Context context;
    public JsonObject deviceInfo;
    public String host;
    public HttpMethod method;
    public String scheme;

    /**
     * Maps each parameter name to a list of values in insertion order; addParameter appends, so a
     * repeated name keeps every value it was given.
     */
    public final Map parameters = new LinkedHashMap();
    /**
     * Held weakly: if nothing else keeps the transformer alive it can be collected, and execute
     * then returns null.
     */
    public WeakReference listenerRef;
    public String overrideUrl;
    public Object result;
    public RequestFactory.Request2 httpClient;
    public String requestType;

    /**
     * Once built, this array holds the same deviceInfo and requestBody objects, so later additions
     * to them show up in it; bytes already cached by getBodyBytes stay as they were.
     */
    public final JsonArray requestLog = new JsonArray();
    public final JsonObject requestBody = new JsonObject();
    public byte[] bodyBytes;
    public boolean cacheBody;
    public String responseText;
    public final QueryParams queryBuilder;
    public boolean signed;
    public boolean queryAppended;
    public boolean logged;
    public boolean debugEnabled;

    /** A request to the plug-in's server through the current SDK client. */
    public ApiRequest(String type) {
        this(PlugInCore.getOrCreateInstance().getDispatcher(), type);
    }

    public ApiRequest(BackgroundExecutor gdk) {
        this(gdk, null, null);
    }

    public ApiRequest(BackgroundExecutor gdk, String type) {
        this(gdk, type, null);
    }

    public ApiRequest(BackgroundExecutor gdk, ResultTransformer transformer) {
        this(gdk, null, transformer);
    }

    /**
     * A null gdk is rejected. The application context is kept, not the given one. The scheme and
     * host come from the client's base URL.
     */
    public ApiRequest(BackgroundExecutor gdk, String type, ResultTransformer transformer) {
        // Defaults are signed, POST, https and no override URL; the scheme is replaced further
        // down from the client's base URL.
        signed = true;
        listenerRef = new WeakReference(null);
        overrideUrl = null;
        result = null;
        bodyBytes = null;
        cacheBody = false;
        responseText = "";
        queryBuilder = new QueryParams();
        queryAppended = false;
        logged = false;
        debugEnabled = false;
        method = HttpMethod.POST;
        scheme = "https";
        // Checked after the defaults are assigned; a null gdk throws IllegalArgumentException
        // before any field that depends on it is read.
        if (gdk == null) {
            throw new IllegalArgumentException("Must have a gdk instance");
        }
        this.gdk = gdk;
        requestType = type;
        context = gdk.getContext().getApplicationContext();
        // buildDeviceInfo reads this.gdk, so it must run after gdk is assigned above.
        deviceInfo = buildDeviceInfo();
        WebUrl baseUrl = new WebUrl(gdk.getClientInfo().deviceProfile.url);
        scheme = baseUrl.uri.getScheme();
        host = baseUrl.getHost();
        // The default HTTP request is created before setListener runs, so at that moment the
        // listener reference is still empty.
        httpClient = RequestFactory.createDefaultRequest(this);
        setListener(transformer);
    }

    public ApiRequest setMethod(HttpMethod newMethod) {
        method = newMethod;
        return this;
    }

    public HttpMethod getMethod() {
        return method;
    }

    /**
     * Returns the first element as an object, for example [{"a":1},{"b":2}] gives {"a":1}; a null
     * array, an empty array or a non-object first element each throw FetchException.
     */
    public static JsonObject extractFirstObject(JsonArray ja) throws FetchException {
        JsonObject object = null;
        if (ja == null) {
            throw new FetchException("Json array in response is missing");
        } else if (ja.size() < 1) {
            throw new FetchException("Json array in response is empty");
        } else {
            JsonElement el = ja.get(0);
            if (!el.isJsonObject()) {
                throw new FetchException("Element in json array is not a json object");
            } else {
                object = el.getAsJsonObject();
                return object;
            }
        }
    }

    public ApiRequest setOverrideUrl(String overrideUrl) {
        this.overrideUrl = overrideUrl;
        return this;
    }

    /**
     * The listener's transform turns the response into the result, and with no listener the result
     * is null. The client is closed before returning in every case. Unlike executeRaw and
     * executeSync, this method adds no signature parameter. FetchException passes through
     * unchanged, and any other throwable is wrapped in one.
     */
    @SneakyThrows
    @SuppressWarnings("unchecked")
    public <T> T execute() throws FetchException {
        httpClient.setParams(this);
        try {
            Object transformed;
            try {
                HttpResponse response = httpClient.executeAndCache();
                ResultTransformer listener = getListener();
                transformed = listener != null ? listener.transform(response) : null;
            } finally {
                closeQuietly();
            }

            return (T) transformed;
        } catch (FetchException ex) {
            throw ex;
        } catch (Throwable ex) {
            throw new FetchException(ex);
        }
    }

    @SneakyThrows
    public HttpResponse executeRaw() {
        httpClient.setParams(this);
        // Computed after setParams; for POST, signing builds and caches the body bytes. Since
        // addParameter appends, calling this method twice leaves two signature values under the
        // name.
        addParameter("X-GPS-Signature", computeSignature());
        try {
            // Logging runs when either the hub feature flag or this request's own debug flag is
            // on.
            if (AppEventHub.getInstance().isFeatureEnabled() || debugEnabled) {
                SypiLog.e("", "Request [[ %s ]]:\n%s\n", new Object[]{requestType, buildLogJson().toString()});
            }
            HttpResponse response;
            try {
                response = httpClient.execute();
                if (AppEventHub.getInstance().isFeatureEnabled() || debugEnabled) {
                    SypiLog.e("", "Response [[ %s ]]:\n%s\n", new Object[]{requestType, response.toString()});
                }
            } finally {
                closeQuietly();
            }
            return response;
        } catch (FetchException ex) {
            throw ex;
        } catch (Throwable ex) {
            throw new FetchException(ex);
        }
    }

    @SneakyThrows
    public HttpResponse executeSync() {
        httpClient.setParams(this);
        addParameter("X-GPS-Signature", computeSignature());
        try {
            if (AppEventHub.getInstance().isFeatureEnabled() || debugEnabled) {
                SypiLog.e("", "Request [[ %s ]]:\n%s\n", new Object[]{requestType, buildLogJson().toString()});
            }
            try {
                // The whole stream is parsed as JSON and rewrapped with the original headers and
                // status code into a new HttpResponse.
                HttpResponse response2 = httpClient.executeAndCache();
                InputStream stream = response2.getStream();
                JsonObject json = parseJsonResponse(stream);
                if (AppEventHub.getInstance().isFeatureEnabled() || debugEnabled) {
                    SypiLog.e("", "Response [[ %s ]]:\n%s\n", new Object[]{requestType, json.toString()});
                }
                return new HttpResponse(json, response2.getHeaders(), response2.getStatusCode());
            } finally {
                closeQuietly();
            }
        } catch (FetchException ex) {
            throw ex;
        } catch (Throwable ex) {
            throw new FetchException(ex);
        }
    }

    public void cancel() {
        this.httpClient.cancel();
    }

    public void closeQuietly() {
        try {
            this.httpClient.close();
        } catch (Throwable ex) {
            SypiLog.logStackTrace(ex);
        }
    }

    /**
     * The first character decides the path: '{' or '[' is parsed with Gson, and an array yields
     * its first object. Anything else is read whole and thrown as the message of a FetchException,
     * so a body of "Service unavailable" throws with exactly that text. An empty stream reads -1,
     * which as a char is neither bracket, so it throws with an empty message.
     */
    public static JsonObject parseJsonResponse(InputStream responseStream) throws FetchException, IOException {
        JsonObject result = null;
        BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "UTF-8"));
        // The mark covers the one character peeked below, so reset can return to the start of the
        // stream in either branch.
        reader.mark(10);
        char c = (char)reader.read();
        if (c == '{' || c == '[') {
            reader.reset();
            Gson gson = new Gson();
            JsonReader jsonReader = gson.newJsonReader(reader);
            JsonToken type = jsonReader.peek();
            switch(type) {
                case BEGIN_OBJECT:
                    result = (JsonObject)gson.fromJson(jsonReader, JsonObject.class);
                    break;
                case BEGIN_ARRAY:
                    result = extractFirstObject((JsonArray)gson.fromJson(jsonReader, JsonArray.class));
                    break;
                default:
                    result = null;
            }
        } else {
            reader.reset();
            // The "\A" delimiter matches only at the start of input, so next() returns all the
            // remaining text as one token.
            Scanner scanner = (new Scanner(reader)).useDelimiter("\\A");
            String responseString = scanner.hasNext() ? scanner.next() : "";
            throw new FetchException(responseString);
        }
        return result;
    }

    public ApiRequest setUrl(String url) {
        return setOverrideUrl(url);
    }

    public ApiRequest setMethod(String methodName) {
        return setMethodByName(methodName);
    }

    /**
     * Only "get", in any letter case, selects GET; every other name, null included, selects POST.
     */
    public ApiRequest setMethodByName(String methodName) {
        if ("get".equalsIgnoreCase(methodName)) {
            method = HttpMethod.GET;
        } else {
            method = HttpMethod.POST;
        }

        return this;
    }

    public ApiRequest setListener(ResultTransformer listener) {
        listenerRef = new WeakReference(listener);
        return this;
    }

    public ResultTransformer getListener() {
        return (ResultTransformer)listenerRef.get();
    }

    /**
     * Does nothing when deviceInfo is null; otherwise adds latitude and longitude to the device
     * info, the first element of the body.
     */
    public ApiRequest setLocation(double lat, double lng) {
        if (deviceInfo == null) {
            return this;
        } else {
            deviceInfo.addProperty("latitude", lat);
            deviceInfo.addProperty("longitude", lng);
            return this;
        }
    }

    public ApiRequest addBodyElement(String key, JsonElement el) {
        requestBody.add(key, el);
        return this;
    }

    public ApiRequest addBodyBoolean(String key, Boolean value) {
        requestBody.addProperty(key, value);
        return this;
    }

    public ApiRequest addBodyNumber(String key, Number value) {
        requestBody.addProperty(key, value);
        return this;
    }

    public ApiRequest addBodyString(String key, String value) {
        requestBody.addProperty(key, value);
        return this;
    }

    /**
     * A null or empty key or value is dropped without error. Values for a repeated key are
     * appended, so ("a","1") then ("a","2") gives a→[1,2].
     */
    public ApiRequest addParameter(String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            List group;
            if (parameters.containsKey(key)) {
                group = (List)parameters.get(key);
            } else {
                group = new ArrayList();
                parameters.put(key, group);
            }

            group.add(value);
        }

        return this;
    }

    /**
     * Each value list is copied into a new ArrayList, so adding to the copy's lists leaves this
     * request's lists unchanged.
     */
    public Map copyParameters() {
        Map copy = new LinkedHashMap();
        if (parameters.isEmpty()) {
            return copy;
        }
        for (Map.Entry entry : (Set<Map.Entry>) parameters.entrySet()) {
            copy.put((String) entry.getKey(), new ArrayList((Collection) entry.getValue()));
        }
        return copy;
    }

    public JsonObject buildDeviceInfo() {
        JsonObject info = new JsonObject();
        this.gdk.getClientInfo().addDeviceProperties(info);
        return info;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public void enableDebug() {
        debugEnabled = true;
    }

    /**
     * Guarded by logged, so the device info and body go into the array only once, and request_type
     * is written into the body only on that first call; later calls return the same array.
     */
    public synchronized JsonArray buildLogJson() {
        if (logged) {
            return requestLog;
        } else {
            requestLog.add(deviceInfo);
            requestBody.addProperty("request_type", requestType);
            requestLog.add(requestBody);
            logged = true;
            return requestLog;
        }
    }

    /**
     * When cacheBody is true, returns bodyBytes as it stands, which is null unless it was set
     * elsewhere. Otherwise the bytes are built from the log JSON on the first call and reused
     * after that.
     */
    public byte[] getBodyBytes() {
        if (cacheBody) {
            return bodyBytes;
        } else {
            if (bodyBytes == null) {
                bodyBytes = buildLogJson().toString().getBytes(UTF8);
            }

            return bodyBytes;
        }
    }

    public String getResponseText() {
        return responseText;
    }

    /**
     * Only GET appends a query; buildRequestPath uses the URL form of the query, while
     * buildEncodedRequestPath uses the signing form for the signature.
     */
    public synchronized String buildRequestPath() {
        StringBuilder b = new StringBuilder();
        Formatter f = new Formatter(b, Locale.US);
        this.appendPath(b, f);
        if (method != HttpMethod.GET) {
            return b.toString();
        } else {
            b.append(queryBuilder.toUrlQuery());
            return b.toString();
        }
    }

    public synchronized String buildEncodedRequestPath() {
        StringBuilder b = new StringBuilder();
        Formatter f = new Formatter(b, Locale.US);
        appendPath(b, f);
        if (method != HttpMethod.GET) {
            return b.toString();
        } else {
            b.append(queryBuilder.toSigningQuery());
            return b.toString();
        }
    }

    public synchronized void appendPath(StringBuilder b, Formatter f) {
        ClientInfo clientInfo = gdk.getClientInfo();
        // For example, client type 3, platform 2, release r1 and type login give
        // "/mobile/3/2/r1/login".
        f.format("%s/%d/%d/%s/%s", new Object[]{"/mobile", clientInfo.getClientTypeId(), clientInfo.getPlatformId(), ClientInfo.getReleaseId(), requestType});
        // Records, on the first call for a non-POST method, that a path was built.
        if (method != HttpMethod.POST && !queryAppended) {
            queryAppended = true;
        }

    }

    public BackgroundExecutor getGdk() {
        return gdk;
    }

    /**
     * An unsigned request yields an empty signature. GET signs the encoded path including its
     * query, and POST signs the body bytes, which builds and caches the body.
     */
    public String computeSignature() {
        if (!this.signed) {
            return "";
        } else {
            byte[] enc = method == HttpMethod.GET ? buildEncodedRequestPath().getBytes(UTF8) : getBodyBytes();
            return gdk.getSigner().sign(enc);
        }
    }

    /**
     * A non-empty override URL replaces the whole built URL, scheme and host included.
     */
    public String buildUrl() {
        return !TextUtils.isEmpty(overrideUrl) ? overrideUrl : String.format("%s://%s%s", new Object[]{scheme, host, buildRequestPath()});
    }

    public enum HttpMethod {
        GET, POST
    }

    // The names the request builders use for the parts above.

    /** Whether the session's authorization goes with this request. */
    public boolean authRequired = true;

    /** Marks a one-time code submit as part of a registration. */
    public void applyRegistration() {
        addParam("flow", "registration");
    }

    public ApiRequest setAuthRequired(boolean required) {
        authRequired = required;
        return this;
    }

    public ApiRequest setSigned(boolean signed) {
        this.signed = signed;
        return this;
    }

    /** The body goes out as JSON. */
    public ApiRequest setJsonBody() {
        responseText = "application/json";
        return this;
    }

    /** Holds personal data: never logged. */
    public ApiRequest markSensitive() {
        debugEnabled = false;
        return this;
    }

    public ApiRequest addHeader(String key, String value) {
        return addParameter(key, value);
    }

    /** Request parameters go with the device info, the first element of the body. */
    public void addParam(String key, String value) {
        // The String overload needs a non-empty key and a non-null value; the other overloads add
        // without any check.
        if (!TextUtils.isEmpty(key) && value != null) {
            deviceInfo.addProperty(key, value);
        }
    }

    public void addParam(String key, Boolean value) {
        deviceInfo.addProperty(key, value);
    }

    public void addParam(String key, Number value) {
        deviceInfo.addProperty(key, value);
    }

    public void addParam(String key, JsonElement value) {
        deviceInfo.add(key, value);
    }

    public void addExtraParam(String key, String value) {
        addParam(key, value);
    }

    public ApiRequest addBodyArray(String key, JsonArray array) {
        return addBodyElement(key, array);
    }

    public ApiRequest addBody(String key, JsonElement element) {
        return addBodyElement(key, element);
    }

    /** The session's profile id, as every signed-in request carries it. */
    public ApiRequest applyDefaults() {
        // Reads the session token; a null or empty token adds nothing to the body.
        String profileId = PlugInCore.getOrCreateInstance().getSessionManager().getSessionToken();
        if (!TextUtils.isEmpty(profileId)) {
            addBodyString("gps_syf_profileid", profileId);
        }
        return this;
    }

    public ApiRequest addDefaults() {
        return applyDefaults();
    }

    public void enableProfileId() {
        applyDefaults();
    }

    public JsonObject executeAndParse() throws FetchException {
        // The cast happens here, outside execute's try block, so a transform result of another
        // type raises ClassCastException rather than FetchException.
        return (JsonObject) execute();
    }

    /** Sends and returns the JSON answer. */
    public JsonObject getJson() throws FetchException {
        // Goes through executeSync, so the request is signed and the stream parsed directly, and
        // the listener is not used.
        return executeSync().getJsonBody();
    }

    /** Sends in the background, without waiting for the answer. */
    public void send() {
        // Runs on BackgroundExecutor's static execute; any failure is only logged, and the parsed
        // answer is discarded.
        BackgroundExecutor.execute(() -> {
            try {
                getJson();
            } catch (Throwable e) {
                SypiLog.logStackTrace(e);
            }
        });
    }
}
