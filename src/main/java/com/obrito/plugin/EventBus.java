package com.obrito.plugin;

import android.app.Dialog;
import android.content.Context;

import com.dratara.sdk.utility.GpEventBus;

import java.io.Serializable;

/**
 * Process-wide events (dialog buttons, screen results) delivered on the UI thread to the latest
 * registered listener of each class.
 */
public final class EventBus {
    public static final GpEventBus<Object> bus = new GpEventBus<>(true);

    public interface EventListener extends GpEventBus.Subscriber<Object> {
    }

    public interface Listener extends GpEventBus.Subscriber<Object> {
    }

    /** Builds the dialog a DialogManager shows. */
    public interface DialogProvider extends Serializable {
        Dialog createDialog(Context context);
    }

    public enum Event {
        DIALOG_SUCCESS,
        DIALOG_CANCEL,
        DIALOG_USER_DISMISS
    }

    public static void register(GpEventBus.Subscriber<Object> listener) {
        bus.addObserver(listener);
    }

    public static void post(Object event, Object... args) {
        bus.updateAll(event, args);
    }
}
