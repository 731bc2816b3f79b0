package com.obrito.plugin;

import android.content.Context;
import android.net.Uri;

import androidx.appcompat.widget.Toolbar;

import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.model.AutoPay;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Presenter of the autopay enrollment screen.
 */

public class AutoPayPresenter implements ViewFactory2, CardBinder, EventListener {

    public final PlugInCore app;
    public WeakReference<AutoPayEnrollView> viewRef = new WeakReference<>(null);
    /** A current selection of the banking account, where from autopay gets
     * withdrawn. */
    public BillingAccount bankSelection;
    public AutoPay autoPay;
    /**
     * Lets only one loadBankAccounts run at a time. It is reset on the background thread after the
     * response is handled.
     */
    public AtomicBoolean enrolling = new AtomicBoolean(false);
    public boolean termsAgreed;
    // start date of the autopay
    public final Date startDate;

    /** Analytics tracker. */
    public MetricsTracker analytics;

    /**
     * Creates a new instance of this presenter.
     * @param app         app instance
     */
    public AutoPayPresenter(PlugInCore app) {
        this(app,new AutoPay());
    }


    /**
     * Creates a new instance of this presenter with specified data.
     * @param app  app instance
     * @param data autopay data
     */
    public AutoPayPresenter(PlugInCore app, AutoPay data) {
        this.app = app;
        autoPay = data;
        analytics = app.getPluginConfig();
        termsAgreed = false;

        // Read once at construction, so later changes in the wallet store are not reflected here.
        startDate = app.getWalletStore().getStartDate();

        app.dispatchEvent(this);
    }

    /** {@inheritDoc} */
    @Override
    public AutoPayEnrollView createView(Context context) {
        final AutoPayEnrollView existingView = this.viewRef.get();
        if (null != existingView) {
            // The old view is detached first so it can no longer drive this presenter.
            existingView.setPresenter(null);
        }

        final AutoPayEnrollView newView = newView(context);
        this.viewRef = new WeakReference<>(newView);
        newView.bindContent(app.getNetworkClient());
        newView.setPresenter(this);

        // The first view fetches accounts. A recreated view reuses the loaded list and reconciles
        // the selection without a new request.
        if (null == bankSelection) {
            loadBankAccounts();
        } else {
            // This assumes we did load accounts
            restoreBankAccount(autoPay, bankSelection);
            updateView();
        }

        analytics.newScreenView(getTitle()).send();

        return newView;
    }

    public AutoPayEnrollView newView(Context context) {
        return new AutoPayEnrollView(context);
    }

    /** @return title of this presenter */
    public String getTitle() {
        return "enroll in autopay";
    }

    /**
     * Returns title of the screen as a content item.
     * @return  screen title item
     */
    public ContentItem getScreenTitle() {
        return app.getNetworkClient().getContent(
                "autopay",
                "enrollment",
                "screenTitle");
    }

    /**
     * Called to update the continue button when options change.
     * @return whether continue is enabled
     */
    public boolean refreshContinueButton() {
        final AutoPayEnrollView view = this.viewRef.get();
        if (null == view) {
            return false;
        }

        // keep state in sync
        saveViewState(view);

        // Continue requires a valid amount, a chosen bank account and agreed terms, all three.
        final boolean valid = isPaymentValid()
                && (null != autoPay.getBankAccount())
                && view.isAgreed();

        view.setContinueButtonEnabled(valid);

        return valid;
    }

    public final boolean isPaymentValid() {
        // Only OTHER_AMOUNT needs a positive amount, so OTHER_AMOUNT with 0 is invalid. Every
        // other option passes whatever amount is stored.
        return autoPay.getPaymentOption() != AutoPay.Option.OTHER_AMOUNT || autoPay.getPaymentAmount() > 0;
    }

    /**
     * Called to continue the autopay flow.
     */
    public void onContinueClicked() {
        // to be safe, revalidate state
        if (!refreshContinueButton()) {
            return;
        }

        analytics.newEventWithLabels(
                "autopay",
                "continue autopay",
                "tap").send();

        // continue with the next stage
        app.getNavigationController().navigate(new AutoPayEnrollmentPresenter(app, autoPay));
    }

