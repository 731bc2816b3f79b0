/*
 * Drives a message bar that slides down from the top of a frame container inside a given root
 * view. show records the MessageState and displays its title with an icon chosen by code, sliding
 * out a visible message first; hide and the close button clear the bar or slide it away. When a
 * message has a description and a primary button, showing and closing it send alert events.
 * saveState and restoreState keep the visible message across recreation through a
 * SavedStateRegistry entry, and applyTheme sets tints and colours from the form style.
 */
package com.obrito.plugin;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.savedstate.SavedStateRegistry;

import com.dynatrace.android.callback.Callback;
import com.dratara.sdk.utility.UiThreadUtil;

/**
 * A message bar that slides in from the top of its frame container.
 */
public class MessageBar {

    public ViewGroup frameContainer;
    public View container;
    public TextView textView;
    public ImageButton closeButton;

    /**
     * The message last passed to show or restored; hide clears it, but slideOut does not.
     */
    public MessageState currentMessage;

    public final MetricsTracker analytics;

    /**
     * Tints used by applyIcon; they stay null until applyTheme runs.
     */
    public ColorStateList errorTint;
    public ColorStateList infoTint;
    public ColorStateList successTint;

    /**
     * Resolves the message bar views below the received view.
     *
     * @param root the root of the custom view
     * @param event the event responsible for tracking analytics
     */
    public MessageBar(final ViewGroup root, final MetricsTracker event) {
        analytics = event;

        // With no root the view fields stay null; isVisible, showWithDelay and hide check for that
        // and do nothing, while the other view methods have no such check.
        if (root == null) {
            return;
        }
        frameContainer = root.findViewById(R.id.sypi_frameContainer);
        container = root.findViewById(R.id.sypi_msg_bar_container);
        // Consuming every touch keeps taps from reaching the views beneath the bar.
        container.setOnTouchListener((v, motionEvent) -> true); // disallow touch events to pass
        textView = root.findViewById(R.id.sypi_msg_bar_text);
        closeButton = root.findViewById(R.id.sypi_msg_bar_btn_close);
        closeButton.setOnClickListener(v -> {
            Callback.onClick_enter(v);
            try {
                onCloseClicked(v);
            } finally {
                Callback.onClick_exit();
            }
        });
    }

    public boolean isVisible() {
        if (container == null) {
            return false;
        }
        return container.getVisibility() == View.VISIBLE;
    }

    public Bundle saveState() {
        final Bundle data = new Bundle();
        // Only a visible bar saves its flag and message; otherwise the bundle is empty, and
        // restoreState then shows nothing.
        if (isVisible()) {
            data.putBoolean("KEY_VISIBLE", true);
            data.putParcelable("KEY_MESSAGE", currentMessage);
        }
        return data;
    }

    public final void onCloseClicked(final View v) {
        slideOut();
        // The closed alert is sent only for messages with actions, matching the alert that show
        // sent when it displayed them.
        if (currentMessage != null && currentMessage.hasActions()) {
            currentMessage.buildClosedAlert(analytics).send();
        }
    }

    public void show(final MessageState message) {
        currentMessage = message;
        // The bar displays only the code and title; the description and buttons feed only the
        // analytics events.
        showWithDelay(message.code, message.title);
        if (currentMessage.hasActions()) {
            currentMessage.buildAlert(analytics).send();
        }
    }

    /**
     * Shows a message, sliding out a visible one first
     * @param messageType message type for the displayed icon
     * @param message the plain text message to display
     */
    public void showWithDelay(final int messageType,
                                final String message) {
        if (frameContainer == null || container == null) {
            return;
        }

        // Posted to the UI thread. A visible bar first slides out over 500 ms and the new message
        // starts 500 ms later, once that slide is done; otherwise the message shows at once.
        UiThreadUtil.post(()-> {
            if (container.getVisibility() == View.VISIBLE) {
                slideOut();
                container.postDelayed(()-> showMessage(messageType, message), 500);
            } else {
                showMessage(messageType, message);
            }
        });
    }

    public void hide() {
        if (frameContainer == null || container == null) {
            return;
        }
        UiThreadUtil.post(()-> {
            // Clearing the tag stops applyTheme from reapplying an icon to the hidden bar.
            currentMessage = null;
            textView.setText("");
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            textView.setTag(null);
            container.setVisibility(View.INVISIBLE);
        });
    }

