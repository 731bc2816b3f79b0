/*
 * DialogFragment that builds its dialog from a serializable EventBus.DialogProvider kept in its
 * arguments. The static factories wrap a message, titled or confirm builder, check the calling
 * thread, trial-serialize the builder and pass the fragment to PlugInCore.dispatchEvent.
 * onCreateDialog reads the builder back and creates the dialog with a themed context. Button
 * presses post dialog events on EventBus. A session timeout dismisses the fragment, and so does a
 * pause when the builder could not be serialized.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.utility.SypiLog;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

public class SypiDialogFragment extends DialogFragment implements EventListener {
    //==============================================================================================
    //
    //
    // Constants
    //
    //==============================================================================================

    private static final String BUILDER_KEY = "sypi.dialog.builder.key";
    /**
     * Argument keys: one holds the builder the dialog is recreated from, the other says whether to
     * dismiss on pause.
     */
    private static final String DISMISS_PAUSE = "sypi.dialog.dismiss.onPause";

    //==============================================================================================
    //
    //
    // Builders
    //
    //==============================================================================================

    public static class MessageDialogBuilder implements EventBus.DialogProvider {
        public final CharSequence message;
        public final CharSequence title;

        public MessageDialogBuilder(final CharSequence message, final CharSequence title) {
            this.message = message;
            this.title = title;
        }

        @Override
        public Dialog createDialog(final Context context) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // Back presses and, below, outside touches do not close the dialog, which leaves OK as
            // the user's way to close it.
            builder.setCancelable(false).setMessage(message)
                    .setPositiveButton(R.string.sypi_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // Listeners learn that the user closed the dialog before it is
                            // dismissed.
                            EventBus.post(EventBus.Event.DIALOG_USER_DISMISS, null);
                            dialog.dismiss();
                        }
                    });

            // A null or empty title leaves the dialog untitled.
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }

            final Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);

            return dialog;
        }
    }

    public static class ConfirmDialogBuilder implements EventBus.DialogProvider {
        public final CharSequence message;
        public final CharSequence negativeLabel;
        public final CharSequence positiveLabel;

        public ConfirmDialogBuilder(final CharSequence message, final CharSequence negativeLabel, final CharSequence positiveLabel) {
            this.message = message;
            this.negativeLabel = negativeLabel;
            this.positiveLabel = positiveLabel;
        }

        @Override
        public Dialog createDialog(final Context context) {
            AlertDialog.Builder builder = new AlertDialog.Builder(PlugInCore.createThemedContext(context));
            builder.setCancelable(false).setMessage(message);
            // OK posts DIALOG_USER_DISMISS then DIALOG_SUCCESS; the negative button posts
            // DIALOG_USER_DISMISS then DIALOG_CANCEL.
            builder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    EventBus.post(EventBus.Event.DIALOG_USER_DISMISS, null);
                    EventBus.post(EventBus.Event.DIALOG_SUCCESS, null);
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EventBus.post(EventBus.Event.DIALOG_USER_DISMISS, null);
                    EventBus.post(EventBus.Event.DIALOG_CANCEL, null);
                    dialog.dismiss();
                }
            });

            final Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);

            return dialog;
        }
    }

    //==============================================================================================
    //
    //
    // Data
    //
    //==============================================================================================

    public boolean dismissOnPause = false;

    //==============================================================================================
    //
    //
    // Lifecycle
    //
    //==============================================================================================

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applies the plugin base theme to this fragment's dialog.
        setStyle(STYLE_NORMAL, R.style.sypi_BaseTheme);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Bundle args = getArguments();
        // Without arguments the fragment falls back to the stock dialog, and dismissOnPause stays
        // false.
        if (args == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        else {
            // Defaults to false when the key is absent, that is, when trial serialization
            // succeeded.
            dismissOnPause = args.getBoolean(DISMISS_PAUSE, false);
        }

        if (args.containsKey(BUILDER_KEY)) {
            // The builder comes back through Bundle serialization, so its class must be
            // Serializable.
            final EventBus.DialogProvider builder = (EventBus.DialogProvider) args.getSerializable(BUILDER_KEY);
            if (null != builder) {
                // The activity context is themed before the builder creates the dialog.
                return ensureWindow(builder.createDialog(PlugInCore.createThemedContext(getActivity())));
            }
        }

        // Reached when the key is missing or the stored builder is null.
        return ensureWindow(super.onCreateDialog(savedInstanceState));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dismissOnPause) {
            // Allowing state loss lets the dismissal run even after the state may have been saved.
            dismissAllowingStateLoss();
        }
    }

    public final Dialog ensureWindow(final Dialog dialog) {
        dialog.getWindow();
        return dialog;
    }

    //==============================================================================================
    //
    //
    // API
    //
    //==============================================================================================

    public static SypiDialogFragment newMessageDialog(final CharSequence message) {
        // Untitled message dialog; newTitledDialog adds a title.
        return newDialog(new MessageDialogBuilder(message, null));
    }

    public static SypiDialogFragment newTitledDialog(final CharSequence message, final CharSequence title) {
        return newDialog(new MessageDialogBuilder(message, title));
    }

    public static SypiDialogFragment newConfirmDialog( final CharSequence message, final CharSequence negative, final CharSequence positive) {
        // Argument order is message, negative, positive, matching ConfirmDialogBuilder.
        return newDialog(new ConfirmDialogBuilder(message, negative, positive));
    }

    public static SypiDialogFragment newDialog(final EventBus.DialogProvider builder) {
        // Checks the calling thread through UiThreadUtil before anything is built.
        UiThreadUtil.checkIfOnMainThread();

        final SypiDialogFragment fragment = new SypiDialogFragment();
        // Back presses cannot dismiss the fragment.
        fragment.setCancelable(false);

        final Bundle arguments = new Bundle();
        if (builder != null) {
            arguments.putSerializable(BUILDER_KEY, builder);
        }
        else {
            // A null builder is rejected, so every fragment made here stores a builder.
            throw new IllegalArgumentException("Arguments can't be null");
        }

        // Testing if we can actually serialize this
        try {
            // Trial serialization into a throwaway buffer. If the builder, or anything it holds,
            // cannot be written, the fragment is marked to dismiss itself on pause.
            final ObjectOutputStream oos = new ObjectOutputStream(new ByteArrayOutputStream());
            oos.writeObject(builder);
            oos.close();
        }
        catch (final Throwable throwable) {
            SypiLog.w("SypiDialog", "Improper Serialization");
            arguments.putBoolean(DISMISS_PAUSE, true);
        }

        fragment.setArguments(arguments);

        // The fragment is handed to PlugInCore only after its arguments are set.
        PlugInCore.getInstance().dispatchEvent(fragment);

        // The caller gets the fragment back after it has been dispatched.
        return fragment;
    }

    @Override
    public void onEvent2(final EventListener.EventType2 event) {
        switch (event) {
            // A session timeout closes any open dialog; all other events are ignored.
            case SESSION_TIMED_OUT: {
                dismissAllowingStateLoss();
                break;
            }
            default:
                break;
        }
    }
}
