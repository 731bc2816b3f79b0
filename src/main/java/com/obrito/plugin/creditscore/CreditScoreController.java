/*
 * Drives the credit score landing screen: it builds the landing view, fills it from the session's
 * credit score data and content, and turns each tap into navigation, a phone call, a link or the
 * unenroll flow. Each of these actions also logs an analytics event. The view is held only weakly
 * and gets this controller as its listener. Unenrolling is a chain of calls. onUnenroll shows a
 * dialog whose confirm button posts "unenroll.dialog.confirm" on the EventBus. onEvent hands that
 * event to confirmUnenroll on a background executor. The request's result either clears the score
 * and returns to the account section, or shows an error dialog.
 */
package com.obrito.plugin.creditscore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;

import com.obrito.plugin.MetricsTracker;
import com.obrito.plugin.ApiRequest;
import com.obrito.plugin.WalletApiResult;
import com.obrito.plugin.PlugInCore;
import com.obrito.plugin.CardBinder;
import com.obrito.plugin.ConfigManager2;
import com.obrito.plugin.CreditScoreCard;
import com.obrito.plugin.CreditScoreInfluencesPresenter;
import com.obrito.plugin.CreditScoreLearnMorePresenter;
import com.obrito.plugin.CreditScoreQuestionsPresenter;
import com.obrito.plugin.CreditScoreRequests;
import com.obrito.plugin.EventBus;
import com.obrito.plugin.FormStyle;
import com.obrito.plugin.MessageDialogFragment;
import com.obrito.plugin.MessageDialogs;
import com.obrito.plugin.OperationList;
import com.obrito.plugin.NavigationListener;
import com.obrito.plugin.ViewAccessibility;
import com.obrito.plugin.R;
import com.obrito.plugin.NavigationTarget;
import com.obrito.plugin.ToolbarController;
import com.obrito.plugin.TrackingEvent;
import com.obrito.plugin.BackgroundExecutor;
import com.obrito.plugin.ViewFactory2;
import com.obrito.plugin.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class CreditScoreController implements ViewFactory2,
        CardBinder, NavigationListener, EventBus.EventListener {
    /**
     * Shared plugin core that supplies navigation, content, the credit score manager and the
     * account used for the greeting.
     */
    public final PlugInCore session;
    /**
     * Held weakly so this controller does not keep the landing view alive. getView() returns null
     * before the first createView and after the view has been collected.
     */
    public WeakReference<CreditScoreLandingView> viewRef = new WeakReference<>(null);
    public MetricsTracker tracker;

    public CreditScoreController(PlugInCore session) {
        this.session = session;
        // Fetched once here and reused by every tracking call made by the controller itself.
        tracker = this.session.getPluginConfig();
        // Registering is what lets the unenroll dialog's confirm event reach onEvent.
        EventBus.register(this);
    }

    @Override
    public CreditScoreLandingView createView(Context context) {
        // The previous view is detached first, so its taps no longer reach this controller once
        // viewRef points to the new view.
        CreditScoreLandingView oldView = viewRef.get();
        if (oldView != null) {
            oldView.setListener(null);
        }
        CreditScoreLandingView newView = newView(context);
        viewRef = new WeakReference<>(newView);
        newView.setListener(this);
        // Binding happens before the view is returned, so the score and reasons are in place on
        // first display.
        bindLandingView(newView);
        tracker.newEvent().setHitType(TrackingEvent.HitType.ScreenView)
                .setScreenName("credit score view").send();
        newView.setUserName(buildGreeting());
        return newView;
    }

    public String buildGreeting() {
        // With a first name of X this yields "for X". It reads the account from the session's
        // loading state, so an account must be loaded before a view is created.
        return String.format("for %s", session.getLoadingState().getAccount().getFirstName());
    }

    public CreditScoreLandingView getView() {
        return viewRef.get();
    }

    public void onUnenroll() {
        // This only shows the confirmation dialog. The unenroll request waits for the confirm
        // event handled in onEvent.
        showUnenrollPrompt();

        tracker.newEvent().setHitType(TrackingEvent.HitType.Event)
                .setEventCategory("credit score view")
                .setEventAction("unenroll")
                .setEventLabel("tap")
                .send();
    }

    public void onSeeInfluences() {
        session.getNavigator().pushScreen(NavigationTarget.CREDIT_SCORE, new CreditScoreInfluencesPresenter(session));

        tracker.newEvent().setHitType(TrackingEvent.HitType.Event)
                .setEventCategory("credit score view")
                .setEventAction("see what influences your credit")
                .setEventLabel("tap")
                .send();
    }

    public void onLearnMore() {
        session.getNavigator().pushScreen(NavigationTarget.CREDIT_SCORE, new CreditScoreLearnMorePresenter(session));

        tracker.newEvent().setHitType(TrackingEvent.HitType.Event)
                .setEventCategory("credit score view")
                .setEventAction("learn more")
                .setEventLabel("tap")
                .send();
    }

    /**
     * Opens the same learn-more screen as onLearnMore; only the tracked action text differs.
     */
    public void onLearnMoreAboutScore() {
        session.getNavigator().pushScreen(NavigationTarget.CREDIT_SCORE, new CreditScoreLearnMorePresenter(session));

        tracker.newEvent().setHitType(TrackingEvent.HitType.Event)
                .setEventCategory("credit score view")
                .setEventAction("learn more about credit score")
                .setEventLabel("tap")
                .send();
    }

    /**
     * Run by the OK button of the error dialog built in showUnenrollError.
     */
    public void onUnenrollErrorOk() {
        tracker.newEvent().setHitType(TrackingEvent.HitType.Event)
                .setEventCategory("credit score unenroll error")
                .setEventAction("tap ok")
                .setEventLabel("tap")
                .send();
    }

    public void onCallTransUnion() {
        // The number is read from the live view, so the landing view must still be reachable
        // through viewRef.
        ViewAccessibility.dialPhone(getView().getPhoneNumber());

        tracker.newEvent().setHitType(TrackingEvent.HitType.Event)
                .setEventCategory("credit score view")
                .setEventAction("call transunion")
                .setEventLabel("tap")
                .send();
    }

    public void onScoreProblem() {
        session.getNavigator().pushScreen(NavigationTarget.CREDIT_SCORE, new CreditScoreQuestionsPresenter(session));

        tracker.newEvent().setHitType(TrackingEvent.HitType.Event)
                .setEventCategory("credit score view")
                .setEventAction("see a problem with your score")
                .setEventLabel("tap")
                .send();
    }

    public void onImproveTips() {
        // The tips screen is a CreditScoreCard, pushed onto the same navigation target as the
        // other presenters.
        session.getNavigator().pushScreen(NavigationTarget.CREDIT_SCORE, new CreditScoreCard(session));

        tracker.newEvent().setHitType(TrackingEvent.HitType.Event)
                .setEventCategory("credit score view")
                .setEventAction("see tips to improve your credit")
                .setEventLabel("tap")
                .send();
    }

    @Override
    public void onEvent(Object event, Object[] params) {
        // Only the confirm event is acted on; the "unenroll.dialog.cancel" event set in
        // showUnenrollPrompt is left unhandled here.
        if ("unenroll.dialog.confirm".equals(event)) {
            // confirmUnenroll waits for a network response and reads its code right away, so it
            // runs on BackgroundExecutor rather than inside the event callback.
            BackgroundExecutor.execute(this::confirmUnenroll);
        }
    }

    public void onCreditReport() {
        // The link comes from the business rule constant "creditScore1"; onDispute reads
        // "creditScore2" the same way.
        ViewAccessibility.openUrl(session.getNetworkClient().getBusinessRules().getConstant("creditScore1"));

        tracker.newEvent().setHitType(TrackingEvent.HitType.Event)
                .setEventCategory("credit score view")
                .setEventAction("credit report")
                .setEventLabel("tap")
                .send();
    }

    public void onDispute() {
        ViewAccessibility.openUrl(session.getNetworkClient().getBusinessRules().getConstant("creditScore2"));

        tracker.newEvent().setHitType(TrackingEvent.HitType.Event)
                .setEventCategory("credit score view")
                .setEventAction("dispute")
                .setEventLabel("tap")
                .send();
    }

    public final void showUnenrollPrompt() {
        ConfigManager2 content = session.getNetworkClient();
        // All four dialog texts are read from content under creditScore / unenroll rather than
        // from resources.
        String message = content.getContent("creditScore", "unenroll", "message").getText();
        String title = content.getContent("creditScore", "unenroll", "title").getText();
        String yesButton = content.getContent("creditScore", "unenroll", "yesButton").getText();
        String noButton = content.getContent("creditScore", "unenroll", "noButton").getText();

        MessageDialogFragment.MessageDialogBuilder dialogBuilder = new MessageDialogFragment.MessageDialogBuilder(message, yesButton);
        dialogBuilder.setTitle(title);
        dialogBuilder.setNegativeButton(noButton);
        // These event names connect the dialog to onEvent. If the positive name changes without a
        // matching change in onEvent, the confirm button starts nothing.
        dialogBuilder.setNegativeEvent("unenroll.dialog.cancel");
        dialogBuilder.setPositiveEvent("unenroll.dialog.confirm");

        MessageDialogFragment builtDialog = dialogBuilder.bindArguments(new UnenrollPromptSpec());
        // The fragment is shown through the session's data cleaner, tagged with
        // UnenrollPromptSpec's simple class name.
        session.getDataCleaner().showDialog(builtDialog, UnenrollPromptSpec.class.getSimpleName());
    }

    public final void showUnenrollError() {
        // The dialog is built from a context supplied by MessageDialogs. Unlike the prompt, its
        // title and message are fixed English text rather than content.
        MessageDialogs.showDialog(context -> {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View dialogView = LayoutInflater.from(context).inflate(R.layout.sypi_credit_score_unenroll_prompt, null, false);

            TextView tvTitle = dialogView.findViewById(R.id.tvUnenrollTitlePrompt);
            TextView tvMessage = dialogView.findViewById(R.id.tvUnenrollMessagePrompt);
            ConfigManager2 content = session.getNetworkClient();

            tvTitle.setText("Error");
            tvTitle.setTextColor(content.getStyles().getTextColor());

            tvMessage.setText("Sorry, we weren't able to complete your request. We recommend trying again in a few minutes.");
            // The message uses the title's text color with its alpha replaced by
            // FormStyle.mediumAlpha, so it reads as secondary text.
            tvMessage.setTextColor(ColorUtils.setAlphaComponent(content.getStyles().getTextColor(), FormStyle.mediumAlpha));

            builder.setView(dialogView);
            // This is the only button; tapping it logs the error-OK event.
            builder.setNegativeButton(R.string.sypi_ok, (dialog, which) -> onUnenrollErrorOk());
            return builder.create();
        });
    }

    /**
     * Pairs the error dialog with its screen-view event. confirmUnenroll calls it for any response
     * code other than "200".
     */
    public void onUnenrollErrorShown() {
        showUnenrollError();
        tracker.newEvent().setHitType(TrackingEvent.HitType.ScreenView)
                .setScreenName("credit score unenroll error").send();
    }

    public void bindLandingView(CreditScoreLandingView view) {
        // getReasons returns a copy, so the view gets a snapshot that later loads do not change.
        List<CreditScoreInfo.ScoreReason> reasons = session.getCreditScoreManager().getReasons();
        view.bind(session.getNetworkClient(),
                session.getCreditScoreManager().newProgressViewModel(),
                reasons);
    }

    /**
     * Kept as a separate method, so every setup step in createView runs on whatever view this
     * returns.
     */
    public CreditScoreLandingView newView(Context context) {
        return new CreditScoreLandingView(context);
    }

    @Override
    public void bindView(ToolbarController toolbarControl) {
        // The navigation icon is cleared and a close button is shown instead, so the screen is
        // left through the toolbar's close action.
        toolbarControl.applyNavigationIcon(null);
        toolbarControl.showCloseButton();
        toolbarControl.setTitle(session.getNetworkClient().getContent("creditScore", "landingPage", "title").getText());

        Toolbar toolbar = toolbarControl.getToolbar();
        // Give the toolbar's close button a stable id once the menu is laid out
        toolbar.post(() -> {
            ViewGroup actionMenuView = ViewUtils.findActionMenuView(toolbar);
            if (actionMenuView != null) {
                // Takes the first child of the action menu as the close button. If no action menu
                // view is found, the id is left unset.
                View mCloseButton = actionMenuView.getChildAt(0);
                mCloseButton.setId(R.id.menuItemClose);
            }
        });
    }

    @Override
    public void onDismiss3() {
        // Dismissing goes to the account section through an operation list, whereas
        // navigateToAccount calls navigateToSection directly.
        session.getNavigator().navigate(new OperationList.OperationListBuilder()
                .addToSection(NavigationTarget.ACCOUNT).build());
        tracker.newEvent().setHitType(TrackingEvent.HitType.Event)
                .setEventCategory("credit score view")
                .setEventAction("cancel")
                .setEventLabel("tap")
                .send();
    }

    public void navigateToAccount() {
        session.getNavigator().navigateToSection(NavigationTarget.ACCOUNT);
    }

    public void confirmUnenroll() {
        ApiRequest cancelCreditScore = CreditScoreRequests.createEnrollmentRequest(session, false);

        // Progress is shown before the blocking request. It is hidden after both outcomes, because
        // hideProgress sits after the if/else.
        session.getNavigator().showProgress();
        // Only the exact code "200" counts as success. Any other code, including "300" which
        // CreditScoreLoader accepts, leads to the error dialog.
        if ("200".equals(WalletApiResult.fromRequest(cancelCreditScore).getCode())) {
            // markLoaded clears the stored score and marks the load as succeeded, so hasScore
            // becomes false. Listeners get a CREDIT_SCORE event before navigation.
            session.getCreditScoreManager().markLoaded();
            navigateToAccount();
        } else {
            onUnenrollErrorShown();
        }
        session.getNavigator().hideProgress();
    }

    @Override
    public boolean canDismiss() {
        return true;
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }


    /**
     * Dialog fragment bound to the unenroll prompt. Its three hooks log the popup's shown, cancel
     * and unenroll events with whatever tracker they are given.
     */
    public static class UnenrollPromptSpec extends MessageDialogFragment {

        @Override
        public void trackNegative(MetricsTracker tracker) {
            tracker.newEvent().setHitType(TrackingEvent.HitType.Event)
                    .setEventCategory("credit score view with unenroll popup")
                    .setEventAction("cancel")
                    .setEventLabel("tap")
                    .send();
        }

        @Override
        public void trackPositive(MetricsTracker tracker) {
            tracker.newEvent().setHitType(TrackingEvent.HitType.Event)
                    .setEventCategory("credit score view with unenroll popup")
                    .setEventAction("unenroll")
                    .setEventLabel("tap")
                    .send();
        }

        @Override
        public void trackShown(MetricsTracker tracker) {
            tracker.newEvent().setHitType(TrackingEvent.HitType.ScreenView)
                    .setScreenName("credit score view with unenroll popup").send();
        }

    }
}
