/*
 * Runs the card activation screen: it chooses a CVV-only or a CVV-plus-annual-income view from the
 * card details, sends the activation request off the UI thread, and reacts to the answer. While a
 * request is in flight, ready is false and the close button does nothing; handleResult and the
 * max-attempts dialog events set it back to true. Too many failed attempts open a dialog whose
 * buttons come back as bus events to onEvent, which either returns to the account screen or dials
 * customer service. Most analytics labels depend on whether income is required.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import com.dynatrace.android.callback.Callback;

public class CardActivationPresenter implements ViewFactory2, CardActivationView.CardActivationListener, CardBinder, EventBus.EventListener {

    /**
     * Same text as the literal passed to the dialog builder and compared in onEvent.
     */
    public final String positiveEventKey = "card.activation.max.attempts.positive";
    public final String negativeEventKey = "card.activation.max.attempts.negative";

    public final PlugInCore host;
    public CardActivationView view;
    public boolean ready = true;
    public final CardActivationAllowed cardInfo;
    public final String cardAlias;
    public final String customerId;
    public final String productId;

    public CardActivationPresenter(PlugInCore host) {
        this.host = host;
        // The card fields are fixed at construction: customerId holds the payment instrument
        // reference id and productId holds the last four digits, and both go to the activation
        // request in that order.
        AccountHolder session = host.getLoadingState();
        cardInfo = session.getDetails();
        cardAlias = session.getAccountType();
        customerId = session.getPaymentInstrumentRefId();
        productId = session.getLast4();
    }

    @Override
    public CardActivationView createView(Context context) {
        // Each call creates a fresh view and registers this presenter on the EventBus again.
        view = createActivationView(context);
        view.setListener(this);
        view.applyStyle(new ActivateCardStyleConfig(host.getNetworkClient(), cardAlias));

        trackActivationStart();
        EventBus.register(this);
        return view;
    }

    public final CardActivationView createActivationView(Context context) {
        // AnnualNetIncomeView is used only when the card details say income is required; with no
        // card details the CVV-only view is used.
        if (isAnnualIncomeRequired()) {
            return new AnnualNetIncomeView(context);
        } else {
            return new CardActivationView(context);
        }
    }

    public final Boolean isAnnualIncomeRequired() {
        // With no card details this answers FALSE.
        return (cardInfo != null) ? cardInfo.getIncomeRequired() : Boolean.FALSE;
    }

    /*Tracking*/

    public final void trackActivationTap(String action) {
        host.getPluginConfig()
                .newEventWithLabels("activate card", action, "tap")
                .send();
    }

    public final void trackAlert(String action, String label) {
        host.getPluginConfig()
                .newEventWithLabels("activate card", action, "alert")
                .setDimension7(label)
                .send();
    }

    /**
     * Sends a tap event labelled for the income or CVV-only variant; it is called when the user
     * submits.
     */
    public void trackScreenView() {
        if (isAnnualIncomeRequired()) {
            trackActivationTap("activate card cvv and annual net income");
        } else {
            trackActivationTap("activate card");
        }
    }

    public void trackActivationStart() {
        if (isAnnualIncomeRequired()) {
            host.getPluginConfig().newScreenView("activate card verify cvv and annual net income").send();
        } else {
            host.getPluginConfig().newScreenView("activate card verify cvv").send();
        }
    }

    public final void trackIncorrectCvv(String validationMessage) {
        host.getPluginConfig().newEventWithLabels("activate card", "incorrect cvv", "alert")
                .setDimension7(validationMessage)
                .send();
    }

    /*View*/

    @Override
    public void onActivateCard(String cvv, String userAnswer) {
        // The navigator is paused and ready is cleared before the request starts, so the close
        // button is ignored until handleResult runs.
        trackScreenView();
        host.getNavigator().pause();
        ready = false;
        final PostCardActivationRequest request = new PostCardActivationRequest(host, cvv,
                customerId, productId, userAnswer);
        // request.send runs on the background thread; its answer is handled back on the UI thread,
        // where the navigator is resumed first.
        host.postBackground(() -> {
            final PostCardActivationRequest.ActivationResponse response = request.send();
            host.runOnUiThread(() -> {
                host.getNavigator().resume();
                handleResult(response);
            });
        });
    }

    @Override
    public void onError(String validationMessage) {
        if (isAnnualIncomeRequired()) {
            trackAlert("invalid annual income", validationMessage);
        } else {
            trackAlert("invalid cvv", validationMessage);
        }
    }

    @Override
    public void bindView(ToolbarController controller) {
        controller.applyNavigationIcon((Drawable) null);
        // The click callback's exit is recorded on both the normal and the throwing path before
        // the error is rethrown.
        controller.showCloseButton(item -> {
            Callback.onMenuItemClick_enter(item);
            try {
                boolean handled = handleMenuItem(item);
                Callback.onMenuItemClick_exit();
                return handled;
            } catch (Throwable e) {
                Callback.onMenuItemClick_exit();
                throw e;
            }
        });

        ContentItem titleItem = host.getNetworkClient().getContent("activateCard", "postLogin", "title");
        controller.setTitleAndAnnounce(titleItem.getValue(), titleItem.getAccessibilityLabel());
    }

    @Override
    public boolean consumesBack() {
        return false;
    }

    private boolean handleMenuItem(MenuItem item) {
        // While a request is in flight the tap is consumed but ignored; the method returns true
        // either way.
        if (ready) {
            host.getNavigator().navigate(new OperationList.OperationListBuilder()
                    .addPopToRoot(NavigationTarget.ACCOUNT)
                    .build());
        }
        return true;
    }

    /*Network Response*/

    public void showMaxAttemptsAlert() {
        String title = host.getNetworkClient()
                .getContent("activateCard", "postLogin", "maxAttemptTitle").getValue();
        String message = host.getNetworkClient()
                .getContent("activateCard", "postLogin", "maxAttemptSubtitle").getValue();
        String positBtn = host.getNetworkClient()
                .getContent("activateCard", "postLogin", "exitButton").getValue();
        String negBtn = host.getNetworkClient()
                .getContent("activateCard", "postLogin", "callButton").getValue();
        // The positive button is the exit text and the negative button is the call text. Their
        // event keys come back to onEvent, and the dialog class, tagged by its simple name, is
        // chosen by the income variant.
        MessageDialogFragment.MessageDialogBuilder dialogBuilder = new MessageDialogFragment.MessageDialogBuilder(message, positBtn);
        dialogBuilder.setTitle(title);
        dialogBuilder.setPositiveEvent("card.activation.max.attempts.positive");
        dialogBuilder.setNegativeButton(negBtn);
        dialogBuilder.withNegativeEvent("card.activation.max.attempts.negative");

        if (isAnnualIncomeRequired()) {
            host.getDataCleaner().show(dialogBuilder
                            .bindArguments(new AnnualIncomeMaxAttemptsDialog()),
                    AnnualIncomeMaxAttemptsDialog.class.getSimpleName());
        } else {
            host.getDataCleaner().show(dialogBuilder
                            .bindArguments(new CvvMaxAttemptsDialog()),
                    CvvMaxAttemptsDialog.class.getSimpleName());
        }
    }

    /**
     * Analytics for the CVV-only max-attempts dialog; every event carries analyticsLabel as
     * dimension 7.
     */
    public static class CvvMaxAttemptsDialog extends MessageDialogFragment {
        @Override
        public void trackShown(MetricsTracker analyticsEvent) {
            analyticsEvent.newScreenView("activate card cvv maximum attempts reached alert")
                    .setDimension7(analyticsLabel)
                    .send();
        }

        @Override
        public void trackPositive(MetricsTracker analyticsEvent) {
            analyticsEvent.newEventWithLabels("error", "activate card cvv maximum attempts reached alert",
                    "tap exit")
                    .setDimension7(analyticsLabel)
                    .send();
        }

        @Override
        public void trackNegative(MetricsTracker analyticsEvent) {
            analyticsEvent.newEventWithLabels("error", "activate card cvv maximum attempts reached alert",
                    "tap call")
                    .setDimension7(analyticsLabel)
                    .send();
        }
    }

    /**
     * Analytics for the income variant of the dialog; the event names differ from the CVV-only
     * ones, but the same three hooks are used.
     */
    public static class AnnualIncomeMaxAttemptsDialog extends MessageDialogFragment {
        @Override
        public void trackShown(MetricsTracker analyticsEvent) {
            analyticsEvent.newScreenView("activate card cvv and annual net income maximum attempts reached alert")
                    .setDimension7(analyticsLabel)
                    .send();
        }

        @Override
        public void trackPositive(MetricsTracker analyticsEvent) {
            analyticsEvent.newEventWithLabels("error", "activate card cvv and annual net income " +
                            "maximum attempts reached alert",
                    "tap exit")
                    .setDimension7(analyticsLabel)
                    .send();
        }

        @Override
        public void trackNegative(MetricsTracker analyticsEvent) {
            analyticsEvent.newEventWithLabels("error", "activate card cvv and annual net income " +
                            "maximum attempts reached alert",
                    "tap call")
                    .setDimension7(analyticsLabel)
                    .send();
        }
    }

    /*Events*/

    @Override
    public void onEvent(Object key, Object[] args) {
        // The keys are compared by identity against the same literals given to the dialog builder.
        // Positive navigates to the account root and negative dials the customer-service number
        // from the business rules, and both re-enable ready.
        if ("card.activation.max.attempts.positive" == key) {
            host.getNavigator().navigate(new OperationList.OperationListBuilder()
                    .addPopToRoot(NavigationTarget.ACCOUNT)
                    .build());
            ready = true;
        } else if ("card.activation.max.attempts.negative" == key) {
            ready = true;
            ConfigManager2 textProvider = host.getNetworkClient();
            String phone = textProvider.getBusinessRules().lookup("constants", "phoneNumber", "customerService");
            ViewAccessibility.dialPhone(phone);
        }
    }

    public void handleResult(final PostCardActivationRequest.ActivationResponse response) {
        // ready is reset first so the close button works again whatever the outcome.
        ready = true;
        // Three outcomes are possible. An embedded error shows the message inline, and a display
        // error opens the max-attempts dialog and disables the submit button. Anything else moves
        // on to the next presenter with the response.
        if (response.isEmbed()) {
            String validationMessage = response.getDisplayedMessage();
            trackIncorrectCvv(validationMessage);
            view.showError(validationMessage);
        } else if (response.isDisplayError()) {
            showMaxAttemptsAlert();
            view.setButtonEnabled(false);
        } else {
            host.getNavigator().navigate(new ActivateCardPresenter(host, response));
        }
    }

}
