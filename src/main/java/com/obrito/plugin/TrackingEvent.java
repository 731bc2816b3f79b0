/*
 * Builds one analytics hit as a map from key to JSON primitive and passes it to a MetricsTracker
 * on send. Setters store a value under a fixed short key and return this, so calls chain; many
 * later methods are extra names that forward to the same keys. String values go through put, which
 * drops an empty key or value with a warning, while flags, numbers and raw primitives are always
 * stored. Setting a key again overwrites the earlier value.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import com.google.gson.JsonPrimitive;
import com.obrito.plugin.utility.SypiLog;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class TrackingEvent {
    public final MetricsTracker tracker;
    /**
     * A TreeMap keeps parameters sorted by key, for example cd1, cd7, ea, ec, el, t in string
     * order.
     */
    public final Map<String, JsonPrimitive> params = new TreeMap<>();
    /**
     * Time of construction, not of send.
     */
    public final Date createdAt = new Date();

    /**
     * Each constant carries the string that setHitType stores under "t".
     */
    public enum HitType {
        ScreenView("screenview"),
        Event("event"),
        SchedulePayment("sypiSchedulePayment"),
        EditPayment("sypiEditPayment"),
        DeletePayment("sypiDeletePayment");

        public final String value;

        HitType(final String value) { this.value = value; }

        public static HitType[] allTypes() {
            // Returns a new array of all five types in declaration order.
            return new HitType[] {ScreenView, Event, SchedulePayment, EditPayment, DeletePayment};
        }
    }

    public TrackingEvent(final MetricsTracker tracker) {
        this.tracker = tracker;
    }

    public TrackingEvent send() {
        // Returns the tracker's result rather than this.
        return tracker.track(this);
    }

    public TrackingEvent setHitType(final HitType type) {
        // Stores the type's string; for example, ScreenView gives t = "screenview".
        return put("t", type.value);
    }

    public TrackingEvent setApplyPrefilled(final boolean value) {
        return putFlag("apply_prefilled", value);
    }

    public TrackingEvent setPaymentCategory(final String value) {
        return put("payment_category", value);
    }

    public TrackingEvent setPaymentId(final String value) {
        return put("payment_id", value);
    }

    public TrackingEvent setPaymentRate(final Number value) {
        // Numbers skip the emptiness check in put and are wrapped directly.
        return putPrimitive("pcrl", new JsonPrimitive(value));
    }

    public TrackingEvent setPaymentTotal(final Number value) {
        return putPrimitive("payment_total", new JsonPrimitive(value));
    }

    public TrackingEvent setPromoRef(final String value) {
        return put("prs", value);
    }

    public TrackingEvent setCustomRate(final Number value) {
        return putPrimitive("crl", new JsonPrimitive(value));
    }

    public TrackingEvent setDimension1(final String value) {
        return put("cd1", value);
    }

    public TrackingEvent setDimension2(final String value) {
        return put("cd2", value);
    }

    public TrackingEvent setDimensions12(final SypiApprovalData.ApplyDecision decision) {
        // A null decision becomes null, which put ignores, so cd1 and cd2 stay unset; otherwise
        // the enum name is used for both.
        return setDimensions12(decision == null ? null : decision.name());
    }

    public TrackingEvent setDimensions12(final String value) {
        // Writes the same value to cd1 and cd2; an empty value leaves both unset.
        return setDimension1(value).setDimension2(value);
    }


    public TrackingEvent setDimension6(final String value) {
        return put("cd6", value);
    }

    public TrackingEvent setDimension7(final String value) {
        return put("cd7", value);
    }

    public TrackingEvent setDimension10(final String value) {
        return put("cd10", value);
    }

    public TrackingEvent setDimension11(final String value) {
        return put("cd11", value);
    }

    public TrackingEvent setDimension21(final String value) {
        return put("cd21", value);
    }

    public TrackingEvent setDimension22(final String value) {
        return put("cd22", value);
    }

    public TrackingEvent setEventCategory(final String value) {
        return put("ec", value);
    }

    public TrackingEvent setEventAction(final String value) {
        return put("ea", value);
    }

    public TrackingEvent setEventLabel(final String value) {
        return put("el", value);
    }

    public TrackingEvent setScreenName(final String value) {
        return put("cd", value);
    }

    public TrackingEvent putFlag(final String key, final boolean value) {
        // Booleans are always stored, false included.
        params.put(key, new JsonPrimitive(value));
        return this;
    }

    public TrackingEvent put(final String key, final String value) {
        // An empty or null key or value is logged and skipped, so an earlier value under that key
        // survives; for example, setValue("5") then setValue("") still sends "5".
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            SypiLog.w("","Ignored empty string added to tracking event");
        }
        else {
            params.put(key, new JsonPrimitive(value));
        }

        return this;
    }

    public TrackingEvent putPrimitive(final String key, final JsonPrimitive value) {
        // No checks: whatever primitive is passed is stored as it is.
        params.put(key, value);
        return this;
    }

    // The names the screens use for the fields above.

    /** Sends this event; see send(). */
    public TrackingEvent newEvent() {
        // Despite its name, this sends the event and returns the tracker's result.
        return send();
    }

    public TrackingEvent setLabel(final String value) {
        // setLabel, withLabel, label and interaction all write the event label "el".
        return setEventLabel(value);
    }

    public TrackingEvent withLabel(final String value) {
        return setEventLabel(value);
    }

    public TrackingEvent withPrefilled(final boolean value) {
        return setApplyPrefilled(value);
    }

    public TrackingEvent withValue(final String value) {
        // Shares the "value" key with the Number overload, so the later call decides the stored
        // type.
        return put("value", value);
    }

    public TrackingEvent withValue(final Number value) {
        return putPrimitive("value", new JsonPrimitive(value));
    }
    public TrackingEvent setCustomerType(final String value) {
        return put("customer_type", value);
    }
    public TrackingEvent setDescription(final String value) {
        return put("description", value);
    }
    public TrackingEvent setErrorMessage(final String value) {
        return put("error_message", value);
    }
    public TrackingEvent setState(final String value) {
        return put("state", value);
    }
    public TrackingEvent withGroupId(final String value) {
        return put("group_id", value);
    }
    public TrackingEvent withVersion(final String value) {
        return put("version", value);
    }
    public TrackingEvent setMessage(final String value) {
        return put("message", value);
    }
    public TrackingEvent setFlow(final String value) {
        return put("flow", value);
    }
    public TrackingEvent withLink(final String value) {
        return put("link", value);
    }
    public TrackingEvent withDecisionSource(final String value) {
        // The String overload stores the value as given; the decision overload below stores the
        // enum name under the same key.
        return put("decision_source", value);
    }
    public TrackingEvent withErrorText(final String value) {
        return put("error_text", value);
    }
    public TrackingEvent setLevel(final String value) {
        return put("level", value);
    }

    public TrackingEvent withParam(final String value) {
        return put("param", value);
    }

    public TrackingEvent setValue(final String value) {
        // setValue forwards to withValue for both types.
        return withValue(value);
    }

    public TrackingEvent setValue(final Number value) {
        return withValue(value);
    }

    public TrackingEvent setSecondaryValue(final Number value) {
        // Stored under "secondary_value", separate from "value".
        return putPrimitive("secondary_value", new JsonPrimitive(value));
    }

    public TrackingEvent hitType(final HitType type) {
        // hitType, category, action and label are short forms of the set methods above.
        return setHitType(type);
    }

    public TrackingEvent category(final String value) {
        return setEventCategory(value);
    }

    public TrackingEvent action(final String value) {
        return setEventAction(value);
    }

    public TrackingEvent label(final String value) {
        return setEventLabel(value);
    }

    public TrackingEvent withDecisionSource(final SypiApprovalData.ApplyDecision decision) {
        // put skips a null decision; otherwise the enum name is stored.
        return put("decision_source", decision == null ? null : decision.name());
    }

    public TrackingEvent setDecisionSource(final SypiApprovalData.ApplyDecision decision) {
        return withDecisionSource(decision);
    }

    public TrackingEvent setAmount(final Number value) {
        return putPrimitive("amount", new JsonPrimitive(value));
    }

    public TrackingEvent setVersion(final String value) {
        // setVersion and withVersion both write "version".
        return withVersion(value);
    }

    public TrackingEvent setApprovalStatus(final boolean value) {
        return putFlag("approval_status", value);
    }

    public TrackingEvent withErrorMessage(final String value) {
        // errorMessage, withErrorMessage and setErrorMessage all write "error_message", unlike
        // withErrorText, which uses "error_text".
        return setErrorMessage(value);
    }

    public TrackingEvent interaction(final String value) {
        return label(value);
    }

    public TrackingEvent pageLevel(final String value) {
        // pageLevel writes "level" through setLevel.
        return setLevel(value);
    }

    public TrackingEvent withUrl(final String value) {
        // withUrl and withLink both write "link".
        return withLink(value);
    }

    public TrackingEvent setMemberFlag(final boolean value) {
        return putFlag("member_flag", value);
    }

    public TrackingEvent withCode(final String value) {
        return put("code", value);
    }

    public TrackingEvent setStep(final String value) {
        return put("step", value);
    }

    public TrackingEvent step(final String value) {
        // step and setStep both write "step".
        return setStep(value);
    }

    public TrackingEvent withSection(final String value) {
        return put("section", value);
    }

    public TrackingEvent subSection(final String value) {
        return put("sub_section", value);
    }

    public TrackingEvent withTitle(final String value) {
        return put("title", value);
    }

    public TrackingEvent withMessage(final String value) {
        // withMessage and setMessage both write "message".
        return setMessage(value);
    }

    public TrackingEvent withAppType(final String value) {
        return put("app_type", value);
    }

    public TrackingEvent setPrefilled(final boolean value) {
        return setApplyPrefilled(value);
    }

    public TrackingEvent errorMessage(final String value) {
        return setErrorMessage(value);
    }

    public TrackingEvent withPreFill(final boolean value) {
        // setApplyPrefilled, withPrefilled, setPrefilled and withPreFill all write
        // "apply_prefilled".
        return setApplyPrefilled(value);
    }

    public TrackingEvent setDetail(final String value) {
        return put("detail", value);
    }

    public TrackingEvent newScreenView(final String screenName) {
        // Only sets the screen name "cd"; it neither sets a hit type nor sends.
        return setScreenName(screenName);
    }
}
