/*
 * Coordinates the user-ID lookup flow from the login area. Depending on the lookupUserId feature
 * flag it either pushes in-app lookup screens onto the LOGIN stack, logging an analytics state for
 * each step, or opens an external URL. A retrieved ID is stored under a lock as a one-shot pending
 * value, the stack is popped to the login root and a success message is shown; reading the ID
 * clears it. The constructor registers with the EventBus so dialog dismissals reach onEvent.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class UserIdLookupController implements EventBus.EventListener
{
    public final PlugInCore host;
    /**
     * Checked only in onEvent, where a user-dismissed dialog pops to login once and then resets
     * it.
     */
    public boolean loginPending = false;
    public List items = new ArrayList();
    /**
     * An empty string means nothing is pending; hasPendingUserId uses TextUtils.isEmpty, so null
     * also counts as none.
     */
    public String pendingUserId = "";
    /**
     * Guards every read and write of pendingUserId.
     */
    public final Object lock = new Object();

    public UserIdLookupController(PlugInCore host)
    {
        this.host = host;

        // Registration happens in the constructor, so each instance receives EventBus events from
        // creation on.
        EventBus.register(this);
    }


    public void setItems(List items) {
        this.items = items;
    }

    public List getItems() {
        return this.items;
    }

    public String takePendingUserId() {
        synchronized (lock) {
            // Reading and clearing happen in one locked block, so two callers cannot both get the
            // same ID; the later one gets an empty string.
            String pending = pendingUserId;
            pendingUserId = "";
            return pending;
        }
    }

    public void startUserIdLookup() {
        final ConfigManager2 networkClient = host.getNetworkClient();
        // The flag defaults to false, so without a configured value the external URL is opened
        // instead.
        if(networkClient.getFeatures().isEnabled("lookupUserId", false)){
            showScreen(new LookupUserIdFlow(host));
            host.getPluginConfig()
                    .state("lookup userid us")
                    .step("1")
                    .send();
        } else {
            final String url = (networkClient.getBusinessRules().getUrl("userIdLookup"));
            ViewAccessibility.openUrl(url);
        }
    }

    public void verifyWithCvv() {
        showScreen(new LookupUserIdStep(host, this));
        host.getPluginConfig()
                .state("lookup userid verify cvv")
                .step("2")
                .send();
    }

    public void verifyWithSsn() {
        showScreen(new LookupUserIdSsnStep(host, this));
        host.getPluginConfig()
                .state("lookup userid verify ssn")
                .step("2")
                .send();
    }


    public boolean isUserIdLookupEnabled() {
        return host.getNetworkClient().getFeatures().isEnabled("lookupUserId", false);
    }

    public void clearAll() {
        // Reuses the take-and-clear step and discards the returned ID.
        takePendingUserId();
    }

    public boolean hasLookupResult() {
        return hasPendingUserId();
    }

    public String getLookedUpUserId() {
        // Consumes the pending ID, so a second call returns an empty string until a new ID is set;
        // check hasLookupResult first.
        return takePendingUserId();
    }

    public boolean hasPendingUserId() {
        synchronized (lock) {
            return !TextUtils.isEmpty(pendingUserId);
        }
    }

    public void continueLogin()
    {
        startLogin();
    }

    public final EventBus.DialogProvider dialogFactory = new EventBus.DialogProvider() {
        @Override
        public Dialog createDialog(Context context)
        {
            return new AlertDialog.Builder(context)
                    .setMessage("")
                    .setPositiveButton(R.string.sypi_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setNegativeButton(R.string.sypi_cancel, null)
                    .create();
        }
    };

    public void onLookupRequested() {
        if (isUserIdLookupEnabled()) {
            startUserIdLookup();
        } else {
            MessageDialogs.showDialog(dialogFactory);
        }
    }

    public final void showScreen(ViewFactory2 viewFactory)
    {
        // Every lookup screen goes onto the LOGIN stack, which startLogin later pops back to its
        // root.
        host.getScreenManager().push(NavigationTarget.LOGIN, viewFactory);
    }

    public void setPendingUserId(String payload) {
        synchronized (lock) {
            pendingUserId = payload;
        }
    }

    // Navigates back to the login screen
    public void startLogin() {
        new OperationList.OperationListBuilder()
                        .addPopToRoot(NavigationTarget.LOGIN)
                        .execute(host);
    }

    public void onUserIdRetrieved(String userId)
    {
        // The ID is stored before the pop, so it is already pending when navigation returns to
        // login, and it is also passed along in the success message.
        setPendingUserId(userId);
        startLogin();
        reportSuccess(userId);
    }
    public void reportSuccess(String payload) {
        final ConfigManager2 networkClient = host.getNetworkClient();
        final String message = networkClient
                .getContent("lookupUserId", "login", "successMessage")
                .getText();

        host.getScreenManager().showMessage(new MessageBar.MessageState(
                2,
                message,
                "lookup userid",
                "successful userid retrieval",
                payload,
                null));
    }
    @Override
    public void onEvent(Object o, Object[] objects)
    {
        if (o instanceof EventBus.Event) {
            EventBus.Event e = (EventBus.Event) o;
            switch (e) {
                // A user-dismissed dialog always clears the screen manager's dialog; every other
                // event is ignored.
                case DIALOG_USER_DISMISS:
                    host.getScreenManager().clearDialog();

                    if (loginPending)
                    {
                        startLogin();
                        loginPending = false;
                    }

                break;
            }
        }
    }

    /** Leaving the lookup section drops the flow's steps. */
    public void onLookupIdExited() {
        setItems(new ArrayList());
    }
}
