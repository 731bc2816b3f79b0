package com.obrito.plugin;

import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Build and dispatch tracking events for client interactions.
 */
public class MetricsTracker {

    /**
     * session is null until refreshSession runs, so addCommonProperties throws before then.
     */
    public UserSession session;
    public final PlugInCore host;
    public final DateFormat dateFormat;
    /**
     * For 15:07:09.045 at -0500 the time part formats as "15:07:09.045-0500". Changing this
     * only affects trackers constructed afterwards.
     */
    public static String datePattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    /**
     * New event tracker constructs a new date format to use in tracking requests.
     *
     * @param host host app
     */
    public MetricsTracker(PlugInCore host) {
        this.host = host;
        // Locale.US keeps the output independent of the device locale.
        this.dateFormat = new SimpleDateFormat(datePattern, Locale.US);
    }

    /**
     * Add common properties for the dispatch tracking event with the
     * current notification state, session token, and session login state.
     *
     * @param trackEventRequest tracking event
     */
    public void addCommonProperties(JsonObject trackEventRequest) {
        if (trackEventRequest == null) {
            return;
        }

        // The profile id is added only when the token is non-empty.
        String sessionToken = session.getSessionToken();
        if (!TextUtils.isEmpty(sessionToken)) {
            trackEventRequest.addProperty("gps_syf_profileid", sessionToken);
        }

        trackEventRequest.addProperty("ls", session.isLoggedIn());
        trackEventRequest.addProperty("pno", NotificationManagerCompat.from(host.getAppContext()).areNotificationsEnabled());
    }

    /**
     * Refresh the session manager reference from the host.
     */
    public void refreshSession() {
        session = host.getSessionManager();
    }

    /**
     * Thread safe date formatter for tracking events.
     *
     * @param date date to format
     * @return formatted date string
     */
    public String formatDate(Date date) {
        // SimpleDateFormat keeps mutable state, so calls are serialised on the shared instance.
        synchronized (dateFormat) {
            return dateFormat.format(date);
        }
    }

    /**
     * Creates and returns new tracking event.
     *
     * @return tracking event
     */
    public TrackingEvent newEvent() {
        return new TrackingEvent(this);
    }

    /**
     * Specifies a new event tracking configuration
     *
     * @param category Event category
     * @param action   Event action
     * @param label    Event label
     * @return An event configuration
     */
    public TrackingEvent newEventWithLabels(String category, String action, String label) {
        return new TrackingEvent(this)
                .setHitType(TrackingEvent.HitType.Event)
                .setEventCategory(category)
                .setEventAction(action)
                .setEventLabel(label);
    }

    /**
     * Specifies a new screen tracking configuration
     *
     * @param screenName Screen name
     * @return A screen tracking configuration
     */

    public TrackingEvent newScreenView(String screenName) {
        return new TrackingEvent(this)
                .setHitType(TrackingEvent.HitType.ScreenView)
                .setScreenName(screenName);
    }

    /**
     * Specifies a new error alert tracking configuration
     *
     * @param parentView   View context
     * @param errorMessage A message associated with the error
     * @return An error alert tracking configuration
     */
    public TrackingEvent newErrorAlert(String parentView, String errorMessage) {
        TrackingEvent event = new TrackingEvent(this);

        String screenName = String.format("%s error alert", parentView);
        // Each run of newlines becomes one space: "a\n\nb" becomes "a b". A null message throws.
        String customDimensionSeven = errorMessage.replaceAll("\\n+", " ");

        return event
                .setHitType(TrackingEvent.HitType.ScreenView)
                .setScreenName(screenName)
                .setDimension7(customDimensionSeven);
    }

    /**
     * Send the configured event as a tracking request.
     *
     * @param event {@link TrackingEvent} event to track
     * @return given event for chaining
     */
    public TrackingEvent track(TrackingEvent event) {
        ApiRequest submit = new ApiRequest("tracking_events");

        submit.setJsonBody();
        submit.setSigned(false);

        JsonObject json = new JsonObject();
        json.addProperty("type", "sypiMetricsTrackingEvent");
        json.addProperty("datetime", formatDate(event.createdAt));
        // This key is always written, even when the token is empty. An event param with the same
        // key, or with type or datetime, replaces the value set here.
        json.addProperty("gps_syf_profileid", host.getSessionManager().getSessionToken());

        for (Map.Entry<String, JsonPrimitive> param : event.params.entrySet()) {
            json.add(param.getKey(), param.getValue());
        }

        JsonArray events = new JsonArray();
        // Each request carries one event, wrapped in the "events" array.
        events.add(json);

        submit.addBodyArray("events", events);

        submit.send();

        return event;
    }

    // The names the screens use for the events above.
    public TrackingEvent trackEvent(String category, String action, String label) {
        return newEventWithLabels(category, action, label);
    }
    public TrackingEvent trackAction() {
        return newEvent();
    }

    public TrackingEvent trackAction(String category, String action, String label) {
        return newEventWithLabels(category, action, label);
    }
    public TrackingEvent event(String category, String action, String label) {
        return newEventWithLabels(category, action, label);
    }
    public TrackingEvent createEvent(String category, String action, String label) {
        return newEventWithLabels(category, action, label);
    }
    public TrackingEvent buildEvent(String category, String action, String label) {
        return newEventWithLabels(category, action, label);
    }
    public TrackingEvent setEvent(String category, String action, String label) {
        return newEventWithLabels(category, action, label);
    }
    public TrackingEvent action(String category, String action, String label) {
        return newEventWithLabels(category, action, label);
    }
    public TrackingEvent newEvent(String category, String action, String label) {
        return newEventWithLabels(category, action, label);
    }
    public TrackingEvent trackEvent(String screenName) {
        return newScreenView(screenName);
    }
    public TrackingEvent trackState(String screenName) {
        return newScreenView(screenName);
    }
    public TrackingEvent trackScreen(String screenName) {
        return newScreenView(screenName);
    }
    public TrackingEvent event(String screenName) {
        return newScreenView(screenName);
    }
    public TrackingEvent screen(String screenName) {
        return newScreenView(screenName);
    }
    public TrackingEvent createEvent(String screenName) {
        return newScreenView(screenName);
    }
    public TrackingEvent setScreenName(String screenName) {
        return newScreenView(screenName);
    }
    public TrackingEvent state(String screenName) {
        return newScreenView(screenName);
    }
    public TrackingEvent newScreenEvent(String screenName) {
        return newScreenView(screenName);
    }
    public TrackingEvent action(String screenName) {
        return newScreenView(screenName);
    }
    public TrackingEvent infoEvent(String screenName) {
        return newScreenView(screenName);
    }
    public TrackingEvent trackError(String parentView, String errorMessage) {
        return newErrorAlert(parentView, errorMessage);
    }
    public TrackingEvent trackEvent(String parentView, String errorMessage) {
        return newErrorAlert(parentView, errorMessage);
    }

    public TrackingEvent event(String parentView, String errorMessage) {
        return newErrorAlert(parentView, errorMessage);
    }

    public TrackingEvent errorEvent(String parentView, String errorMessage) {
        return newErrorAlert(parentView, errorMessage);
    }
    public void isLeaf(JsonObject trackEventRequest) {
        addCommonProperties(trackEventRequest);
    }

    public TrackingEvent track(String category, String action, String label) {
        return newEventWithLabels(category, action, label);
    }

    public TrackingEvent track(String screenName) {
        return newScreenView(screenName);
    }

    public TrackingEvent newEvent(String screenName) {
        return newScreenView(screenName);
    }

    public TrackingEvent event() {
        return newEvent();
    }
}
