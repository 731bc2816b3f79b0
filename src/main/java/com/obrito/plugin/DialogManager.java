/*
 * Shows DialogFragments on the UI thread through a weakly held FragmentManager. It records the
 * dialogs it shows so they can be dismissed together, and tracks taps on lockout contact dialogs
 * via the EventBus. bind or setFragmentManager must run first; until then showDialogNow drops
 * every dialog. Methods that touch the list or the manager reference synchronize on this instance.
 */
package com.obrito.plugin;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.dratara.sdk.utility.UiThreadUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public final class DialogManager implements EventBus.EventListener {

    public final PlugInCore app;
    public final ArrayList<WeakReference<DialogFragment>> dialogRefs = new ArrayList<>();
    /**
     * Weak, so a destroyed activity's FragmentManager is not kept alive. It starts empty.
     */
    public WeakReference<FragmentManager> fragmentManagerRef = new WeakReference<>(null);

    public DialogManager(PlugInCore app) {
        this.app = app;
        EventBus.register(this);
    }

    private synchronized FragmentManager getFragmentManager() {
        return fragmentManagerRef.get();
    }

    public void showDialog(final DialogFragment frag, final String tag) {
        UiThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                showDialogNow(frag, tag);
            }
        });
    }

    public void showDialogNow(DialogFragment frag, String tag) {
        // Display the dialog immediately.
        UiThreadUtil.checkIfOnMainThread();
        if (frag == null) {
            return;
        }
        FragmentManager manager = getFragmentManager();
        // A missing or destroyed manager drops the dialog without any error.
        if (manager == null || manager.isDestroyed()) {
            return;
        }
        if (PlugInCore.isStaticAssetsOverride()) {
            // In this branch the dialog is shown but never added to dialogRefs, so
            // dismissAllDialogs and isShowingDialog do not see it.
            frag.show(manager, tag);
            return;
        }

        // While navigation is not idle, the dialog is dropped rather than queued.
        if (app.getNavigator().isNavigationIdle()) {
            frag.show(manager, tag);
            synchronized (this) {
                dialogRefs.add(new WeakReference<>(frag));
            }
        }
    }

    @Override
    public void onEvent(final Object operation, final Object[] data) {
        if (operation == null) {
            return;
        }

        if (operation.equals("lockout_dialog_positive") || operation.equals("lockout_dialog_negative")) {
            boolean isPositive = operation.equals("lockout_dialog_positive");
            String message = String.format("tap %s", isPositive ? "call" : "cancel");
            // data[0] is the section and data[1] the phone number. Example: section "billing" with
            // the positive key sends name "billing contact us alert", message "tap call", and the
            // phone as detail.
            String section = (String) data[0];
            String phoneNumber = (String) data[1];
            String name = String.format("%s contact us alert", section);
            app.getPluginConfig()
                    .trackEvent("error",name, message)
                    .setDetail(phoneNumber)
                    .send();
        }
    }

    public synchronized void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManagerRef = new WeakReference<>(fragmentManager);
    }

    public void dismissDialogs() {
        UiThreadUtil.post(this::dismissAllDialogs);
    }

    public final synchronized void dismissAllDialogs() {
        Iterator<WeakReference<DialogFragment>> iterator = dialogRefs.iterator();
        while (iterator.hasNext()) {
            DialogFragment frag = iterator.next().get();
            if (frag != null) {
                try {
                    // Allowing state loss lets the dismissal happen after the host has saved its
                    // state. A thrown IllegalStateException is swallowed so the loop goes on.
                    frag.dismissAllowingStateLoss();
                } catch (IllegalStateException e) {
                    // ignored
                }
            }
            // Every entry is removed, including those whose dialog was already collected, so the
            // list is empty afterwards.
            iterator.remove();
        }
    }

    public void show(final DialogFragment frag, final String tag) {
        showDialog(frag, tag);
    }

    public void bind(FragmentManager fragmentManager) {
        setFragmentManager(fragmentManager);
    }

    /** Dismisses the dialogs shown, e.g. before a push notification's screen. */
    public void clean() {
        dismissDialogs();
    }

    public synchronized boolean isShowingDialog() {
        for (WeakReference<DialogFragment> ref : dialogRefs) {
            DialogFragment dialog = ref.get();
            // Only dialogs that are still added count as showing.
            if (dialog != null && dialog.isAdded()) {
                return true;
            }
        }
        return false;
    }
}
