/*
 * Drives the paperless statement enrollment screen and its failure screen, reading state from the
 * flow controller and sending analytics for each user step. createView picks the failure view when
 * the load failed; otherwise it builds the enrollment view, marks it shown and registers on
 * EventBus. The view reports choices through selectOption, onPaperlessAgreed and submitEnrollment,
 * and the local selection then overrides the stored preference in getCurrentOption. onEvent2 opens
 * a follow-up presenter when the enrollment event arrives, while the dismiss event or the primary
 * button navigates away.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.List;

public class EStatementEnrollmentPresenter implements ViewFactory2, CardBinder, EventListener, EventBus.EventListener, FloatingCardView.OnButtonClickListener, PaymentErrorView.Listener
{
    public final PlugInCore host;
    public final EStatementController enrollmentState;
    public final MetricsTracker analytics;
    /**
     * Resource id of the option the user tapped; it stays null until selectOption runs after the
     * view is shown.
     */
    public Integer selectedOption = null;
    /**
     * Null means no answer yet. It is set by the agree toggle and cleared again on submit.
     */
    public Boolean tapAgreed = null;
    /**
     * Set by createView on the success path; until then selectOption ignores taps.
     */
    public boolean enrollmentShown;

    public EStatementEnrollmentPresenter(PlugInCore host)
    {
        this.host = host;
        analytics = host.getPluginConfig();
        enrollmentState = host.getFlowController();
        host.dispatchEvent(this);
    }

    public EnrollmentView createEnrollmentView(Context context)
    {
        return new EnrollmentView(context,this);
    }

    public StatementDeliveryPreference getEnrollmentOption()
    {
        return enrollmentState.getEnrollmentStatusType();
    }

    public List getOptions()
    {
        return enrollmentState.getEnrollmentTypes();
    }

    /**
     * A local pick wins over the status stored in the flow controller; with no pick, the stored
     * status is returned.
     */
    public StatementDeliveryPreference getCurrentOption()
    {
        if(selectedOption != null)
        {
            return StatementDeliveryPreference.fromResourceId(selectedOption);
        }else
        {
            return getEnrollmentOption();
        }
    }

    public Boolean getTapAgreed()
    {
        return tapAgreed;
    }

    public void openTermsAndConditions()
    {
        // analytics for the terms and conditions button
        analytics
                .newEvent()
                .setHitType(TrackingEvent.HitType.Event)
                .setEventCategory("estatements")
                .setEventAction("go paperless terms & conditions")
                .setEventLabel("tap")
                .send();

        ConfigManager2 config = host.getNetworkClient();
        String title = config.getContent("goPaperless", "termsAndConditionsView", "screenTitle").getValue();
        String url = config.getBusinessRules().getLink("goPaperlessTerms");

        SharePdfItem termsAndConditions = new SharePdfItem(host, title, url);
        termsAndConditions.setHintText("estatements terms & conditions");
        NavigationTarget target = NavigationTarget.ACCOUNT;
        host.getScreenNavigator().showView(target,termsAndConditions);
    }

    @Override
    public void onEvent(Object eventAction, Object[] args)
    {
        // The null check guards the equals call below; any other action is ignored.
        if (eventAction == null)
        {
            return;
        }

        if (eventAction.equals("estatement_error_pop_up_dismiss"))
        {
            host.getScreenNavigator().goBack();
        }
    }

    @Override
    public View createView(Context context)
    {
        if (enrollmentState.getLoadState() == LoadState.LOAD_FAILED)
        {
            PaperlessFailureView errorView = new PaperlessFailureView(context);
            errorView.applyTheme(host.getNetworkClient());
            errorView.setListener(this);
            analytics.newErrorAlert("estatements enrollment", host.getFlowController().getErrorMessage()).send();
            return errorView;
        }
        else
        {
            EnrollmentView enrollmentView = createEnrollmentView(context);
            AccountHolder account = host.getLoadingState();
            enrollmentView.bind(host.getNetworkClient(), account.getAccountType(), account.getLast4());
            enrollmentShown = true;
            analytics.newScreenView("estatements enrollment").send();
            // The status event is sent only when a current option exists, with its key lower-cased
            // as the label.
            if (getCurrentOption() != null)
            {
                analytics.newEventWithLabels("account", "estatement status", getCurrentOption().getKey().toLowerCase()).send();
            }
            // Registration happens only on the success path, so the failure view never subscribes.
            EventBus.register(this);

            return enrollmentView;
        }
    }

    @Override
    public void onPrimaryClick(View view)
    {
        // Logs success or failure from the load state before popping back to the account root.
        logEnrollmentResult();
        host.getScreenNavigator().navigate(new OperationList.OperationListBuilder().addPopToRoot(NavigationTarget.ACCOUNT).build());
    }

    @Override
    public void onSecondaryClick(View view)
    {
    }

    private void logEnrollmentResult()
    {
        if (enrollmentState.getLoadState() == LoadState.LOAD_SUCCEED)
        {
            analytics.newScreenView("estatements enrollment success").send();
        }
        else
        {
            analytics
                    .newScreenView("estatement enrollment process failure")
                    .setDimension7(host.getFlowController().getErrorMessage())
                    .send();
        }
    }

    @Override
    public void bindView(ToolbarController toolbar)
    {
        if (enrollmentState.getLoadState() == LoadState.LOAD_FAILED)
        {
            // On failure the navigation icon is cleared with null and no title is set.
            toolbar.applyNavigationIcon((Drawable)null);
        }
        else
        {
            ConfigManager2 config = host.getNetworkClient();
            toolbar.setTitle(config.getContent("goPaperless", "enrollmentView", "screenTitle").getValue());
        }
    }

    @Override
    public boolean isAvailable()
    {
        return true;
    }

    @Override
    public void onEvent2(EventListener.EventType2 event)
    {
        // The follow-up presenter receives whether the enrollment load succeeded.
        if (event == EventListener.EventType2.ESTATEMENT_ENROLLMENT)
        {
            EStatementsEnrollmentPresenter estatementFlow = new EStatementsEnrollmentPresenter(host, enrollmentState.isLoadSucceeded());
            host.getScreenNavigator().showView(NavigationTarget.ACCOUNT, estatementFlow);
        }
    }

    public void submitEnrollment(StatementDeliveryPreference option)
    {
        // A null option is ignored. Otherwise the agreement answer is cleared before the async
        // enroll starts; for example, a key of PAPERLESS gives the label "enroll paperless".
        if (option != null)
        {
            tapAgreed = null;
            String param = "enroll " + option.getKey().toLowerCase();
            analytics.newEventWithLabels("estatements", "submit", param).send();
            enrollmentState.enrollAsync(option);
        }
    }

    public void onPaperlessAgreed(boolean isChecked)
    {
        tapAgreed = isChecked;
        String eventLabel = isChecked ? "tap enabled" : "tap disabled";
        analytics
                .newEvent()
                .setHitType(TrackingEvent.HitType.Event)
                .setEventCategory("estatements")
                .setEventAction("agree to go paperless")
                .setEventLabel(eventLabel)
                .send();
    }

    public void selectOption(int optionResId)
    {
        // Taps before the enrollment view is shown are dropped entirely, neither stored nor
        // tracked.
        if (enrollmentShown)
        {
            selectedOption = optionResId;
            StatementDeliveryPreference preference = StatementDeliveryPreference.fromResourceId(optionResId);
            if (preference != null)
            {
                analytics.newEventWithLabels("estatements", "enroll", "tap " + preference.getKey().toLowerCase()).send();
            }
        }
    }

    @Override
    public void onCallCustomerService()
    {
        analytics.newEventWithLabels("estatements", "enrollment process failure","tap call customer service").send();
        // Dials the customer service number taken from the business rules constants.
        ViewAccessibility.dialPhone(host.getNetworkClient().getBusinessRules().getString("constants", "phoneNumber", "customerService"));
    }
}
