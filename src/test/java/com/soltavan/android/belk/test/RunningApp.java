package com.soltavan.android.belk.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.google.android.material.textfield.TextInputLayout;
import com.velsalix.adflowsdk.adflow.JavascriptEventBridge;

import org.json.JSONArray;
import stubservers.StubServers;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

/**
 * The app under Robolectric with React Native's part played here: MainActivity is started, the
 * modules come from the app's packages, and a call names "Module.method" with JSON arguments, as
 * the JavaScript side sends them. Activities the app starts are started and stacked; a finished one
 * hands its result back to the one that started it.
 */
public class RunningApp {
    public final ReactInstanceManager react;
    private final Deque<Activity> stack = new ArrayDeque<>();
    private final Deque<Intent> startIntents = new ArrayDeque<>();
    private final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<?>> controllers = new java.util.HashMap<>();
    private int jsCallsSeen;
    private final List<Intent> startedUnseen = new ArrayList<>();

    /** What a call gave: the promise's or callbacks' outcome, or null if nothing settled. */
    public static class Result {
        public boolean settled;
        public boolean resolved;
        public Object value;

        @Override
        public String toString() {
            return !settled ? "not settled" : (resolved ? "resolved: " : "rejected: ") + value;
        }
    }

    /** The sender id of the app's Firebase project. */
    public static final String FIREBASE_SENDER_ID = "804122345678";

    public RunningApp() throws Exception {
        StubServers.startAll();
        // A new app process: the card plug-in, and the file roots androidx's FileProvider cached,
        // keep nothing from an earlier run in this JVM.
        com.obrito.plugin.PlugInCore.instance = null;
        java.lang.reflect.Field fileRoots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        fileRoots.setAccessible(true);
        ((java.util.Map<?, ?>) fileRoots.get(null)).clear();
        // The user grants what the manifest asks for.
        android.app.Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(application.getPackageManager().getPackageInfo(
                application.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The device starts the manifest's content providers (androidx.startup's among them) with the app.
        for (android.content.pm.ProviderInfo provider : application.getPackageManager().getPackageInfo(
                application.getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS).providers) {
            application.getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
        // The device has the Play services app (the card plug-in checks for it), and its network
        // sends the card plug-in's built-in hosts to their stand-in on this machine.
        android.content.pm.PackageInfo playServices = new android.content.pm.PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(application.getPackageManager()).installPackage(playServices);
        // It has no biometrics enrolled (the card plug-in then offers none).
        ((org.robolectric.shadows.ShadowBiometricManager) org.robolectric.shadow.api.Shadow.extract(
                application.getSystemService(android.hardware.biometrics.BiometricManager.class))).setCanAuthenticate(false);
        // Firebase sets up the app's project (its google-services config) as the app starts.
        if (com.google.firebase.FirebaseApp.getApps(application).isEmpty()) {
            com.google.firebase.FirebaseApp.initializeApp(application, new com.google.firebase.FirebaseOptions(FIREBASE_SENDER_ID));
        }
        com.obrito.plugin.ClientProvider.instance = new PluginHosts(stubservers.plugin.PluginServer.url());
        com.obrito.plugin.PlugInCore.instance = null; // the card plug-in's core starts afresh, as in a new process
        PluginHosts.routeCertificate(stubservers.plugin.PluginServer.url());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        stack.push(main);
        startIntents.push(main.getIntent());
        react = main.getReactInstanceManager();
        idle();
    }

    /** The device hands an FCM message (its extras, as JSON) to the app's messaging service. */
    public void push(String extras) throws Exception {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        JSONObject json = new JSONObject(extras);
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            intent.putExtra(key, json.getString(key));
        }
        String service = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0).serviceInfo.name;
        Robolectric.buildService(Class.forName(service).asSubclass(android.app.Service.class), intent).create().startCommand(0, 1);
        idle();
    }

    /** The user taps the notification with this title. */
    public void tapNotification(String title) throws Exception {
        for (android.app.Notification posted : shadowOf(top().getSystemService(android.app.NotificationManager.class)).getAllNotifications()) {
            if (title.equals(String.valueOf(posted.extras.get(android.app.Notification.EXTRA_TITLE)))) posted.contentIntent.send();
        }
    }