    public void onTermsClicked() {
        final Uri termsUri = app.getWalletStore().getTermsUri();
        if (null != termsUri) {
            openUri(termsUri);
        } else {
            // Without a cached URI, loading shows while it is fetched. onEvent2 with
            // AUTOPAYMENT_TERMS hides it and opens the URI or shows an error.
            app.getNavigationController().showLoading();

            app.postBackground(() -> app.getWalletStore().fetchTermsUri());
        }

        analytics.newEventWithLabels(
                "autopay",
                "terms & conditions",
                "tap").send();
    }

    /**
     * Called to go to banking edit screen.
     */
    public void onEditBanksClicked() {
        final AutoPayEnrollView view = this.viewRef.get();

        // State is saved into the model before leaving, so createView can restore it when this
        // screen is shown again.
        saveViewState(view);

        // Edit banks
        app.getNavigationController().navigate(new EditBanksPresenter(app, bankSelection, 0));

        analytics.newEventWithLabels(
                "autopay",
                "edit banks",
                "tap").send();
    }

    /**
     * Bank selection changed.
     */
    public void onBankChanged() {
        refreshContinueButton();
    }

    /** Other amount changed. */
    public void onAmountChanged() {
        refreshContinueButton();
    }

    /**
     * Called to view all banking accounts.
     */
    public void onViewBanksClicked() {

        final AutoPayEnrollView view = this.viewRef.get();

        saveViewState(view);

        final BankAccount selected = autoPay.getBankAccount();

        if (null != selected) {
            // The chosen account's bank id goes into the selection for the next screen.
            // restoreBankAccount later applies and clears it.
            bankSelection.setBankId(selected.getBankId());
        }

        // View all banks
        app.getNavigationController().navigate(new ViewAllSourcesPresenter(app, bankSelection));

        analytics.newEventWithLabels(
                "autopay",
                "view all banks",
                "tap").send();
    }

    /**
     * Called to update the view
     */
    public void updateView() {
        // Posted to the UI thread because handleBankResponse calls this from the background. If
        // the view is gone by then, nothing happens.
        UiThreadUtil.post(() -> {
            final AutoPayEnrollView view = AutoPayPresenter.this.viewRef.get();

            if (null != view) {
                view.populate(bankSelection, autoPay, startDate, termsAgreed);

                // validate the view state
                refreshContinueButton();
            }
        });
    }
    /**
     * Tracks case when terms was disabled.
     */
    public void trackTermsDisabled() {
        app.getPluginConfig().newEvent()
                .setHitType(TrackingEvent.HitType.Event)
                .setEventCategory("autopay")
                .setEventAction("read and agree to terms and conditions")
                .setEventLabel("tap disabled")
                .send();
    }

    /**
     * Tracks case when terms was enabled.
     */
    public void trackTermsEnabled() {
        app.getPluginConfig().newEvent()
                .setHitType(TrackingEvent.HitType.Event)
                .setEventCategory("autopay")
                .setEventAction("read and agree to terms and conditions")
                .setEventLabel("tap enabled")
                .send();
    }

    /** {@inheritDoc} */
    @Override
    public boolean isAnalyticsEnabled() {
        return true;
    }

    public void restoreBankAccount(AutoPay autoPay, BillingAccount selection) {
        // A bank id set on the selection wins and is cleared once applied. Otherwise the current
        // account is kept only if it is still in the loaded list.
        final BankAccount selected = selection.findSelectedBank();

        if (null != selected) {
            autoPay.setBankAccount(selected);
            selection.setBankId(null);
        } else {
            final BankAccount account = autoPay.getBankAccount();
            if (null != account) {
                // drop the account if it is no longer available
                if (!selection.getBankAccounts().contains(account)) {
                    autoPay.setBankAccount(null);
                }
            }
        }
    }

    /**
     * Loads the bank accounts in the background.
     */
    public void loadBankAccounts() {
        // Returns at once if a load is already in flight.
        if (!enrolling.compareAndSet(false, true)) {
            return;
        }

        // in progress
        app.getNavigationController().showLoading();

        // The request is built on the calling thread. WalletApiResult.fromRequest runs later on
        // the background thread.
        final String accountId = app.getSessionManager().getSession().getAccountId();
        final ApiRequest apiRequest = PaymentRequests.getPaymentOptions(accountId);

        app.postBackground(() -> {
            handleBankResponse(apiRequest);
            // Loading is hidden and the guard reset after handling, whatever status came back.
            app.getNavigationController().hideLoading();
            enrolling.set(false);
        });

    }

