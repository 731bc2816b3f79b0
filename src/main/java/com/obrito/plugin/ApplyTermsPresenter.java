/*
 * Presents the apply terms and conditions screen. It builds an ApplyTermsView bound to the
 * applicant data from the apply controller and sends a screen view or tap event for each step.
 * Before each link or PDF tap opens its target, the view's checkbox is copied into that data and
 * pushed back to the controller, so leaving the screen keeps the choice. showApprovalState shows
 * the submission state, swaps the toolbar to a close button and submits through the submitter. The
 * listener set in the constructor routes each outcome to an expedited-registration failure screen
 * or an error dialog. Methods that touch the view use the weak reference set by createView.
 */
package com.obrito.plugin;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.model.SypiBanner;

import java.lang.ref.WeakReference;

/**
 * Presenter responsible for creating and binding the apply terms and conditions screen.
 */
public class ApplyTermsPresenter implements ViewFactory2, ToolbarListener, Dismissible, CardBinder {

    public final PlugInCore appContext;
    public final ApplicationSubmitter flowController;
    public final ApplyController applyFlow;
    /**
     * Held weakly so the presenter does not keep a detached view alive; createView replaces it
     * with each new view.
     */
    public WeakReference viewRef = new WeakReference<>(null);
    /**
     * Reloaded from the apply controller in createView; the getters below return null or false
     * while it is null.
     */
    public ApplyFormData preFillData;
    /**
     * Set in createView from getFlowUrl; both terms tap handlers open this same URL.
     */
    public String termsUrl = "";
    /**
     * Saved by showApprovalState before the icon is cleared; the error dialog's OK button puts it
     * back. It is null until then.
     */
    public Drawable navigationIcon;

    //region Initialize

    public ApplyTermsPresenter(PlugInCore appContext) {
        this.appContext = appContext;
        this.applyFlow = appContext.getPreFillManager();
        // Each presenter gets its own submitter from the controller; its listener below handles
        // the submission outcome.
        flowController = applyFlow.createFlow();
        // A null response shows a generic message. An expedited-registration failure sends a
        // screen view with the content's failure description and opens the failure screen. Any
        // other response shows its own message in a dialog.
        flowController.setListener(response -> {
            if (response != null) {
                if (isExpeditedRegistrationFailure(response)) {
                    String message = appContext.getNetworkClient().getContent("userRegistration", "confirmation", "failureDescription").getText();
                    appContext.getPluginConfig().newScreenView("expedited registration process failure")
                            .setDescription(message)
                            .send();

                    appContext.getNavigator().show(new ExpeditedRegistrationFailure(appContext));
                } else {
                    showErrorDialog(response.getMessage());
                }
            } else {
                showErrorDialog("Unknown error occurred");
            }
        });
    }

    public ApplyTermsView newView(Context context) {
        return new ApplyTermsView(context);
    }

    @Override
    public void dismiss() {
        // Clears the reviewed flag before saving the data, so coming back to this screen shows the
        // terms unchecked; then the back navigation is tracked.
        setTermsAccepted(false);
        applyFlow.setMemberData(preFillData);
        applyFlow.trackBackNavigation(preFillData);
    }

    //endregion - Initialize

    //region Terms and Conditions

    public void onDownloadTermsClick() {
        // Saves the checkbox state first, because opening the URL leaves the screen.
        refreshTermsState();
        ViewAccessibility.openUrl(termsUrl);
        appContext.getPluginConfig()
                .newEventWithLabels("apply", "download terms & conditions", "tap")
                .setDimensions12(getAccountId())
                .send();
    }

    public void onCreditTermsClick() {
        refreshTermsState();
        ViewAccessibility.openUrl(termsUrl);
        appContext.getPluginConfig()
                .newEventWithLabels("apply", "read and agree credit terms", "tap")
                .setDimensions12(getAccountId())
                .send();
    }

    //endregion - Terms and Conditions

    //region Application Disclosure

    public void onApplicationDisclosureClick() {
        refreshTermsState();
        // The disclosure address is a business-rule constant and is opened as a PDF, not as a
        // link.
        String url = appContext.getNetworkClient().getBusinessRules().getConstant("applicationDisclosures");
        PdfStatementHelper.openPdfFromUrl(appContext, url);
        appContext.getPluginConfig()
                .newEventWithLabels("apply", "read and agree applications disclosure", "tap")
                .setDimensions12(ApplyController.getMemberTypeName(preFillData))
                .send();
    }

