/*
 * Drives the account home screen: it builds an AccountView, fills it from the plugin core's
 * loaders (account, transactions, paperless status, rewards, credit score, autopay, offers,
 * digital card), turns taps into analytics events and new screens, and re-binds sections when
 * onEvent2 reports a loader change. The view is held only through a weak reference, so the update
 * methods fetch it first and return early when it is gone. createView must run first to create and
 * register the view; later update calls only bind data to it. The reloading flag links
 * refreshAccount, onDismiss3 and canDismiss, so a dismissal raised during refreshAccount's goBack
 * does not start another refresh.
 */
package com.obrito.plugin;

import com.obrito.plugin.digitalcard.models.DigitalCard;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.obrito.plugin.creditscore.CreditScoreController;
import com.obrito.plugin.creditscore.CreditScoreLoader;
import com.obrito.plugin.model.Account;
import com.obrito.plugin.model.Offer;
import com.obrito.plugin.model.SypiBanner;
import com.obrito.plugin.reward.RewardPresenter;
import com.obrito.plugin.utility.SypiLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Implements the screen, toolbar, event and navigation callbacks itself, so the same instance is
 * set as the view's listener and passed to app.dispatchEvent in createView.
 */
public class AccountPresenter implements ViewFactory2, ToolbarListener,
                                          EventListener, ViewFactory2.ScreenListener, NavigationListener, CardBinder {

    /**
     * Every loader, navigator and content client used here is reached through this object.
     */
    public final PlugInCore app;
    /**
     * Starts empty, so update methods called before createView return early. createView replaces
     * it with a reference to the new view. Because the reference is weak, get() may return null at
     * any later call.
     */
    public WeakReference<AccountView> viewRef = new WeakReference<>(null);
    /**
     * True only while refreshAccount is inside goBack. canDismiss and onDismiss3 read it.
     */
    public boolean reloading;

    /**
     * Taken from app.getPluginConfig(), the same object that other handlers call directly to build
     * events.
     */
    public MetricsTracker analytics;

    /**
     * Taken from app.getTimerService(). tryShowFeedback and createView read it as whether the
     * feedback dialog has already been shown, and tryShowFeedback sets it to true after showing
     * the dialog.
     */
    public BooleanFlag activationState;

    /**
     * Helper for rewards balance tracking, built on the same plugin config object.
     */
    public RewardsShopAnalytics rewardsState;

    public AccountPresenter(PlugInCore app) {
        this.app = app;
        this.analytics = app.getPluginConfig();
        this.activationState = app.getTimerService();
        this.rewardsState = new RewardsShopAnalytics(app.getPluginConfig());
    }

    /**
     * Binds the recent-activity section from the default summary load state and the statement
     * controller. It shows loading while either is busy, an error message on failure, and the
     * latest transactions otherwise. The failure and success branches also refresh the paperless
     * state through updateCashBack; the loading branch does not.
     */
    private void refreshRecentActivity() {

        AccountView view = viewRef.get();
        if (view == null) return;

        TransactionManager ui = app.getUiController();
        EStatementController flow = app.getFlowController();

        LoadState state = ui.getDefaultSummary();

        // NOT_STARTED counts as loading, so the spinner shows even before any request has begun.
        if (state == LoadState.LOADING ||
            state == LoadState.NOT_STARTED ||
            flow.isLoading()) {

            view.showActivityLoading();

        } else if (state == LoadState.LOAD_FAILED) {
            String message = ui.getCurrentId();
            // TextUtils.isEmpty treats both null and "" as empty, so either one falls back to the
            // fixed message.
            view.showActivityError(TextUtils.isEmpty(message) ? "Error fetching recent activity" : message);
            // Re-enables the more button, which createView disables while the page loads.
            app.getNavigator().getToolbarControl().setMoreDisabled(false);
            updateCashBack(flow);

        } else {
            showRecentActivity(view);
            updateCashBack(flow);
        }
    }

    /**
     * Called when the offers carousel scrolls forward (wired in createOfferListener). It only
     * sends an event, with the offer's group id, title, code and external URL as dimensions.
     */
    public void onOfferDetails(Offer offer) {
        app.getPluginConfig()
                .newEvent()
                .setHitType(TrackingEvent.HitType.Event)
                .setEventCategory("offer details")
                .setEventAction("view offer")
                .setEventLabel("tap next")
                .setDimension1(String.valueOf(offer.getGrpid()))
                .setDimension2(offer.getTitle())
                .setDimension6(offer.getCode())
                .setDimension11(offer.getExternalUrl())
                .send();
    }

    /**
     * Scroll-back counterpart of onOfferDetails. It sends the same dimensions under a different
     * label.
     */
    public void onOfferBack(Offer offer) {
        app.getPluginConfig()
                .newEvent()
                .setHitType(TrackingEvent.HitType.Event)
                .setEventCategory("offer details")
                .setEventAction("view offer")
                .setEventLabel("tap back to previous offer")
                .setDimension1(String.valueOf(offer.getGrpid()))
                .setDimension2(offer.getTitle())
                .setDimension6(offer.getCode())
                .setDimension11(offer.getExternalUrl())
                .send();
    }

    /**
     * Logs the tap with only the group id, then opens the offer's details on the ACCOUNT target.
     */
    public void onOfferClick(Offer offer) {
        app.getPluginConfig()
                .newEventWithLabels("account", "offers", "tap")
                .setDimension1(String.valueOf(offer.getGrpid()))
                .send();
        OfferDetailsPresenter page = new OfferDetailsPresenter(app, offer);
        app.getNavigator().navigateTo(NavigationTarget.ACCOUNT, page);
    }

    /**
     * Branches on autopay enrollment. Enrolled users go to the redirect controller and others to
     * the enrollment presenter, and each path sends its own event action.
     */
    public void onAutopayClick() {
        if (app.getWalletStore().isEnrolled()) {
            analytics.newEventWithLabels("account","autopay details", "tap").send();
            app.getNavigator().navigateTo(NavigationTarget.ACCOUNT, new AutoPayRedirectController(app));
        } else {
            analytics.newEventWithLabels("account","enroll autopay", "tap").send();
            app.getNavigator().navigateTo(NavigationTarget.ACCOUNT, new AutoPayPresenter(app));
        }
    }

    public void onActivityClick() {
        // Opens the same page type as onStatementsClick but passes 0 instead of 1. Here the screen
        // is shown before the event is sent.
        app.getNavigator().navigateTo(NavigationTarget.ACCOUNT, new StatementsPage(app, 0));
        analytics.newEventWithLabels("account","activity", "tap").send();
    }

    public void onStatementsClick() {
        StatementsPage statements = new StatementsPage(app, 1);
        analytics.newEventWithLabels("account","view statements", "tap").send();
        app.getNavigator().navigateTo(NavigationTarget.ACCOUNT, statements);
    }

    public void onPaymentClick() {
        // With no account loaded, the tap starts a fresh account fetch instead of continuing.
        if (app.getLoadingState().getAccount() == null) {
            reloadAccount();
            return;
        }
        // With an account present, the tap only resets login state through LoginController.
        LoginController.resetLoginState(app);
    }

    public void onMakePaymentClick() {
        analytics.newEventWithLabels("account","make a payment start", "tap").send();
        ManageCardholdersResponsePresenter accountSelect = new ManageCardholdersResponsePresenter(app);
        app.getNavigator().navigateTo(NavigationTarget.ACCOUNT, accountSelect);
    }

    public void onPaperlessClick() {
        EStatementController hub = app.getFlowController();
        // Returns without sending any event unless the statement controller reports itself
        // enabled.
        if (!hub.isEnabled()) return;

        EStatementEnrollmentPresenter page = new EStatementEnrollmentPresenter(app);
        analytics.newEventWithLabels("account","go paperless", "tap").send();
        app.getNavigator().navigateTo(NavigationTarget.ACCOUNT, page);
    }

    @Override
    public boolean canDismiss() {
        // Refuses dismissal while refreshAccount is navigating back.
        return ! reloading;
    }

    public void onRefresh() {
        reloadAccount();
    }

    public void onCashbackClick() {
        app.getPluginConfig().newEventWithLabels("account","cashback rewards", "tap").send();
        // Uses showScreen rather than navigateTo. createCashBackScreen is public and not final, so
        // a subclass can supply a different screen.
        CashBackRewardsPresenter page = createCashBackScreen();
        app.getNavigator().showScreen(page);
    }

    public void noOp() {
    }

    public void onRewardsClick() {
        analytics.newEventWithLabels("account","rewards", "tap").send();
        RewardsPresenter page = new RewardsPresenter(app);
        app.getNavigator().navigateTo(NavigationTarget.ACCOUNT, page);
    }

    /**
     * Shows the rewards spinner and asks the rewards manager to refresh. Re-binding happens in the
     * REWARDS branch of onEvent2.
     */
    public void onActivityRefresh() {
        AccountView view = viewRef.get();
        if (view == null) return;
        view.showRewardsLoading();
        app.getRewardsManagerOrNull().refreshRewards();
    }

    public void onRewardsProgramClick() {
        // Records the balance view in rewardsState before opening the reward screen.
        rewardsState.trackViewRewardsBalance();
        RewardPresenter page = new RewardPresenter(app);
        app.getNavigator().showScreen(page);
    }

    /**
     * Sends two hits: the tap event, then a screen view for the program details once the terms
     * item is built. After that it shows the terms.
     */
    public void onCashbackDetailsClick() {
        app.getPluginConfig().newEvent()
                .setHitType(TrackingEvent.HitType.Event)
                .setEventCategory("account")
                .setEventAction("view cashback rewards details")
                .setEventLabel("tap")
                .send();
        SharePdfItem terms = createRewardsTerms();
        app.getPluginConfig().newEvent()
                .setHitType(TrackingEvent.HitType.ScreenView)
                .setScreenName("rewards program details")
                .send();
        app.getNavigator().showScreen(terms);
    }

    public void onCashbackRefresh() {
        AccountView view = getView();
        if (view == null) return;

        // The configured error text is attached as dimension 7 to the refresh event; it is not
        // displayed here.
        String errorText = app.getNetworkClient().getContent("cashBackRewards", "card", "errorText").getValue();
        app.getPluginConfig().newEvent()
                .setHitType(TrackingEvent.HitType.Event)
                .setEventCategory("account")
                .setEventAction("cashback rewards")
                .setEventLabel("refresh")
                .setDimension7(errorText)
                .send();

        // Refreshes all rewards data, not only cash back, while the view shows its cash back
        // spinner.
        view.showCashBackLoading();
        app.getRewardsManagerOrNull().refreshRewards();
    }

    /**
     * Refreshes rewards with the shop points spinner showing, then records the refresh in
     * rewardsState.
     */
    public void onRewardsBack() {
        AccountView view = viewRef.get();
        if (view == null) return;
        view.showShopPointsLoading();
        app.getRewardsManagerOrNull().refreshRewards();
        rewardsState.trackRefreshRewardsBalance();
    }

    public void onDigitalCardClick() {
        // Returns before sending any event when neither the digital card nor the card hub is
        // enabled.
        if (!canShowCard()) return;

        if(app.getExportManager().isDigitalCardEnabled()) {
            analytics.newEventWithLabels("digital card", "use digital card", "tap card").send();
        } else {
            analytics.newEventWithLabels("account", "card hub", "tap").send();
        }
        showCardHub();
    }

    /**
     * Sends the same events as onDigitalCardClick but labelled for the button, and skips the
     * canShowCard check. showCardHub itself does nothing when none of its conditions hold.
     */
    public void onCardHubClick(){
        if(app.getExportManager().isDigitalCardEnabled()) {
            analytics.newEventWithLabels("digital card", "use digital card", "tap button").send();
        } else {
            analytics.newEventWithLabels("account", "card hub", "tap").send();
        }

        showCardHub();
    }

    public void onSwitchCardClick(){
        int accountIndex = app.getSessionManager().getSelectedIndex();
        // The selected index is placed in the label, e.g. index 2 gives "tap switch card x2".
        analytics.newEventWithLabels("account", "switch card", String.format("tap switch card x%s", accountIndex)).send();
        // Navigates to the ACCOUNT_SELECT target rather than ACCOUNT, passing false to the select
        // screen.
        app.getNavigator().navigateTo(NavigationTarget.ACCOUNT_SELECT, new AccountSelectScreen(app, false));
    }

    /**
     * Has three outcomes. An error dialog shows when score data is not loaded or the account is
     * not eligible for enrollment. When eligible, the request flow opens if there is no score yet,
     * and the details open otherwise. Only the last two send events, and each sends it after
     * navigating.
     */
    public void onCreditScoreClick() {
        if(!app.getCreditScoreManager().isLoaded()||
                !app.getLoadingState().isEnrollmentEligible()) {
            CreditScoreErrorPresenter dialog = createCreditLimitRequest();
            app.getNavigator().showScreen(dialog);
        }else {
            if(!app.getCreditScoreManager().hasScore()) {
                CreditScorePresenter progress = createCreditScoreRequest();
                app.getNavigator().navigateTo(NavigationTarget.CREDIT_SCORE, progress);
                app.getPluginConfig().newEvent()
                    .setHitType(TrackingEvent.HitType.Event)
                    .setEventCategory("account")
                    .setEventAction("get your credit score")
                    .setEventLabel("tap")
                    .send();
            } else if (app.getCreditScoreManager().hasScore()) {
                CreditScoreController details = createCreditScoreDetails();
                app.getNavigator().navigateTo(NavigationTarget.CREDIT_SCORE,details);
                app.getPluginConfig().newEvent()
                        .setHitType(TrackingEvent.HitType.Event)
                        .setEventCategory("account")
                        .setEventAction("view credit score")
                        .setEventLabel("tap")
                        .send();
            }
        }
    }

    public void onCreditLimitClick() {
        analytics.newEvent()
                .setHitType(TrackingEvent.HitType.Event)
                .setEventCategory("account")
                .setEventAction("request credit limit increase")
                .setEventLabel("tap")
                .send();

        app.getNavigator().showScreen(new CreditLimitIncreaseFlow(app));
    }

    /**
     * Re-renders the card through refreshPaymentCard, then asks the manager to load if it needs
     * to. The CREDIT_SCORE branch of onEvent2 calls updateCreditScore.
     */
    public void onCreditScoreRefresh() {
        AccountView view = getView();
        if (view == null) return;
        view.refreshPaymentCard();
        app.getCreditScoreManager().loadIfNeeded();
    }

    /**
     * Returns false when there is no account. Returns true when activation is required or the
     * account has multiple presentation instruments. onCardActivationCheck uses it to withhold the
     * digital card button.
     */
    public boolean hasCardActivation() {
        Account account = app.getLoadingState().getAccount();
        return account != null && (account.isCardActivationRequired() || account.isMultiPresentationInstruments());
    }

    /**
     * The cash back card shows only when the rewards manager enables it and a loaded account has
     * isPlccCard false. Every other case, including no account, hides it.
     */
    public void updateCardActions() {
        AccountView view = getView();
        if (view == null) {
            return;
        }
        if (app.getRewardsManagerOrNull().isCashBackCardEnabled()) {
            Account account = app.getLoadingState().getAccount();
            if (account != null && !account.isPlccCard()) {
                view.showCashBackCard();
                return;
            }
        }
        view.hideCashBackCard();
    }

    public final void updateBalanceHeader() {
        AccountView view = viewRef.get();
        if (view == null) return;

        // The freeze state comes from app.getCacheCleaner(). Its frozen flag is passed along with
        // the app to bind the digital card header.
        CardFreezeState state = app.getCacheCleaner();
        view.bindDigitalCard(app, state.getFrozen());
    }

    /**
     * Binds the paperless enrollment flag and the statement link from the statement controller
     * passed in.
     */
    public void updateCashBack(EStatementController hub) {

        AccountView view = getView();
        if (view == null) return;

        StatementDeliveryPreference status = hub.getEnrollmentStatusType();

        // show the not-enrolled state when the status is unavailable or tracking is disabled
        if (hub.getLoadState() == LoadState.LOAD_FAILED
                || null == status
                || !app.getEventTracker().isPaperlessEnabled()
        ) {
            // The statement link is shown in both branches; only the enrollment flag differs.
            view.setPaperlessEnrolled(false);
            view.showStatementLink();
            return;
        }

        // Enrollment is read from hub.isEnabled(), not from status. Status only has to be non-null
        // to reach this line.
        view.setPaperlessEnrolled(hub.isEnabled());
        view.showStatementLink();
    }

    /**
     * Binds the account summary, greeting and styles once the account is loaded.
     */
    public final void updateAccountInfo(boolean keepLoading) {

        AccountView view = viewRef.get();
        if (view == null) return;

        AccountHolder holder = app.getLoadingState();
        LoadState state = holder.getLoadState();

        // While loading, only the payment and activity spinners are shown. The account ending, the
        // summary and the loading flags are left for a later call.
        if (state == LoadState.LOADING ) {
            view.showPaymentLoading();
            view.showActivityLoading();
            return;

        } else {
            // Any other state, failure included, first refreshes the masked account ending.
            showAccountEnding(view);
        }
        Account account = holder.getAccount();
        if (null != account) {
            String dueDate = "";
            // A minimum due of "0" (case-insensitive compare) leaves dueDate empty, so bindSummary
            // receives "" instead of a formatted date.
            if (!"0".equalsIgnoreCase(account.getMinPaymentDue())) {
                dueDate = ViewAccessibility.reformatDate("MM/dd/yyyy", "MMM d, yyyy" , account.getPaymentDueDate());
            }
            view.setGreetingMessage(greetingWithName(account.getFirstName()));
            view.bindSummary(app.getNetworkClient(), account, dueDate);

            FormStyle styles = app.getNetworkClient().getStyles();
            styles.applyMainBackground(view);
            styles.applyToolbarStyle(app.getNavigator().getToolbarControl().getToolbar());
        }
        view.hidePaymentLoading();
        // keepLoading is true when tryShowFeedback requested the dialog. That dialog receives
        // hideLoading as its callback.
        if (!keepLoading) hideLoading();

        // On failure, the holder's message (or fixed text when it is empty) goes to both the
        // payment and activity sections. Otherwise the configured banner image is set, if a banner
        // exists.
        if (state == LoadState.LOAD_FAILED) {
            String message = holder.getErrorMessage();
            if (TextUtils.isEmpty(message)) message = "Error fetching account info";
            view.showPaymentError(message);
            view.showActivityError(message);
        } else {
            SypiBanner banner = app.getLocalizer().getAccountPageBanner();
            if (banner != null) {
                view.setCardImage(banner.getImageUrl());
            }
        }
    }

    /**
     * Undoes what createView disabled: it re-enables the more button and UI access.
     */
    public final void hideLoading() {
        app.getNavigator().getToolbarControl().setMoreDisabled(false);
        AccountView view = viewRef.get();
        if (viewRef.get() != null)
            view.setEnableUIAccess(true);
    }

    /**
     * Hides the shop points card entirely when the feature is off. Otherwise it binds by rewards
     * load state, formats the balance as cents, and tracks auto-redeem enrollment each time a
     * balance is shown.
     */
    public final void updatePoints() {

        AccountView view = viewRef.get();
        if (view == null) return;

        RewardsManager rewards = app.getRewardsManagerOrNull();
        if (!rewards.isShopPointsEnabled()) {
            view.hideSwpCard();
            return;
        }

        LoadState state = rewards.getRewardsStatus();
        if (state == LoadState.LOADING || state == LoadState.NOT_STARTED) {
            view.showShopPointsLoading();

        } else if (state == LoadState.LOAD_FAILED) {
            String error = app.getNetworkClient().getContent("account", "home", "shopPoints", "errorText").getValue();
            view.showShopPointsError(TextUtils.isEmpty(error) ? "Error fetching points" : error);

        } else {
            Rewards data = rewards.getRewards();
            // A succeeded state with no rewards data leaves the card unchanged.
            if (data!=null) {
                view.showShopPoints(ViewAccessibility.formatCents(data.getCurrentBalance()));
                rewardsState.trackAutoRedeemEnrollment(data.getAutoRedeemEnroll());
            }
        }
    }

    public void onActivateCardClick() {
        analytics.newEvent()
                .setHitType(TrackingEvent.HitType.Event)
                .setEventCategory("account")
                .setEventAction("activate card")
                .setEventLabel("tap")
                .send();
        app.getNavigator().showScreen(new CardActivationPresenter(app));
    }

    /**
     * Shows the digital card button only when an account is loaded and hasCardActivation is false.
     */
    public void onCardActivationCheck() {
        AccountView view = getView();
        if (view==null || app.getLoadingState().getAccount()==null) return;
        if (hasCardActivation()) return;
        showPaymentActions(view);
    }

    /**
     * The event is labelled "unfreeze account"; openUnfreezeAccount delegates here.
     */
    public void onFreezeAccount() {
        FreezeCardListener page = new FreezeCardListener(app);
        app.getPluginConfig().newEventWithLabels("account", "unfreeze account", "tap").send();
        app.getNavigator().showScreen(page);
    }

    /**
     * The activate card entry shows only when the card is not yet activated and the holder reports
     * that it can be activated.
     */
    public void updateActivationState() {
        AccountView view = getView();
        if (view==null|| app.getLoadingState().getAccount()==null) return;

        AccountHolder state = app.getLoadingState();

        view.setActivateCardVisible(state != null
                && !state.isCardActivated()
                && state.canActivateCard());
    }

    /**
     * Shows the feedback dialog if it has not been shown yet.
     * Returns true when the dialog was requested, so the loading state is kept.
     */
    public final boolean tryShowFeedback() {
        if (!FeedbackHelper.shouldShowFeedback(app)) {
            return false;
        }
        // With no account, no dialog is shown and the one-time flag stays unset.
        if (app.getLoadingState().getAccount() == null) {
            return false;
        }
        // The flag is set only after showDialog returns without throwing.
        if (!activationState.getValue()) {
            try {
                app.getDialogHost().showDialog(FeedbackDialogFragment.newInstance(this::hideLoading), "");
                activationState.setValue(true);
                // Keep-logged-in handling runs after the dialog here. createView runs it directly
                // when no dialog is due.
                LoginController.handleKeepLoggedIn(app);
            } catch (Exception e) {
                // When showing fails, the dialog's callback never runs, so loading is released
                // here. The method still returns true.
                hideLoading();
                SypiLog.logStackTrace(e);
            }
            return true;
        }
        return false;
    }

    @Override
    public View createView(Context context) {
        ViewAccessibility.hideCurrentKeyboard();
        app.getPluginConfig().newScreenView("account").send();
        // Keep-logged-in runs here only when feedback is not due or has already been shown;
        // otherwise tryShowFeedback runs it after the dialog.
        if (!FeedbackHelper.shouldShowFeedback(app) || activationState.getValue()) {
            LoginController.handleKeepLoggedIn(app);
        }
        AccountView view = viewRef.get();
        // Reuse path: when an account is loaded, the app is not active and the view is still
        // alive, the existing view is re-bound and returned without dispatching or building a new
        // one.
        if (app.getLoadingState().getAccount() != null
                && !app.isActive()) {
            if (view != null) {
                view.bindHome(app.getNetworkClient(), app.getRewardsManagerOrNull().isRewardsEnabled());
                refreshRecentActivity();
                updateBalanceHeader();
                updatePoints();
                updateActivationState();
                updateAccountInfo(false);
                hideLoading();
                return view;
            }
        } else {
            // When the account is missing or the app is active, reloading is cleared. That case,
            // and a reuse attempt whose view is gone, both fall through to build a new view.
            clearRefreshing();
        }

        // The presenter is handed to app.dispatchEvent before the new view exists.
        app.dispatchEvent(this);
        view = createHomeView(context);
        // Replacing viewRef makes every later update call target this view.
        viewRef = new WeakReference<>(view);
        view.setListener(this);
        // The more button and UI access stay disabled until hideLoading runs.
        // updateAccountInfo(false) below reaches it unless the account is still loading.
        app.getNavigator().getToolbarControl().setMoreDisabled(true);

        view.setEnableUIAccess(false);
        // Switch card shows whenever the session's account list is non-empty.
        boolean hasAccount = ! app.getSessionManager().getAccountList().getAll().isEmpty();
        view.setSwitchCardVisible(hasAccount);

        // Shows the greeting without a name for now; updateAccountInfo replaces it with the named
        // greeting once an account is loaded.
        view.setGreetingMessage(greetingText().getValue());
        showAccountEnding(view);
        view.bindHome(app.getNetworkClient(), app.getRewardsManagerOrNull().isRewardsEnabled());
        updateAccountInfo(false);

        // Each section binds from whatever its loader already holds. Sections still loading show
        // spinners and are re-bound from onEvent2.
        refreshRecentActivity();
        updateRewardsCard();
        updateCreditScore();
        updateAutopay();
        updatePoints();
        updateActivationState();
        updateCardActions();
        updateOffers();
        updateBalanceHeader();
        onCardActivationCheck();

        return view;
    }

    public AccountView getView() {
        return viewRef.get();
    }

    /**
     * The card hub route takes priority: when the hub is enabled, an account type containing
     * "dual" with isVirtualCardDcEnabled, or containing "plcc" with isVirtualCardPlccEnabled, goes
     * to routeCardFlow. Otherwise the digital card flow starts if that feature is enabled, and
     * nothing happens if it is not.
     */
    public void showCardHub() {

        String accountType = app.getLoadingState().getAccountType();
        if (CardParser.isCardHubEnabled(app)) {
            if (accountType.contains("dual") && CardParser.isVirtualCardDcEnabled(app)) {
                routeCardFlow();
                return;
            }
            if (accountType.contains("plcc") && CardParser.isVirtualCardPlccEnabled(app)) {
                routeCardFlow();
                return;
            }
        }

        if(app.getExportManager().isDigitalCardEnabled()) {
            startCardFlow();
        }
    }

    /**
     * Hides offers unless offers v2 is enabled. Once offers have loaded and an account exists, the
     * filtered list is bound. A failed load or a missing account binds an empty list, and any
     * other state asks the view to refresh.
     */
    public final void updateOffers() {

        AccountView view = viewRef.get();
        if (view == null) return;

        OffersCache cache = app.getScreenFlow();
        if(!cache.isOffersV2Enabled()){
            view.hideOffer();
            return;
        }
        Account account = app.getLoadingState().getAccount();
        if (cache.getLoadState() == LoadState.LOAD_SUCCEED && account!=null) {
            List<Offer> offers = cache.getOffers();
            List<Offer> validOffers = new ArrayList<>();
            // An offer whose art label matches but whose product type does not is dropped. The
            // untargeted branch needs both fields empty, and the targeted branch needs both to
            // match.
            for (Offer offer:offers) {
                // offers without targeting, or targeted at this card's art label and product type
                if((!offer.getHidden() && !TextUtils.isEmpty(offer.getImageUrl()) && offer.getCardArtLabel().isEmpty() && offer.getProductType().isEmpty()) ||
                        (!offer.getHidden() && !TextUtils.isEmpty(offer.getImageUrl()) && offer.getCardArtLabel().contains(account.getCardArtLabel()) && offer.getProductType().contains(account.getCardProductType())) ) {
                    validOffers.add(offer);
                }
            }
            view.setActivityItems(validOffers);
        } else if(cache.getLoadState() == LoadState.LOAD_FAILED || account == null){
            view.setActivityItems(Collections.emptyList());
        } else {
            view.refreshActivity();
        }
    }

    /**
     * Dispatches DIGITAL_CARD_READY_TO_LOAD until the holder reports the digital card as loaded.
     * onEvent2 calls it after every other event type, skipping that event itself so its own
     * dispatch does not trigger another.
     */
    public final void notifyDigitalCardReady() {
        if (!app.getLoadingState().isDigitalCardLoaded()) {
            app.dispatchEvent(EventListener.EventType2.DIGITAL_CARD_READY_TO_LOAD);
        }
    }

    /**
     * Autopay is hidden when the account failed to load, or when autopay is disabled or not
     * eligible and loaded. Otherwise the enrollment state is shown and logged as "true" or "false"
     * on each bind.
     */
    public final void updateAutopay() {

        AccountView view = viewRef.get();
        if (view == null) return;

        if (app.getLoadingState().getLoadState() == LoadState.LOAD_FAILED) {
            view.hideAutoPay();
            return;
        }

        AutoPayManager autopay = app.getWalletStore();
        if (autopay.isAutoPayEnabled() && autopay.isEligibleAndLoaded()) {
            if (autopay.isEnrolled()) {
                view.setAutoPayState(true);
                app.getPluginConfig().newEventWithLabels("account", "autopay enrollment","true").send();
            } else{
                view.setAutoPayState(false);
                app.getPluginConfig().newEventWithLabels("account", "autopay enrollment","false").send();
            }
        } else {
            view.hideAutoPay();
        }
    }

    // the flag lets canDismiss() refuse dismissal while navigating back
    public final void refreshAccount() {
        // reloading is reset as soon as goBack returns, so the guard covers only callbacks made
        // during goBack.
        reloading = true;
        app.getNavigator().goBack();
        reloading = false;
    }

    public final void clearRefreshing() {
        reloading = false;
    }

    /**
     * Puts the name on its own line: greeting G and name N give "G,\nN". An empty name returns the
     * greeting alone.
     */
    public final String greetingWithName(String first) {
        String greeting = greetingText().getValue();
        return !first.isEmpty() ? String.format("%s,\n%s", greeting, String.format("%s", first)) : greeting;
    }

    /**
     * Attaches the offers, cash back and credit score helpers to the new view. Offer callbacks
     * route back to this presenter through createOfferListener.
     */
    public AccountView createHomeView(Context context) {

        AccountView view = new AccountView(context);
        view.setPresenters(new OffersViewHolder(view, createOfferListener()),
                new CashBackRewardsView(view),
                new CreditScoreCard2(view, app));
        return view;
    }

    /**
     * Maps a click to onOfferClick, a forward scroll to onOfferDetails and a back scroll to
     * onOfferBack.
     */
    public final OffersViewHolder.OffersListener createOfferListener() {
        return new OffersViewHolder.OffersListener() {
            @Override
            public void onOfferClicked(Offer offer) {
                AccountPresenter.this.onOfferClick(offer);
            }

            @Override
            public void onOfferScrolledForward(Offer offer) {
                AccountPresenter.this.onOfferDetails(offer);
            }

            @Override
            public void onOfferScrolledBack(Offer offer) {
                AccountPresenter.this.onOfferBack(offer);
            }
        };
    }

    /**
     * Picks content by the local hour: 0–11 morning, 12–17 afternoon, 18–23 evening. For example,
     * hour 17 gives afternoon and hour 18 gives evening.
     */
    public final ContentItem greetingText() {
        int hours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        ConfigManager2 content = app.getNetworkClient();
        if (hours < 12) {
            return content.getContent("account", "home", "greetingMorningText");
        }
        if (hours < 18) {
            return content.getContent("account", "home", "greetingAfternoonText");
        }
        return content.getContent("account", "home", "greetingEveningText");
    }

    @Override
    public void bindView(ToolbarController toolbar) {
        toolbar.applyNavigationIcon((Drawable) null);
        toolbar.showMoreButton();
        toolbar.setTitleAndAnnounce(null, app.getNetworkClient()
                .getContent("account",
                        "home",
                        "screenTitle")
                .getAccessibilityLabel());

        if (! app.getScreenController().isRootScreen()) toolbar.showCloseButton();
        toolbar.tagMenuViews();
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    /**
     * A dismissal triggers refreshAccount unless that refresh is already running.
     */
    @Override
    public void onDismiss3() {
        if (! reloading) refreshAccount();
    }

    @Override
    public String getScreenName() {
        // The simple class name serves as the screen name.
        return AccountPresenter.class.getSimpleName();
    }

    /**
     * Maps each loader event to the sections that read its data. ACCOUNT_INFO re-binds several
     * sections because they all depend on the account. TRANSACTIONS and ESTATEMENT_STATUS share
     * refreshRecentActivity, which also updates the paperless state.
     */
    @Override
    public void onEvent2(EventListener.EventType2 event) {
        switch (event) {
            case ACCOUNT_INFO:
                // tryShowFeedback runs first, so its result decides whether updateAccountInfo
                // leaves loading on.
                updateAccountInfo(tryShowFeedback());
                updateBalanceHeader();
                updateCardActions();
                onCardActivationCheck();
                updateActivationState();
                break;
            case AUTOMATIC_PAYMENT:
                updateAutopay();
                break;
            case TRANSACTIONS:
            case ESTATEMENT_STATUS:
                refreshRecentActivity();
                break;
            case REWARDS:
                updateRewardsCard();
                updatePoints();
                break;
            case OFFERS:
                updateOffers();
                break;
            case CREDIT_SCORE:
                updateCreditScore();
                break;
            default:
                break;
        }
        if (event != EventListener.EventType2.DIGITAL_CARD_READY_TO_LOAD) {
            notifyDigitalCardReady();
        }
    }

    /**
     * Shows the payment and activity spinners, then fetches the account on a background executor.
     * The view must exist, since viewRef.get() is used here without a null check.
     */
    public final void reloadAccount() {
        viewRef.get().showPaymentLoading();
        viewRef.get().showActivityLoading();
        BackgroundExecutor.run(() -> LoginController.fetchAccount(app));
    }

    /**
     * With a digital card already available, it opens the card screen. Otherwise it starts the
     * presenter flow, prompting for biometrics before beginFlow.
     */
    public void startCardFlow() {

        DigitalCardManager controller = app.getExportManager();
        DigitalCard item = controller.getDigitalCard();
        if (item != null) {

            DigitalCardPresenter2 window = new DigitalCardPresenter2(app, item);
            app.getNavigator().showScreen(window);
        } else {

            DigitalCardPresenter flow = new DigitalCardPresenter(app, new FingerprintStore(), controller);
            flow.showBiometricPrompt();
            flow.beginFlow();
        }
    }

    /**
     * Repeats showCardHub's account type checks but not its isCardHubEnabled check. For any other
     * type it does nothing.
     */
    public final void routeCardFlow() {

        String accountType = app.getLoadingState().getAccountType();
        if (accountType.contains("dual") && CardParser.isVirtualCardDcEnabled(app)) {
            startCardFlowDirect();
        } else if (accountType.contains("plcc") && CardParser.isVirtualCardPlccEnabled(app)) {
            startCardFlowDirect();
        }
    }

    /**
     * With no digital card yet, it shows the profile screen and submits manual verification. When
     * a card exists, it opens the card hub.
     */
    public final void startCardFlowDirect() {
        if (app.getExportManager().getDigitalCard() == null) {
            app.getNavigator().showScreen(new ProfilePresenter(app));
            new ManualVerificationFlow(app, new FingerprintStore()).submit();
        } else {
            app.getNavigator().showScreen(new CardHubPresenter(app));
        }
    }

    /**
     * The title comes from content and the document location from the named asset.
     */
    public SharePdfItem createRewardsTerms() {

        String title = app.getNetworkClient().getContent("cashBackRewards", "termsAndConditions", "headerTitle").getValue();
        String termItem = app.getAssetUrl("cash_back_rewards_program_terms");

        return new SharePdfItem(app, title, termItem);
    }

    /**
     * Requires the feature, a loaded account and the account's own flag. Short-circuiting keeps
     * isCliEligible from being called on a null account.
     */
    public boolean isCliEligible() {
        return CreditLimitIncreaseFeature.INSTANCE.isEnabled(app)
                && app.getLoadingState().getAccount() != null
                && app.getLoadingState().getAccount().isCliEligible();
    }

    public CashBackRewardsPresenter createCashBackScreen() {
        return new CashBackRewardsPresenter(app);
    }

    public boolean canShowCard() {
        return app.getExportManager().isDigitalCardEnabled() ||
                CardParser.isCardHubEnabled(app);
    }

    /**
     * Prefixes the last four digits with a mask, e.g. "1234" becomes "**** 1234". An empty value
     * returns null, which is passed straight to setAccountEndingText.
     */
    public final String buildAccountEnding(){
        StringBuilder lastFourDigits = new StringBuilder(app.getLoadingState().getLast4());
        if(lastFourDigits.length() > 0) {
            lastFourDigits.insert(0, "**** ");
            return lastFourDigits.toString();
        }
        return null;
    }

    public final void showAccountEnding(AccountView view) {
        view.setAccountEndingText(buildAccountEnding());
    }

    /**
     * Uses the same priority as showCardHub: a matching card hub type shows the button with true,
     * otherwise the digital card feature shows it with false. Nothing is shown when neither
     * applies.
     */
    public final void showPaymentActions(AccountView view) {
        String accountType = app.getLoadingState().getAccountType();
        if (CardParser.isCardHubEnabled(app)) {
            if (accountType.contains("dual") && CardParser.isVirtualCardDcEnabled(app)) {
                view.showDigitalCardButton(app.getNetworkClient(), true);
                return;
            }
            if (accountType.contains("plcc") && CardParser.isVirtualCardPlccEnabled(app)) {
                view.showDigitalCardButton(app.getNetworkClient(), true);
                return;
            }
        }
        if (app.getExportManager().isDigitalCardEnabled()) {
            view.showDigitalCardButton(app.getNetworkClient(), false);
        }
    }

    public final void showRecentActivity(AccountView view) {
        // Only the three most recent transactions are shown.
        view.setRecentTransactions(app.getUiController().getRecentTransactions(3), app.getNetworkClient());
    }

    public void onAccountStatusClick(String content) {
        showInfoBox(content);
    }

    public void onCardImageClick() {
        onDigitalCardClick();
    }

    public void openUnfreezeAccount() {
        onFreezeAccount();
    }

    /**
     * Opens the URL from the accountPageStatus constant. The content argument is used only as an
     * analytics dimension.
     */
    public void showInfoBox(String content) {
        String accountPageStatus = app.getNetworkClient().getConstants().get("accountPageStatus");
        ViewAccessibility.openUrl(accountPageStatus);
        app.getPluginConfig()
                .newEventWithLabels("account", "information box", "tap")
                .setDimension2(content)
                .setDimension11(accountPageStatus)
                .send();
    }

    /**
     * While either the score or the account is loading or not started, only refreshPaymentCard
     * runs. Otherwise, loaded plus eligible calls setPaymentState(true, hasScore) and then
     * resetPayment, and anything else calls setPaymentState(false, false) and shows the
     * unavailable state. The three setPaymentState conditions are mutually exclusive, so exactly
     * one of them fires.
     */
    public void updateCreditScore() {
        AccountView view = getView();
        if (view == null) return;

        CreditScoreLoader manager = app.getCreditScoreManager();
        LoadState creditScoreLoadState = manager.getLoadState();
        LoadState accountLoadState = app.getLoadingState().getLoadState();
        if (creditScoreLoadState == LoadState.LOADING || creditScoreLoadState == LoadState.NOT_STARTED
                || accountLoadState == LoadState.LOADING || accountLoadState == LoadState.NOT_STARTED) {
            view.refreshPaymentCard();
            return;
        }

        ConfigManager2 client = app.getNetworkClient();

        if(app.getCreditScoreManager().isLoaded() &&
                app.getLoadingState().isEnrollmentEligible()&& manager.hasScore()){
            view.setPaymentState(true,true, client );
        }

        if(app.getCreditScoreManager().isLoaded() &&
                app.getLoadingState().isEnrollmentEligible()&& !manager.hasScore()){
            view.setPaymentState(true,false, client);

        }
        if(!app.getCreditScoreManager().isLoaded() ||
                !app.getLoadingState().isEnrollmentEligible()){
            view.setPaymentState(false,false,client);
        }
        if(app.getCreditScoreManager().isLoaded() &&
                app.getLoadingState().isEnrollmentEligible()) {
            view.resetPayment();
        }
        else{
            view.showCreditScoreUnavailable();
        }
    }

    public CreditScorePresenter createCreditScoreRequest() {
        return new CreditScorePresenter(app);
    }

    public CreditScoreErrorPresenter createCreditLimitRequest() {
        return new CreditScoreErrorPresenter(app);
    }

    public CreditScoreController createCreditScoreDetails() {
        return new CreditScoreController(app);
    }

    /**
     * Spinners show while rewards are loading. After that, cash back mode shows the yearly total
     * converted with intValue(), and other modes show the progress model. A failed load or a null
     * corrected balance shows the configured error text.
     */
    public void updateRewardsCard() {

        AccountView view = getView();
        if (view == null) return;

        RewardsManager rewards = app.getRewardsManagerOrNull();

        LoadState state = rewards.getRewardsStatus();
        if (state == LoadState.LOADING || state == LoadState.NOT_STARTED) {
            view.showCardLoading(rewards.getRewardsMode());
            return;
        }

        if (state != LoadState.LOAD_FAILED
                && rewards.getCorrectedBalance() != null) {
            if (rewards.getRewardsMode() == RewardType.CASH_BACK) {
                view.setSummaryState(rewards.getYearlyCashBackTotal().intValue());
            } else {
                view.showRewards(rewards.getRewardsProgressModel());
            }
        } else {
            String message = app.getNetworkClient().getContent("account", "home", "rewards", "errorText").getValue();
            view.showCardError(rewards.getRewardsMode(), message);
        }
    }
}
