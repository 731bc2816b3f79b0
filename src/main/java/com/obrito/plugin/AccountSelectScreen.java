/*
 * Shows the signed-in user's card accounts as a full-screen list and switches the session to the
 * card that is tapped. createView turns the session's account list into BannerItems, binds them to
 * a BannerAdapter whose click listener is retrySelection, and logs a screen view. A tap on an item
 * that has a type code shows progress and runs onCardSelected through app.postBackground. That
 * sends a multi_account_select request and routes the result by status code and action. An account
 * action resets the per-account managers and applies the response as a login, while ssn or cvv
 * pushes an AccountSelectController for extra verification.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrito.plugin.AccountState.CardAccount;
import com.obrito.plugin.BannerAdapter.BannerClickListener;
import com.obrito.plugin.BannerAdapter.BannerItem;

import java.util.ArrayList;
import java.util.List;

public class AccountSelectScreen implements ViewFactory2, NavigationListener, ToolbarListener
{
    /**
     * Content source for this screen: it supplies the toolbar title and is passed to the
     * BannerAdapter that createAdapter builds.
     */
    public final ConfigManager2 accountSelectProvider;
    public final MetricsTracker analytics;

    public final PlugInCore app;
    /**
     * Returned by canDismiss, so the screen can be dismissed only when it was opened with
     * multiSelect set to true.
     */
    public final boolean multiSelect;

    public AccountSelectScreen(final PlugInCore app, final boolean multiSelect)
    {
        this.app = app;
        this.accountSelectProvider = app.getNetworkClient();
        this.analytics = app.getPluginConfig();
        this.multiSelect = multiSelect;
    }

    @Override
    public boolean canDismiss()
    {
        return multiSelect;
    }

    @Override
    public boolean isFullScreen()
    {
        return true;
    }

    @Override
    public RecyclerView createView(final Context context)
    {
        // Each call rebuilds the items from the session's current account list, so every new view
        // shows the accounts as they are at that moment.
        final List<BannerItem> items = getAccounts();
        final BannerAdapter adapter = createAdapter(items, this::retrySelection);
        final RecyclerView view = new RecyclerView(context);

        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setLayoutManager(new LinearLayoutManager(context));
        view.setAdapter(adapter);

        logScreenView();
        return view;
    }

    @Override
    public void onDismiss3()
    {

    }

    @Override
    public void bindView(final ToolbarController toolbar)
    {
        // Clears any navigation icon, so the toolbar shows only the title taken from the
        // accountSelect / screenTitle content.
        toolbar.setNavigationIcon((Drawable) null);
        toolbar.setTitle(accountSelectProvider.getContent("accountSelect", "screenTitle").getValue());
    }

    public List<BannerItem> getAccounts()
    {
        return wrapItems(fetchAccounts(), getAccountFilter());
    }

    public BannerManager getAccountFilter()
    {
        return app.getLocalizer();
    }

    // Clears cached account-bound data before switching to another account
    public final void refreshData()
    {
        app.getEventTracker().reset();
        app.getUiController().reset();
        app.getStatementManager().reset();
        app.getSessionManager().reset();
        app.getExportManager().reset();
        app.getWalletStore().reset();
    }

    public void logScreenView()
    {
        analytics.newScreenView("account select").send();
    }

    public List<CardAccount> fetchAccounts()
    {
        return app.getSessionManager().getAccountList().getAccounts();
    }

    /**
     * Runs the request on the calling thread; retrySelection calls it from its background task.
     * Only a 3xx status is acted on: a 302 reaches handleResponse, while a 200, 404 or 500 all go
     * to showSelectError.
     */
    public void onCardSelected(final BannerItem item)
    {
        final ApiRequest request = buildSelectRequest(item);
        final WalletApiResult response = toResponse(request);
        final int statusCode = response.getStatusCode();

        if (statusCode >= 300 && statusCode < 400)
        {
            handleResponse(item, response);
        }
        else
        {
            showSelectError(item, response);
        }
    }

    public void logCardTap(final BannerItem item)
    {
        // The label embeds the card's last four digits, so a card ending 4321 is logged as "tap
        // card x4321".
        analytics.newEventWithLabels("account", "select card",String.format("tap card x%s", item.getLast4())).send();
    }

    public BannerAdapter createAdapter(final List<BannerItem> items, final BannerClickListener clickListener)
    {
        final BannerAdapter adapter = new BannerAdapter(clickListener, accountSelectProvider);
        adapter.setItems(items);
        return adapter;
    }

    public void onAccountSelected(final BannerItem item, final WalletApiResult response)
    {
        // The account-bound managers are reset before the login response is applied, so anything
        // that call stores in them is not wiped afterwards.
        refreshData();

        LoginController.applyLoginResponse(app, response);
        logCardTap(item);
    }

    public List<BannerItem> wrapItems(final List<CardAccount> accounts, final BannerManager filter)
    {
        final List<BannerItem> remapped = new ArrayList<>();

        // Builds one BannerItem per account, in the same order, and every item shares the same
        // filter; an empty account list gives an empty list.
        for (CardAccount item : accounts)
        {
            remapped.add(new BannerItem(item, filter));
        }
        return remapped;
    }

    public void handleResponse(final BannerItem item, final WalletApiResult response)
    {
        // Only the actions account, ssn and cvv lead anywhere; any other action on a 3xx response
        // leaves the screen unchanged.
        if ("account".equals(response.getAction()))
        {
            onAccountSelected(item, response);
        }
        else if ("ssn".equals(response.getAction()) || "cvv".equals(response.getAction()))
        {
            // The pushed controller gets true for cvv and false for ssn.
            final boolean cvvAuth = "cvv".equals(response.getAction());
            final AccountSelectController controller = new AccountSelectController(app, cvvAuth);

            // If the verification is retried, the account-bound data is cleared again through
            // refreshData.
            controller.setRetryListener(this::refreshData);
            app.getNavigator().pushFrom(NavigationTarget.ACCOUNT_SELECT, controller);
        }
    }

    public void retrySelection(final BannerItem account)
    {
        // Taps on items without a type code are ignored and no progress is shown, which also keeps
        // a null selected_account out of buildSelectRequest.
        if (account.getTypeCode() != null)
        {
            app.getNavigator().showProgress();

            app.postBackground(() ->
            {
                onCardSelected(account);
                // Runs on the background task only after onCardSelected has returned, whatever
                // branch it took.
                app.getNavigator().hideProgress();
            });
        }
    }

    public void showSelectError(final BannerItem account, final WalletApiResult response)
    {
        MessageDialogs.showError(response);

        // Logs the error under "Select Account", using the server's message when the response has
        // one and the fixed apology text otherwise.
        app.getPluginConfig()
                .newErrorAlert("Select Account",
                        response.getMessageOr("Sorry, we were unable to complete your request at this time. Please try again."))
                .send();
    }

    public ApiRequest buildSelectRequest(final BannerItem account)
    {
        final ApiRequest request = app.createRequest("multi_account_select");
        // Sends the tapped item's type code, which retrySelection has already checked is non-null.
        request.addParam("selected_account", account.getTypeCode());
        return request;
    }

    public WalletApiResult toResponse(final ApiRequest request)
    {
        return WalletApiResult.fromRequest(request);
    }
}