    //endregion - Application Disclosure

    //region Electronic Consent

    public void onElectronicConsentClick() {
        refreshTermsState();
        String url = appContext.getNetworkClient().getBusinessRules().getConstant("electronicConsent");
        ViewAccessibility.openUrl(url);
        appContext.getPluginConfig()
                .newEventWithLabels("apply", "read and agree consent to electronic statements", "tap")
                .setDimensions12(ApplyController.getMemberTypeName(preFillData))
                .send();
    }

    //endregion - Electronic Consent

    public void onApplicationsClick() {
        refreshTermsState();
        String url = appContext.getNetworkClient().getBusinessRules().getConstant("clientUrl");
        ViewAccessibility.openUrl(url);
        appContext.getPluginConfig()
                .newEventWithLabels("apply", "read and agree applications", "tap")
                .setDimensions12(ApplyController.getMemberTypeName(preFillData))
                .send();
    }

    public void onSubmitProcessing() {
        appContext.getPluginConfig()
                .newScreenView("apply submission processing")
                .setDimensions12(ApplyController.getMemberTypeName(preFillData))
                .setApplyPrefilled(ApplyController.isMemberFlagSet(preFillData))
                .send();
    }

    public void trackTermsAndConditions() {
        appContext.getPluginConfig()
                .newEventWithLabels("apply", "terms & conditions", "tap submit")
                .setDimensions12(ApplyController.getMemberTypeName(preFillData))
                .send();
    }

    public void dismissProgress() {
        // Starts the submission; the result comes back through the listener registered in the
        // constructor.
        flowController.submit();
    }

    public void refreshTermsState() {
        // Reads the checkbox from the current view and writes it into the data the controller
        // holds.
        setTermsAccepted(((ApplyTermsView) viewRef.get()).isTermsAccepted());
        applyFlow.setMemberData(preFillData);
    }

    public final boolean isExpeditedRegistrationFailure(WalletApiResult response) {
        // Both must hold: the feature flag is on and the submitter counts the status code as a
        // server error. With the flag off, the same code leads to the plain error dialog.
        Integer code = response.getStatusCode();
        boolean isExpeditedRegistrationEnabled = FeatureFlag.ExpediteRegistration.isEnabled(appContext.getNetworkClient());
        boolean isApplyServerError = flowController.isServerError(code);
        return isExpeditedRegistrationEnabled && isApplyServerError;
    }

    @Override
    public boolean canDismiss() {
        ApplyTermsView view = (ApplyTermsView) viewRef.get();
        // True only when a view exists and can step back in its own history; onDismiss3 then
        // performs that step.
        return view != null && view.canGoBack();
    }

    public final void setTermsAccepted(boolean isAccepted) {
        if (preFillData != null) {
            preFillData.setReviewed(isAccepted);
        }
    }

    public SypiBanner getApprovalBanner(String productType, String memberType) {
        // Null parts become empty strings so the label never contains "null": product "A" with no
        // member type gives label "A".
        if (productType == null) {
            productType = "";
        }
        if (memberType == null) {
            memberType = "";
        }
        String label = productType + memberType;
        return appContext.getLocalizer().findBannerByLabel("apply_approval", label);
    }

    public void showApprovalState() {
        ((ApplyTermsView) viewRef.get()).setSubmissionVisible(true);
        // The icon is saved before it is set to null, so a failed submission can restore it.
        navigationIcon = appContext.getNavigator().getToolbarControl().getToolbar().getNavigationIcon();
        appContext.getNavigator().getToolbarControl().applyNavigationIcon(null);
        appContext.getNavigator().getToolbarControl().getToolbar().getMenu().clear();
        appContext.getNavigator().getToolbarControl().showCloseButton();
        trackTermsAndConditions();
        dismissProgress();
    }

    //region Connecting ApplyTermsView

