package com.soltavan.android.belk.test;

import com.solsario.inked.MIClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import stubservers.DeepLinkServer;

/**
 * Plays the host app's part for the deep-link SDK, which has no React Native module: a step
 * "MIClient.method [json arguments]" calls that MIClient method (maps as maps), waits for its
 * callback and for the events the server gets to settle.
 */
public final class DeepLinkHost {
    /** What a call gave: the url its callback got, and the events the server got meanwhile. */
    public static class Result {
        public boolean waited, called, onMainThread;
        public String url;
        public final List<JSONObject> posted = new ArrayList<>();

        @Override
        public String toString() {
            StringBuilder text = new StringBuilder(!waited ? "done" : called ? "callback: " + url : "no callback");
            for (JSONObject event : posted) text.append("\n  posted: ").append(event);
            return text.toString();
        }
    }

    public static Result call(RunningApp app, String method, String jsonArgs) throws Exception {
        JSONArray args = new JSONArray(jsonArgs);
        int seen = DeepLinkServer.events().size();
        Result result = new Result();
        kotlin.jvm.functions.Function1<String, Unit> callback = url -> {
            result.called = true;
            result.onMainThread = android.os.Looper.myLooper() == android.os.Looper.getMainLooper();
            result.url = url;
            return Unit.INSTANCE;
        };
        switch (method) {
            case "start": MIClient.start(); break;
            case "setMIU": MIClient.setMIU(args.getString(0)); break;
            case "logEvent": MIClient.logEvent(args.getString(0), map(args.getJSONObject(1))); break;
            case "resolveUrlAsync": MIClient.resolveUrlAsync(args.getString(0), callback); break;
            case "checkPasteboardOnInstall": MIClient.checkPasteboardOnInstall(callback); break;
            default: MIClient.class.getMethod(method, Map.class).invoke(null, map(args.getJSONObject(0)));
        }
        boolean waits = result.waited = method.equals("resolveUrlAsync") || method.equals("checkPasteboardOnInstall");
        // Until the callback came (10 s at most), then until no event came for a second.
        for (long start = System.currentTimeMillis(), quiet = start; System.currentTimeMillis() - quiet < 1000; ) {
            app.idle();
            Thread.sleep(20);
            if (waits && !result.called && System.currentTimeMillis() - start < 10_000) quiet = System.currentTimeMillis();
            List<String> events = DeepLinkServer.events();
            for (String event : events.subList(seen, events.size())) result.posted.add(new JSONObject(event));
            if (events.size() > seen) quiet = System.currentTimeMillis();
            seen = events.size();
        }
        return result;
    }

    private static Object map(Object json) {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (java.util.Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, map(((JSONObject) json).opt(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) list.add(map(((JSONArray) json).opt(i)));
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, ?> map(JSONObject json) {
        return (Map<String, ?>) map((Object) json);
    }
}