    public void handleBankResponse(ApiRequest apiRequest) {
        WalletApiResult walletApiResult = WalletApiResult.fromRequest(apiRequest);
        final String statusCode = walletApiResult.getCode();

        // 200 and 300 both count as success. 400 shows the server's message, and any other code
        // shows a generic request error on the UI thread.
        if ("200".equals(statusCode) || "300".equals(statusCode)) {
            bankSelection = buildBankList(walletApiResult);
            updateView();
        } else if ("400".equals(statusCode)) {
            MessageDialogs.showDialog(walletApiResult.getMessage());
        } else {
            UiThreadUtil.post(() -> app.getNavigationController().showRequestError());
        }
    }

    public BillingAccount buildBankList(final WalletApiResult walletApiResult) {
        BillingAccount billingAccount = new BillingAccount(walletApiResult.getRawJson());
        // The due date comes from the wallet store's start date, the same source as startDate.
        billingAccount.setDueDate(app.getWalletStore().getStartDate());
        return billingAccount;
    }
    /**
     * Copies view state to the autopay object. Ui and state are separate.
     * @param view view to save state
     */
    public void saveViewState(final AutoPayEnrollView view) {
        // Move data into model
        final SelectableOption option = view.getSelectedPaymentOption();
        if (null != option) {
            autoPay.setPaymentOption(option.getId());
            autoPay.setPaymentOptionDesc(option.getDescription());
        }

        // preserve manual amount
        autoPay.setPaymentAmount(view.getOtherAmount());
        // preserve the due date
        if (null != bankSelection) {
            autoPay.setNextDueDate(bankSelection.getDueDate());
        }

        // preserve selection
        termsAgreed = view.isAgreed();
    }

    /**
     * Selects a bank from the list of available banks.
     *
     * @param position a zero-based position of item in the list of banks
     * @param track whether to track this in analytics
     */
    public void selectBank(int position, boolean track) {
        // find the bank that was explicitly selected by the user
        final BankAccount selected = (BankAccount) bankSelection.getBankAccounts().get(position);
        autoPay.setBankAccount(selected);

        if (track) {
            analytics.newEventWithLabels(
                    "autopay",
                    "select payment source",
                    "tap").send();
        }
    }

    /**
     * Called when option is selected.
     * Updates autopay model from payment option.
     * @param opt payment option
     */
    public void onPaymentOptionSelected(SelectableOption opt) {
        // keep model in sync
        final AutoPay.Option option = AutoPay.Option.from(opt.getId());
        autoPay.setPaymentOption(option);
        trackPaymentAmount(analytics,option);

        refreshContinueButton();
    }

    /**
     * Tracks the selected payment amount option.
     * @param option option
     */
    public void trackPaymentAmount(MetricsTracker analytics, AutoPay.Option option) {
        analytics.newEventWithLabels(
                "autopay",
                "select payment amount",
                option.description()).send();
    }

    /**
     * Opens the given uri.
     * @param uri uri to open
     */
    public void openUri(Uri uri) {
        PdfStatementHelper.openPdf(app, uri);
    }

    /** {@inheritDoc}
     * Updates the title of the screen. */
    @Override
    public void bindView(ToolbarController toolbarControl) {

        final Toolbar toolbar = toolbarControl.getToolbar();

        toolbar.setNavigationIcon(R.drawable.sypi_back);

        getScreenTitle().bindToolbar(toolbar);
    }

    /** {@inheritDoc} */
    @Override
    public void onEvent2(EventListener.EventType2 event) {
        // Answers the terms fetch started in onTermsClicked.
        if (EventListener.EventType2.AUTOPAYMENT_TERMS == event) {
            app.getNavigationController().hideLoading();
            final Uri termsUri = app.getWalletStore().getTermsUri();
            if (null != termsUri) {
                openUri(termsUri);
            } else {
                MessageDialogs.showGenericErrorWithAnalytics(analytics, getTitle());
            }
        }
    }

}