    @Override
    public ApplyTermsView createView(Context context) {
        // The data is read again on every creation, so the new view reflects the controller's
        // latest state.
        preFillData = applyFlow.getMemberData();
        ApplyTermsView newView = newView(context);
        ApplyTermsView oldView = (ApplyTermsView) viewRef.get();
        // Unhooks the previous view so it can no longer call this presenter after being replaced.
        if (oldView != null) {
            oldView.setListener(null);
        }
        viewRef = new WeakReference<>(newView);
        newView.setListener(this);
        newView.applyStrings(appContext.getNetworkClient());
        termsUrl = getFlowUrl();
        newView.loadUrl(termsUrl);
        newView.setCardArt(getApprovalBanner(getProductType(), getMemberType()));
        // The checkbox starts from the stored reviewed flag, false when there is no data.
        newView.setIsTermsAndConditionsCheck(isTermsChecked());

        appContext.getPluginConfig().newScreenView("apply terms & conditions")
                .setDimensions12(getAccountId())
                .setPromoRef("3")
                .setApplyPrefilled(ApplyController.isMemberFlagSet(preFillData))
                .send();

        return newView;
    }

    public final void showErrorDialog(final String theErrorMessage) {
        // The dialog is built by a provider with the context it is given. Posting to the UI thread
        // lets the submitter's listener call this from any thread.
        EventBus.DialogProvider dialogProvider = context -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(theErrorMessage);
            // OK returns the view from the submission state and restores the saved navigation
            // icon, if one was saved.
            builder.setPositiveButton("OK", (dialog, which) -> {
                ApplyTermsView view = (ApplyTermsView) viewRef.get();
                if (view != null) {
                    view.setSubmissionVisible(false);
                }
                if (navigationIcon != null) {
                    appContext.getNavigator().getToolbarControl().applyNavigationIcon(navigationIcon);
                }
            });
            return builder.create();
        };
        UiThreadUtil.post(() -> MessageDialogs.showDialog(dialogProvider));
    }

    @Override
    public void bindView(ToolbarController toolbarControl) {
        // Adds the close item; selecting it goes to onMenuItemSelected.
        ApplyActions.addCloseItem(toolbarControl, this::onMenuItemSelected);
    }

    public final boolean onMenuItemSelected(MenuItem item) {
        // Any close item selection leads to applyAndNavigate with the member type name, and its
        // result is the handled flag.
        return ApplyActions.applyAndNavigate(appContext, ApplyController.getMemberTypeName(preFillData));
    }

    //endregion - Connecting ApplyTermsView

    @Override
    public void onDismiss3() {
        ApplyTermsView view = (ApplyTermsView) viewRef.get();
        if (view != null) {
            view.goBack();
        }
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    public String getProductDisplayName() {
        // With an offer pre-fill the name comes from the product type; otherwise the generic card
        // account title is used.
        return applyFlow.hasOfferPreFill()
                ? appContext.getNetworkClient().getProductName(getProductType())
                : getCardAccountTitle(appContext.getNetworkClient());
    }

    public final String getMemberType() {
        return preFillData != null ? preFillData.getMemberType() : null;
    }

    public String getProductType() {
        return preFillData != null ? preFillData.getProductType() : null;
    }

    public final boolean isTermsChecked() {
        return preFillData != null && preFillData.reviewedFlag;
    }

    public void trackSecondaryDisclosure(boolean isChecked) {
        String status = isChecked ? "tap enabled" : "tap disabled";
        appContext.getPluginConfig()
                .newEventWithLabels("apply", "read and agree to secondary disclosure", status)
                .setDimensions12(ApplyController.getMemberTypeName(preFillData))
                .send();
    }

    public void trackCreditTerms(boolean isChecked) {
        String status = isChecked ? "tap enabled" : "tap disabled";
        appContext.getPluginConfig().newEventWithLabels("apply", "read and agree to credit terms", status)
                .setDimensions12(ApplyController.getMemberTypeName(preFillData))
                .send();
    }

    public String getFlowUrl() {
        return applyFlow.getApplyTerms();
    }

    public String getCardAccountTitle(ConfigManager2 contentManager) {
        // Replaces the literal placeholder "official_company_name" in the content text with the
        // company name.
        return contentManager.getContent("apply", "terms", "cardAccountTitle")
                .getText()
                .replace("official_company_name", contentManager.getCompanyName());
    }

    public final String getAccountId() {
        // Used as dimension 12 in events; it returns the flow type of the data, or null when there
        // is none.
        return preFillData != null ? preFillData.getFlowType() : null;
    }

}
