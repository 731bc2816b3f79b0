package com.soltavan.android.belk.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.location.Location;
import android.view.View;

import com.facebook.react.bridge.ReadableMap;
import com.google.android.gms.location.LocationServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start: runs the app (Application, then MainActivity) and plays the JavaScript side. Each line
 * of -Dsteps is one step:
 *   Module.method [json arguments]   call a native module method
 *   click name                       tap the shown view of the top window with that text, hint or content description
 *                                    (a toolbar icon: its title), else with that id name (the app's or the card plug-in's R),
 *                                    or, as a touch does, the nearest clickable view holding it; a disabled one is not tapped
 *   type name text                   type into the shown edit field found so (its id, hint, helper or shown text; a name may hold spaces)
 *   back                             press back on the top window (a dialog that shows, else the top activity)
 *   MIClient.method [json arguments] call the deep-link SDK as the host app does (DeepLinkHost)
 *   SynchronyPlugIn.method [json arguments]  make the card plug-in's host call as the host app does (PlugInHost)
 *   clipboard text                   copy text to the clipboard
 *   location latitude longitude      move the device
 *   page tag loaded|link URL|message the page in a React view's WebView loads (prints its address), has a link tapped, posts a message
 *   push {json extras}               an FCM message reaches the app (sender RunningApp.FIREBASE_SENDER_ID is the app's)
 *   tap title                        tap the notification with that title
 *   biometrics enrolled              the device has a fingerprint enrolled
 *   fingerprint ok|fail|cancel       answer the biometric prompt that shows: a good finger, a wrong one, its negative button
 *   scroll                           swipe the shown list up by its height
 *   wait seconds                     let the app's network calls answer
 *   widget method [json arguments]   call the shown campaign widget's GranifySDK bridge, as its page does
 * After each step it prints what the call gave, the events emitted, the activities started and the
 * texts on screen and the notifications posted, and a promise that settles later. A $key in a step
 * is the value under key in the last event emitted; ${pluginHost} is the card plug-in's server stand-in and
 * ${pluginCode} the one-time code it last sent (as the phone shows it). Run: mvn -q test -Dtest=AppStart -Dsteps='...' (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void run() throws Exception {
        RunningApp app = new RunningApp();
        System.out.println("started: " + app.top().getClass().getName());
        NotificationManager notifications = app.top().getSystemService(NotificationManager.class);
        int notificationsSeen = 0;
        List<RunningApp.Result> pending = new ArrayList<>();
        Map<String, Object> lastEvent = new HashMap<>();
        for (String step : System.getProperty("steps", "").split("\n")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            step = step.replace("${pluginHost}", stubservers.plugin.PluginServer.url());
            List<String> codes = stubservers.plugin.SignInArea.SENT;
            if (!codes.isEmpty()) step = step.replace("${pluginCode}", codes.get(codes.size() - 1).split(" ")[0]);
            for (Map.Entry<String, Object> value : lastEvent.entrySet()) step = step.replace("$" + value.getKey(), String.valueOf(value.getValue()));
            System.out.println("> " + step);
            String[] words = step.split(" ", 3);
            Activity top = app.top();
            if (words[0].startsWith("MIClient.")) {
                String[] call = step.split(" ", 2);
                System.out.println("  " + DeepLinkHost.call(app, call[0].substring(9), call.length > 1 ? call[1] : "[]"));
            } else if (words[0].startsWith("SynchronyPlugIn.")) {
                String[] call = step.split(" ", 2);
                System.out.println("  " + PlugInHost.call(app, call[0].substring(16), call.length > 1 ? call[1] : "[]"));
            } else if (words[0].contains(".")) {
                String[] call = step.split(" ", 2);
                try {
                    RunningApp.Result result = app.call(call[0], call.length > 1 ? call[1] : "[]");
                    System.out.println("  " + result);
                    if (!result.settled) pending.add(result);
                } catch (InvocationTargetException e) {
                    System.out.println("  threw: " + e.getCause()); // React Native reports it as the module's error
                }
            } else if (words[0].equals("click")) {
                View tapped = app.tapped(step.substring("click ".length()));
                if (tapped.isEnabled()) tapped.performClick();
                else System.out.println("  disabled: " + step.substring("click ".length()));
            } else if (words[0].equals("type")) {
                app.type(step.substring("type ".length()));
            } else if (words[0].equals("page")) {
                app.page(Integer.parseInt(words[1]), words[2]);
                if (words[2].equals("loaded")) System.out.println("  page: " + app.framedPage(Integer.parseInt(words[1])));
            } else if (words[0].equals("clipboard")) {
                top.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("", step.substring(10)));
            } else if (words[0].equals("back")) {
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) dialog.onBackPressed();
                else top.onBackPressed();
            } else if (words[0].equals("location")) {
                Location location = new Location("mock");
                location.setLatitude(Double.parseDouble(words[1]));
                location.setLongitude(Double.parseDouble(words[2]));
                LocationServices.getFusedLocationProviderClient(top).setMockLocation(location);
            } else if (words[0].equals("push")) {
                app.push(step.substring(5));
            } else if (words[0].equals("tap")) {
                app.tapNotification(step.substring(4));
            } else if (step.equals("biometrics enrolled")) {
                app.biometricsEnrolled();
            } else if (words[0].equals("fingerprint")) {
                app.fingerprint(words[1]);
            } else if (step.equals("scroll")) {
                app.scroll();
            } else if (words[0].equals("wait")) {
                app.waitFor(Double.parseDouble(words[1]));
            } else if (words[0].equals("widget")) {
                System.out.println("  " + callBridge(app.jsInterface("GranifySDK"), words[1], words.length > 2 ? words[2] : "[]"));
            } else {
                throw new IllegalArgumentException("Unknown step: " + step);
            }
            app.idle();
            for (Intent intent : app.newStarted()) System.out.println("  started: " + (intent.getComponent() == null ? intent.getAction() + " " + intent.getData() : intent.getComponent().getClassName()) + " " + intent.getExtras());
            for (Object[] call : app.newJsCalls()) {
                System.out.println("  js: " + Arrays.toString(call));
                if (call[call.length - 1] instanceof ReadableMap) lastEvent = ((ReadableMap) call[call.length - 1]).toHashMap();
            }
            for (RunningApp.Result result : pending) if (result.settled) System.out.println("  settled: " + result);
            pending.removeIf(result -> result.settled);
            List<Notification> posted = shadowOf(notifications).getAllNotifications();
            for (Notification n : posted.subList(notificationsSeen, posted.size())) {
                System.out.println("  notification: " + n.extras.get(Notification.EXTRA_TITLE) + " / " + n.extras.get(Notification.EXTRA_TEXT));
            }
            notificationsSeen = posted.size();
            android.hardware.biometrics.BiometricPrompt prompt = org.robolectric.shadows.ShadowBiometricPrompt.getCurrentPrompt();
            if (prompt != null) System.out.println("  biometric prompt: " + prompt.getTitle() + (prompt.getSubtitle() == null ? "" : " / " + prompt.getSubtitle()) + " [" + prompt.getNegativeButtonText() + "]");
            System.out.println("  screen: " + app.top().getClass().getSimpleName() + " " + app.visibleTexts());
            android.webkit.WebView page = RunningApp.find(app.window(), android.webkit.WebView.class);
            if (page != null) System.out.println("  web page: " + shadowOf(page).getLastLoadedUrl());
        }
    }

    /** Calls a JavaScript bridge method with JSON arguments, as a page's script would. */
    static Object callBridge(Object bridge, String method, String jsonArgs) throws Exception {
        org.json.JSONArray args = new org.json.JSONArray(jsonArgs);
        for (java.lang.reflect.Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length()
                    && m.isAnnotationPresent(android.webkit.JavascriptInterface.class)) {
                Object[] values = new Object[args.length()];
                for (int i = 0; i < values.length; i++) values[i] = args.isNull(i) ? null : args.get(i);
                return m.invoke(bridge, values);
            }
        }
        throw new IllegalArgumentException("No bridge method " + method + " taking " + args.length() + " arguments");
    }

}