    public final void showMessage(final int type, final CharSequence message) {
        // The type is stored as the tag so applyTheme can reapply the icon later with new tints.
        textView.setTag(type);
        textView.setText(message);
        // The content description mirrors the text, and the focus event tells accessibility
        // services that the text view gained focus.
        textView.setContentDescription(message);
        applyIcon(textView, type);
        final Transition slide = new Slide(Gravity.TOP);
        slide.setDuration(500);
        slide.addTarget(container);
        // beginDelayedTransition must come before the visibility change so that the 500 ms top
        // slide animates it.
        TransitionManager.beginDelayedTransition(frameContainer, slide);
        container.setVisibility(View.VISIBLE);
        textView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    public final void slideOut() {
        final Transition slide = new Slide(Gravity.TOP);
        slide.setDuration(500);
        slide.addTarget(container);
        TransitionManager.beginDelayedTransition(frameContainer, slide);
        // INVISIBLE keeps the container's layout space reserved while it is hidden.
        container.setVisibility(View.INVISIBLE);
    }

    /**
     * Applies the icon to the text view
     * @param view the text view
     * @param messageType the message type index
     */
    public void applyIcon(TextView view, int messageType) {
        final int iconRes;
        // Codes are 1 for error, 2 for success, 3 for frozen and any other value for info; info
        // and frozen share the primary-colour tint.
        switch (messageType) {
            case 1: // error
                iconRes = R.drawable.sypi_ic_error;
                TextViewCompat.setCompoundDrawableTintList(view, errorTint);
                view.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
                break;
            case 2: // success
                iconRes = R.drawable.sypi_ic_success;
                TextViewCompat.setCompoundDrawableTintList(view, successTint);
                view.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
                break;
            case 3: // frozen
                iconRes = R.drawable.ic_sypi_snowflake_blue;
                TextViewCompat.setCompoundDrawableTintList(view, infoTint);
                view.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
                break;
            default:
                iconRes = R.drawable.sypi_ic_info_blue;
                TextViewCompat.setCompoundDrawableTintList(view, infoTint);
                view.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
                break;
        }
    }

    /**
     * Applies the style to the message bar via the form style
     * @param contentManager to get Styles from
     */
    public void applyTheme(ConfigManager2 contentManager) {
        FormStyle styles = contentManager.getStyles();
        infoTint = ColorStateList.valueOf(styles.getPrimaryColor());
        errorTint = ColorStateList.valueOf(styles.getErrorColor());
        successTint = ColorStateList.valueOf(styles.getSuccessColor());
        // The on-background colour serves both the text and the close button icon.
        final ColorStateList onBackgroundTint = ColorStateList.valueOf(styles.getOnBackgroundColor());
        styles.applyBackground(container);
        styles.applyOnBackgroundText(textView);
        // The surface colour is set after applyBackground, so it replaces whatever background that
        // call applied.
        container.setBackgroundColor(styles.getSurfaceColor());
        textView.setTextColor(onBackgroundTint);
        closeButton.setImageTintList(onBackgroundTint);
        // Re-tints the current icon when a message type is stored, since the tints were just
        // replaced.
        if (textView.getTag() instanceof Integer) {
            applyIcon(textView, (int) textView.getTag());
        }
    }

    /**
     * Restores the state of the message bar and registers its state provider
     * @param stateRegistry to apply state to.
     */
    public void restoreState(final SavedStateRegistry stateRegistry) {
        final Bundle data = stateRegistry.consumeRestoredStateForKey("KEY_MESSAGE_BAR");
        // A missing entry, or a bar that was hidden at save time, restores nothing. A visible one
        // is shown immediately, without the UI-thread post or the delay that show uses, and
        // without sending alerts.
        if (data != null && data.getBoolean("KEY_VISIBLE")) {
            final MessageState message = data.getParcelable("KEY_MESSAGE");
            currentMessage = message;
            showMessage(message.code, message.title);
        }
        // Registering under the same key makes saveState supply this bundle at the next save.
        stateRegistry.registerSavedStateProvider("KEY_MESSAGE_BAR", this::saveState);
    }

    /**
     * Message bar content that can be saved and restored
     */
    public static class MessageState implements Parcelable {
        public final int code;
        public final String title;
        public final String description;
        public final String primaryButton;
        public final String secondaryButton;
        public final String footer;

        public MessageState(final int code, final String title) {
            this(code, title, null, null, null, null);
        }

        public MessageState(final int code, final String title, final String description, final String primaryButton) {
            this(code, title, description, primaryButton, null, null);
        }

        public MessageState(final int code, final String title, final String description, final String primaryButton, final String secondaryButton, final String footer) {
            this.code = code;
            this.title = title;
            this.description = description;
            this.primaryButton = primaryButton;
            this.secondaryButton = secondaryButton;
            this.footer = footer;
        }

        public MessageState(Parcel in) {
            // Fields are read in the order writeToParcel writes them (code, title, description,
            // primary button, secondary button, footer); changing either order breaks restoring.
            this(in.readInt(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        }

        public boolean hasActions() {
            // Needs both a non-empty description and a non-empty primary button; e.g. the
            // two-argument constructor leaves both null, so its messages never send alerts.
            return !TextUtils.isEmpty(description) && !TextUtils.isEmpty(primaryButton);
        }

        public TrackingEvent buildAlert(final MetricsTracker analytics) {
            return analytics.newEventWithLabels(description, primaryButton, "alert")
                    .setDimension1(secondaryButton)
                    .setDimension7(footer);
        }

        public TrackingEvent buildClosedAlert(final MetricsTracker analytics) {
            // Uses the same labels as buildAlert except that the action gets a closed prefix, e.g.
            // primary button OK becomes closed OK.
            return analytics.newEventWithLabels(description, "closed " + primaryButton, "alert")
                    .setDimension1(secondaryButton)
                    .setDimension7(footer);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(code);
            dest.writeString(title);
            dest.writeString(description);
            dest.writeString(primaryButton);
            dest.writeString(secondaryButton);
            dest.writeString(footer);
        }

        public static final Creator<MessageState> CREATOR = new Creator<MessageState>() {
            @Override
            public MessageState createFromParcel(Parcel in) {
                return new MessageState(in);
            }

            @Override
            public MessageState[] newArray(int size) {
                return new MessageState[size];
            }
        };
    }
}