    /** The device has biometrics enrolled (a fingerprint): the framework then says apps can authenticate. */
    public void biometricsEnrolled() {
        ((org.robolectric.shadows.ShadowBiometricManager) org.robolectric.shadow.api.Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(android.hardware.biometrics.BiometricManager.class))).setCanAuthenticate(true);
    }

    /**
     * The user answers the framework's biometric prompt that shows: "ok" with an enrolled finger,
     * "fail" with one that is not (the prompt stays), "cancel" with its negative button.
     */
    public void fingerprint(String answer) {
        idle();
        android.hardware.biometrics.BiometricPrompt prompt = org.robolectric.shadows.ShadowBiometricPrompt.getCurrentPrompt();
        if (prompt == null) throw new IllegalStateException("No biometric prompt shows");
        if (answer.equals("ok")) org.robolectric.shadows.ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        else if (answer.equals("fail")) org.robolectric.shadows.ShadowBiometricPrompt.failCurrentSessionOnce();
        else if (answer.equals("cancel")) org.robolectric.util.ReflectionHelpers.callInstanceMethod(
                org.robolectric.util.ReflectionHelpers.getField(prompt, "mBiometricServiceReceiver"), "onDialogDismissed",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, android.hardware.biometrics.BiometricPrompt.DISMISSED_REASON_NEGATIVE));
        else throw new IllegalArgumentException("fingerprint ok, fail or cancel, not " + answer);
        idle();
    }

    /** The user swipes the shown list of the top window up by its height. */
    public void scroll() {
        View list = find(window(), androidx.recyclerview.widget.RecyclerView.class);
        if (list == null || !list.isShown()) throw new IllegalStateException("No list shows on " + top().getClass().getSimpleName());
        list.scrollBy(0, list.getHeight());
        idle();
    }

    public Activity top() {
        return stack.peek();
    }

    public NativeModule module(String name) {
        for (NativeModule module : react.getNativeModules()) {
            if (module.getName().equals(name)) return module;
        }
        throw new IllegalArgumentException("No native module " + name);
    }

    /**
     * Calls "Module.method" with a JSON array of arguments and waits up to 10 s for it to settle, or
     * until it starts an activity (which then waits for the user).
     */
    public Result call(String moduleMethod, String jsonArgs) throws Exception {
        String[] names = moduleMethod.split("\\.");
        NativeModule module = module(names[0]);
        JSONArray args = new JSONArray(jsonArgs == null || jsonArgs.isEmpty() ? "[]" : jsonArgs);
        Result result = new Result();
        Method target = null;
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(names[1]) && method.isAnnotationPresent(ReactMethod.class)) {
                int jsArgs = 0;
                for (Class<?> type : method.getParameterTypes()) if (type != Promise.class) jsArgs++;
                if (jsArgs == args.length()) target = method;
            }
        }
        if (target == null) throw new IllegalArgumentException("No @ReactMethod " + moduleMethod + " taking " + args.length() + " arguments");
        Class<?>[] types = target.getParameterTypes();
        Object[] values = new Object[types.length];
        boolean waits = false;
        int callbacks = 0;
        for (int i = 0, j = 0; i < types.length; i++) {
            if (types[i] == Promise.class) {
                waits = true;
                values[i] = new PromiseImpl(settle(result, true), settle(result, false));
            } else if (types[i] == Callback.class) {
                waits = true;
                values[i] = settle(result, callbacks++ == 0);
                j++;
            } else {
                values[i] = fromJson(types[i], args.isNull(j) ? null : args.get(j));
                j++;
            }
        }
        Object returned = target.invoke(module, values);
        if (!waits) {
            result.settled = true;
            result.resolved = true;
            result.value = returned;
        }
        for (int i = 0; i < 3000 && !result.settled; i++) {
            if (!idle().isEmpty()) break;
            Thread.sleep(10);
        }
        idle();
        return result;
    }

    private static Callback settle(Result result, boolean resolved) {
        return args -> {
            result.settled = true;
            result.resolved = resolved;
            result.value = args.length == 1 ? args[0] : java.util.Arrays.asList(args);
        };
    }

    private static Object fromJson(Class<?> type, Object json) throws Exception {
        if (json == null) return type == boolean.class ? false : type == int.class || type == double.class ? 0 : null;
        if (type == int.class || type == Integer.class) return ((Number) json).intValue();
        if (type == double.class || type == Double.class) return ((Number) json).doubleValue();
        if (type == boolean.class || type == Boolean.class) return json;
        if (type == String.class) return json.toString();
        return toReadable(json);
    }

    public static Object toReadable(Object json) throws Exception {
        if (json instanceof JSONObject) {
            WritableMap map = new JavaOnlyMap();
            JSONObject object = (JSONObject) json;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = object.isNull(key) ? null : toReadable(object.get(key));
                if (value == null) map.putNull(key);
                else if (value instanceof Boolean) map.putBoolean(key, (Boolean) value);
                else if (value instanceof Integer) map.putInt(key, (Integer) value);
                else if (value instanceof Number) map.putDouble(key, ((Number) value).doubleValue());
                else if (value instanceof ReadableMap) map.putMap(key, (ReadableMap) value);
                else if (value instanceof ReadableArray) map.putArray(key, (ReadableArray) value);
                else map.putString(key, value.toString());
            }
            return map;
        }
        if (json instanceof JSONArray) {
            WritableArray array = new JavaOnlyArray();
            JSONArray list = (JSONArray) json;
            for (int i = 0; i < list.length(); i++) {
                Object value = list.isNull(i) ? null : toReadable(list.get(i));
                if (value == null) array.pushNull();
                else if (value instanceof Boolean) array.pushBoolean((Boolean) value);
                else if (value instanceof Integer) array.pushInt((Integer) value);
                else if (value instanceof Number) array.pushDouble(((Number) value).doubleValue());
                else if (value instanceof ReadableMap) array.pushMap((ReadableMap) value);
                else if (value instanceof ReadableArray) array.pushArray((ReadableArray) value);
                else array.pushString(value.toString());
            }
            return array;
        }
        return json;
    }

    /** The JavaScript calls (events emitted) since the last look, each {"Module.method", args...}. */
    public List<Object[]> newJsCalls() {
        List<Object[]> calls = react.getCurrentReactContext().getJSCalls();
        List<Object[]> fresh = new ArrayList<>(calls.subList(jsCallsSeen, calls.size()));
        jsCallsSeen = calls.size();
        return fresh;
    }

    /** The intents of the activities started since the last look (each idle, waits and calls included). */
    public List<Intent> newStarted() {
        List<Intent> fresh = new ArrayList<>(startedUnseen);
        startedUnseen.clear();
        return fresh;
    }

    /**
     * Runs the main looper; starts the activities the app asked for; hands a finished activity's
     * result back. Returns the intents of the activities started (one that names no activity of
     * the app, such as a document to view, is only returned).
     */
    public List<Intent> idle() {
        List<Intent> started = new ArrayList<>();
        for (boolean changed = true; changed; ) {
            changed = false;
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                started.add(intent);
                startedUnseen.add(intent);
                if (intent.getComponent() != null) start(intent);
                changed = true;
            }
            Activity top = stack.peek();
            if (top != null && top.isFinishing() && stack.size() > 1) {
                ShadowActivity shadow = shadowOf(top);
                stack.pop();
                controllers.remove(top).pause().stop().destroy(); // a finished activity ends
                Intent startIntent = startIntents.pop();
                shadowOf(stack.peek()).receiveResult(startIntent, shadow.getResultCode(), shadow.getResultIntent());
                changed = true;
            }
        }
        return started;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            org.robolectric.android.controller.ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            Activity activity = controller.get();
            controllers.put(activity, controller);
            stack.push(activity);
            startIntents.push(intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The view of the top window that a user finds by that name: a shown one with that text, hint or
     * content description (an icon's, such as a toolbar item's title), else the one with that id name
     * (the app's, or the card plug-in's in com.obrito.plugin.R), a shown one first.
     */
    public View view(String name) {
        View view = shown(name, found -> true);
        int id = id(name);
        if (view == null && id != 0) view = window().findViewById(id);
        if (view == null) throw new IllegalArgumentException("No view " + name + " on " + top().getClass().getSimpleName());
        return view;
    }

    /**
     * What a touch on the named view reaches: the nearest clickable view that holds it, else, for a
     * title that nothing clickable holds, the check box on its row (a server-driven toggle's).
     */
    public View tapped(String name) {
        View tapped = view(name);
        for (View holder = tapped; !tapped.isClickable() && holder.getParent() instanceof View; ) {
            holder = (View) holder.getParent();
            if (holder.isClickable()) tapped = holder;
        }
        android.widget.CompoundButton box = tapped.isClickable() || !(tapped.getParent() instanceof View) ? null : find((View) tapped.getParent(), android.widget.CompoundButton.class);
        return box != null ? box : tapped;
    }

    /**
     * Types the rest of the words into the shown edit field of the top window that their start names,
     * as a view is found (a name may hold spaces: the longest start that names a field). A text field's
     * layout, and what it shows (its hint, helper text), stand for its field.
     */
    public void type(String words) {
        for (int end = words.length(); end > 0; end = words.lastIndexOf(' ', end - 1)) {
            View found = shown(words.substring(0, end), view -> field(view) != null);
            if (found == null) continue;
            field(found).setText(end < words.length() ? words.substring(end + 1) : "");
            return;
        }
        throw new IllegalArgumentException("No field for " + words + " on " + top().getClass().getSimpleName());
    }

    private static EditText field(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof TextInputLayout) return ((TextInputLayout) view).getEditText();
        return view.getParent() instanceof View ? field((View) view.getParent()) : null;
    }

    private View shown(String name, java.util.function.Predicate<View> kind) {
        View view = shown(window(), found -> kind.test(found) && shows(found, name));
        int id = id(name);
        return view != null || id == 0 ? view : shown(window(), found -> kind.test(found) && found.getId() == id);
    }

    private int id(String name) {
        int id = top().getResources().getIdentifier(name, "id", top().getPackageName());
        try {
            return id != 0 ? id : com.obrito.plugin.R.id.class.getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }

    private static View shown(View view, java.util.function.Predicate<View> match) {
        if (!view.isShown()) return null;
        if (match.test(view)) return view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }

    private static boolean shows(View view, String name) {
        return name.equals(String.valueOf(view.getContentDescription()))
                || view instanceof TextView && (name.equals(((TextView) view).getText().toString()) || name.equals(String.valueOf(((TextView) view).getHint())))
                || view instanceof TextInputLayout && name.equals(String.valueOf(((TextInputLayout) view).getHint()));
    }

    /** The window on top: a dialog that shows, else the top activity's. */
    public View window() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }


    /**
     * Runs the main looper for the given seconds of real time (the app's network calls answer
     * meanwhile); its clock moves on with them, so delayed tasks run.
     */
    public void waitFor(double seconds) throws Exception {
        for (long end = System.currentTimeMillis() + (long) (seconds * 1000); System.currentTimeMillis() < end; ) {
            idle();
            Thread.sleep(20);
            // Robolectric's window leaves a re-layout pending until its root asks again.
            View decor = top().getWindow().getDecorView();
            if (decor.isLayoutRequested() && decor.getParent() != null) decor.getParent().requestLayout();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        idle();
    }

    /** The JavaScript interface registered under this name on a WebView of the top activity's fragments. */
    public Object jsInterface(String name) {
        for (androidx.fragment.app.Fragment fragment : ((androidx.fragment.app.FragmentActivity) top()).getSupportFragmentManager().getFragments()) {
            Object found = fragment.getView() == null ? null : jsInterface(fragment.getView(), name);
            if (found != null) return found;
        }
        throw new IllegalStateException("No WebView with JavaScript interface " + name);
    }

    private static Object jsInterface(View view, String name) {
        if (view instanceof android.webkit.WebView) return shadowOf((android.webkit.WebView) view).getJavascriptInterface(name);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Object found = jsInterface(((ViewGroup) view).getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts shown on the top window, in layout order. */
    public List<String> visibleTexts() {
        List<String> texts = new ArrayList<>();
        if (stack.peek() != null) collectTexts(window(), texts);
        return texts;
    }

    /** The WebView in the React view with this tag. */
    public WebView webView(int tag) {
        View[] view = new View[1];
        ((UIManagerModule) module("UIManager")).addUIBlock(views -> view[0] = views.resolveView(tag));
        idle();
        return find(view[0], WebView.class);
    }

    /** The address of the page framed in the WebView of the React view with this tag (as last loaded). */
    public Uri framedPage(int tag) {
        String html = shadowOf(webView(tag)).getLastLoadDataWithBaseURL().data;
        return Uri.parse(html.replaceAll("(?s).*src=\"([^\"]*)\".*", "$1").replace("&amp;", "&"));
    }

    /**
     * Plays the page in the React view with this tag (Robolectric's WebView runs no JavaScript):
     * "loaded" finishes its load; "link URL" taps a link, and the popup page it opens finishes loading;
     * anything else is a message the framed page posts, which the wrapper page hands to the Android bridge.
     */
    public void page(int tag, String action) {
        WebView webView = webView(tag);
        if (action.equals("loaded")) {
            shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
        } else if (action.startsWith("link ")) {
            Uri url = Uri.parse(URI.create(framedPage(tag).toString()).resolve(action.substring(5)).toString());
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, (WebResourceRequest) Proxy.newProxyInstance(
                    getClass().getClassLoader(), new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("getUrl") ? url : null));
            idle();
            WebView popup = find(window(), WebView.class);
            if (popup != null && popup != webView) shadowOf(popup).getWebViewClient().onPageFinished(popup, popup.getUrl());
        } else {
            Uri framed = framedPage(tag);
            ((JavascriptEventBridge) shadowOf(webView).getJavascriptInterface("Android"))
                    .handleEvent(action, framed.getScheme() + "://" + framed.getEncodedAuthority());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idle();
    }

    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }

    /** The card plug-in's HTTP settings on this device: its built-in hosts go to the given server. */
    static class PluginHosts extends com.obrito.plugin.ClientProvider {
        static final List<String> HOSTS = java.util.Arrays.asList("sdk-host.example", "config.sdk.example", "config-dev.sdk.example");
        final okhttp3.HttpUrl server;

        /** Its certificate host (fetched with HttpURLConnection) goes to the server too; once per JVM. */
        static synchronized void routeCertificate(String server) throws Exception {
            if (System.getProperty("stubservers.plugin.certificate") != null) return;
            System.setProperty("stubservers.plugin.certificate", server);
            java.net.URL defaultHttps = new java.net.URL("https://localhost/");
            java.net.URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new java.net.URLStreamHandler() {
                @Override
                protected java.net.URLConnection openConnection(java.net.URL url) throws java.io.IOException {
                    return "static.cert-host.example".equals(url.getHost()) ? new java.net.URL(server + url.getFile()).openConnection()
                            : new java.net.URL(defaultHttps, url.toExternalForm()).openConnection();
                }
            });
        }

        PluginHosts(String url) {
            server = okhttp3.HttpUrl.get(url);
        }

        @Override
        public com.obrito.plugin.HttpClientFactory createHttpConfig() {
            return new com.obrito.plugin.HttpClientFactory() {
                @Override
                public void configure(okhttp3.OkHttpClient.Builder builder) {
                    super.configure(builder);
                    builder.addInterceptor(chain -> {
                        okhttp3.HttpUrl url = chain.request().url();
                        if (!HOSTS.contains(url.host())) return chain.proceed(chain.request());
                        okhttp3.HttpUrl moved = url.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build();
                        return chain.proceed(chain.request().newBuilder().url(moved).build());
                    });
                }
            };
        }
    }
}
