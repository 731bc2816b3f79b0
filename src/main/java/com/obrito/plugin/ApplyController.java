/*
 * Keeps the state of one apply (credit application) flow and reports its outcome to registered
 * callbacks. Prefill and member form data are guarded by lock, while memberType and banner are
 * guarded by the instance monitor. The static callbacks list and the SDP callback reference are
 * guarded by the callbacks list itself. Feature flags from the network client decide which screen
 * opens first, whether the data-share prompt appears and how the flow exits after a decision. A
 * decision goes from onApplyStatus or notifyDecision through getDecisionSource to each live
 * callback on the main thread, and session events reset the state through onEvent2.
 */
package com.obrito.plugin;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.android.gms.common.util.Strings;
import com.google.gson.JsonObject;
import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.apply.networking.DataShareResponse;
import com.obrito.plugin.model.SypiBanner;
import com.obrito.plugin.utility.SypiLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Controls state and decisions for Apply
 */
public class ApplyController implements EventListener
{
    //list of callbacks to notify
    public static final List<WeakReference<SypiApprovalData.Callback>> callbacks = new ArrayList<>();

    public final PlugInCore sdk;

    /**
     * Monitor for preFillData and memberData only; memberType and banner use the instance monitor
     * instead, so holding one does not cover the other.
     */
    public final Object lock = new Object();
    /**
     * Set by updateMemberType and reset to "" by clearState; updateBanner appends its text to the
     * product type to build a banner label.
     */
    public String memberType = "";

    /**
     * Starts as an empty reference, so dispatchSdpData returns without posting anything until
     * setSdpCallback stores a callback. Because it is weak, it does not keep that callback
     * reachable.
     */
    public WeakReference<SdpCallBack> sdpCallbackRef = new WeakReference<>(null);

    public ApplyController(PlugInCore sdk)
    {
        this.sdk = sdk;
        // Registering here is what delivers NEW_ENVIRONMENT and LOGIN_UPDATED to onEvent2 from
        // construction on.
        sdk.addSessionListener(this);
    }

    /** save prefill information*/
    public void setPreFillData(@Nullable final ApplyPreFillData preFillData)
    {
        synchronized (lock)
        {
            this.preFillData = preFillData;
            // New prefill invalidates whatever the user already entered, so the member form data
            // is dropped along with it.
            memberData = null;
        }
        // Dispatched outside the synchronized block, so listeners run without this thread holding
        // lock.
        sdk.dispatchEvent(EventListener.EventType2.NEW_APPLY_DATA);
    }

    /** save information throughout duration of apply application flow*/
    public void setMemberData(@Nullable ApplyFormData memberData)
    {
        synchronized (lock)
        {
            if (memberData != null)
            {
                // Stores a new ApplyFormData built from the argument, not the caller's instance;
                // getMemberData does the same on the way out.
                this.memberData = new ApplyFormData(memberData);
            }
            else
            {
                this.memberData = null;
            }
        }
    }

    /** Opens the apply options screen or goes directly to apply.*/
    public void openApplyScreen()
    {
        // The applyEbill flag is read with true as its default, so the statements screen opens
        // unless the flag is explicitly off.
        if (isApplyEbillEnabled())
        {
            sdk.getNavigator().showScreen(NavigationTarget.APPLY, new ApplyStatementsPresenter(sdk));
        }
        else
        {
            sdk.getNavigator().showScreen(NavigationTarget.APPLY, new ApplyTermsPresenter(sdk));
        }
    }

    /** Clears any state that would persist throughout duration of apply application flow*/
    public void clearState()
    {
        // Uses the instance monitor, which also guards memberType and banner in updateMemberType,
        // updateBanner and getBanner. preFillData is not touched, so a pending prefill survives a
        // clear.
        synchronized (this)
        {
            memberData = null;
            memberType = "";
            banner = null;
        }
    }

    /** Clears the data share preference*/
    public void clearDataSharePref()
    {
        // Storing false makes shouldPromptDataShare return false until setDataSharePref stores
        // true again.
        PrefsStore.edit2().putBoolean("dbvsut.applyprefkey", false).commit();
    }

    /** Sets the data share preference*/
    public void setDataSharePref()
    {
        PrefsStore.edit2().putBoolean("dbvsut.applyprefkey", true).commit();
    }

    /** Returns whether the data share prompt should be shown*/
    public boolean shouldPromptDataShare()
    {
        // All three must hold: apply is enabled (which also needs a loaded network client), the
        // stored preference is true (an absent key counts as false), and no forced Android upgrade
        // is flagged.
        return isApplyEnabled()
                && PrefsStore.get().getBoolean("dbvsut.applyprefkey", false)
                && !ForcedUpgradeManager.isAndroidUpgradeFlagSet(sdk.getNetworkClient());
    }

    /** Notifies any callbacks of decision and navigates appropriately
     * @param result the current application status.
     */
    public void onApplyStatus(ApplicationResult.ApplicationStatus result)
    {
        // Member data, member type and banner are cleared before anything else; the prefill is
        // kept.
        clearState();
        // The logout request runs off the calling thread and a FetchException is only logged, so
        // the navigation below goes ahead whether or not logout succeeds.
        sdk.postBackground(() ->
        {
            try
            {
                sdk.createRequest("logout").execute();
            }
            catch (FetchException fe)
            {
                SypiLog.e("sypi", fe.getMessage());
            }
        });
        // Statuses with no decision mapping notify no one, but navigation still happens.
        notifyCallbacks(result);
        //send to login screen and pop apply screen

        OperationList ev = new OperationList.OperationListBuilder()
                .addPopToRoot(NavigationTarget.APPLY)
                .addToSection(NavigationTarget.LOGIN)
                .build();

        // With the continue flag on, the pop-to-login operations go to the cache manager instead
        // of running now, and only the navigator is popped to its root. Otherwise the navigator
        // runs them at once.
        if(isApplyApprovedContinueEnabled())
        {
            sdk.getCacheManager().navigate(ev);
            sdk.getNavigator().popToRoot();
        }
        else
        {
            sdk.getNavigator().navigate(ev);
        }
    }

    public void release()
    {
    }

    /**
     * Each live callback gets onCloseEvent with the mapped decision, posted to the main-thread
     * queue. Entries whose referent was collected are removed in the same pass. Example: FRAUD
     * maps to APPROVAL_FRAUD and every live callback receives it. A status outside the four mapped
     * ones returns before the list is touched.
     */
    public final void notifyCallbacks(ApplicationResult.ApplicationStatus status)
    {
        //no decision to report for other statuses
        final SypiApprovalData.ApplyDecision source = getDecisionSource(status);
        if(source == null)
            return;

        synchronized (callbacks)
        {
            Iterator<WeakReference<SypiApprovalData.Callback>> iter = callbacks.iterator();

            while(iter.hasNext())
            {
                SypiApprovalData.Callback callback = iter.next().get();
                if(callback == null)
                {
                    iter.remove();
                    continue;
                }

                //notify on main thread
                UiThreadUtil.postToQueue(() -> callback.onCloseEvent(source));
            }
        }
    }

    public boolean hasOfferPreFill()
    {
        // True only for an AcceptanceDetails prefill that reports an acceptance ID. Plain prefill
        // data or null gives false, which sends createFlow down the full apply path.
        return preFillData instanceof AcceptanceDetails
                && ((AcceptanceDetails) preFillData).hasAcceptanceId();
    }

    /**
     * Updates the local banner instance to the correct offer, if provided
     */
    public void updateBanner(@Nullable ApplicationResult result)
    {
        if (result == null)
        {
            return;
        }
        synchronized(this)
        {
            String prod = result.getProductType();
            // The label is the product type followed by the member type, with null or empty parts
            // dropped. For product type "A" and member type "B" the lookup label is "AB"; with no
            // member type it is just "A". Whatever the lookup returns replaces banner.
            String name = String.format("%s%s",
                    TextUtils.isEmpty(prod)?"":prod,
                    TextUtils.isEmpty(memberType)?"":memberType);
            banner = sdk.getLocalizer().findBannerByLabel("apply_approval", name);
        }
    }

    public ApplyPreFillData getPreFillData()
    {
        synchronized (lock)
        {
            return preFillData;
        }
    }

    public ApplyFormData getMemberData()
    {
        synchronized (lock)
        {
            // Callers get a new ApplyFormData built from the stored one, or null when none is
            // stored.
            return memberData != null ? new ApplyFormData(memberData) : null;
        }
    }

    @Override
    public void onEvent2(EventListener.EventType2 event)
    {
        // Uses the SDK from getOrCreateInstance, not the sdk field.
        PlugInCore sdk = PlugInCore.getOrCreateInstance();
        switch (event)
        {
            // A new environment resets the flow state but leaves the data-share preference as it
            // is.
            case NEW_ENVIRONMENT:
                clearState();
                break;
            case LOGIN_UPDATED:
                // Only an expired session clears the preference and the state; a login update on a
                // live session leaves both alone. Any other event falls through the switch with no
                // effect.
                if(sdk.getSessionManager().isExpired())
                {
                    clearDataSharePref();
                    clearState();
                }
                break;
        }
    }

    /** Notifies any callbacks of the decision for the given result*/
    public void notifyDecision(ApplicationResult result)
    {
        // Same walk as notifyCallbacks, but it calls onDecision with the approval data.
        // getApprovalData is read inside each posted task, on the main thread. result must not be
        // null.
        final SypiApprovalData.ApplyDecision decision = getDecisionSource(result.getApplicationStatus());
        if(decision == null)
            return;

        synchronized (callbacks)
        {
            Iterator<WeakReference<SypiApprovalData.Callback>> iter = callbacks.iterator();

            while(iter.hasNext())
            {
                SypiApprovalData.Callback callback = iter.next().get();
                if(callback == null)
                {
                    iter.remove();
                    continue;
                }

                //notify on main thread
                UiThreadUtil.postToQueue(() -> callback.onDecision(decision, result.getApprovalData()));
            }
        }
    }

    public void updateMemberType(ApplyFormData data)
    {
        // Null data changes nothing. Otherwise the form's own member type is used, falling back to
        // the "member_type" entry of its SDP data when that is empty. Any exception thrown while
        // reading leaves memberType unchanged.
        if (data == null)
            return;

        try
        {
            String temp = data.getMemberType();

            if (TextUtils.isEmpty(temp))
                temp = data.getSdpData().get("member_type");

            synchronized (this)
            {
                memberType = temp;
            }
        }
        catch (Throwable e)
        {

        }
    }

    /** Fetch status for feature apply*/
    public boolean isApplyEnabled()
    {
        // Only this check requires a loaded network client. apply, applyFormMembershipField and
        // applyApprovedContinueButton are read with false as the default, while applyEbill and
        // loginApplyButton default to true.
        return sdk.getNetworkClient().isLoaded()
                && sdk.getNetworkClient().getFeatures().getBoolean("apply", false);
    }

    /** Check if applyFormMembershipField feature flag is enabled*/
    public boolean isApplyFormMembershipEnabled()
    {
        return sdk.getNetworkClient().getFeatures().getBoolean("applyFormMembershipField", false);
    }

    /** Check if applyApprovedContinueButton feature flag is enabled*/
    public boolean isApplyApprovedContinueEnabled()
    {
        return sdk.getNetworkClient().getFeatures().getBoolean("applyApprovedContinueButton", false);
    }

    /** Fetch status for applyEbill feature*/
    public final boolean isApplyEbillEnabled()
    {
        return sdk.getNetworkClient().getFeatures().getBoolean("applyEbill", true);
    }

    /** Check if apply eligible in account presenter*/
    public boolean isLoginApplyButtonEnabled()
    {
        return sdk.getNetworkClient().getFeatures().getBoolean("loginApplyButton", true);
    }

    /**
     * Return true if the result is approved.
     */
    public static boolean isApprovedResult(ApplicationResult result)
    {
        // A null result counts as not approved.
        return result != null
                && (result.isApproved());
    }

    public static SypiApprovalData.ApplyDecision getDecisionSource(ApplicationResult.ApplicationStatus status)
    {
        // Maps the four decided statuses; any other value returns null, which callers treat as
        // nothing to report. A null status throws NullPointerException from the switch.
        switch (status)
        {
            case APPROVAL:
                return SypiApprovalData.ApplyDecision.APPROVAL_SUCCESS;
            case FRAUD:
                return SypiApprovalData.ApplyDecision.APPROVAL_FRAUD;
            case DECLINED:
                return SypiApprovalData.ApplyDecision.APPROVAL_DECLINED;
            case REFERRED:
                return SypiApprovalData.ApplyDecision.APPROVAL_PENDING;
        }
        return null;
    }

    /**
     * Clears state and sets the given prefill data
     */
    public synchronized void resetWithPreFill(@Nullable ApplyPreFillData memberData)
    {
        // clearState re-enters the instance monitor this method already holds. setPreFillData then
        // fires NEW_APPLY_DATA while that monitor is still held.
        clearState();
        setPreFillData(memberData);
        Analytics.getInstance().setAppType(Analytics.AnalyticsAppType.HOST_APP);
    }
    /**
     * Written by updateBanner, cleared by clearState and read by getBanner, each under the
     * instance monitor.
     */
    public SypiBanner banner = null;
    /**
     * Fetches the current banner instance according to the approved offer that will be presented
     */
    public synchronized SypiBanner getBanner()
    {
        return banner;
    }

    public static boolean isMemberFlagSet(@Nullable ApplyFormData data)
    {
        // Null data counts as no consent.
        return data != null && data.consentFlag;
    }

    /**
     * Returns the url for the apply terms and conditions
     */
    public String getApplyTerms()
    {
        // Resolution order: a non-blank override acceptance ID picks that asset; otherwise a PLCC
        // product picks the "apply_approval_plcc" asset. Anything else, including null or
        // non-AcceptanceDetails prefill, falls back to the "applyTerms" business-rule constant.
        if (preFillData instanceof AcceptanceDetails)
        {
            AcceptanceDetails details = (AcceptanceDetails) preFillData;
            String override = details.getOverrideAcceptanceId();
            if (!Strings.isEmptyOrWhitespace(override))
            {
                return sdk.getAssetUrl(override);
            }
            if (details.isPlccProduct())
            {
                return sdk.getAssetUrl("apply_approval_plcc");
            }
        }
        return sdk.getNetworkClient().getBusinessRules().getConstant("applyTerms");
    }

    /**
     * Notifies callbacks of an offer decision
     */
    public void notifyOfferDecision(SypiApprovalData.ApplyDecision decision, AcceptanceDetails details)
    {
        // Unlike the other notifiers, this takes the decision directly with no status mapping.
        // toApprovalData runs inside each posted task, so details is read on the main thread once
        // per callback.
        synchronized (callbacks)
        {
            Iterator<WeakReference<SypiApprovalData.Callback>> iter = callbacks.iterator();

            while(iter.hasNext())
            {
                SypiApprovalData.Callback callback = iter.next().get();
                if(callback == null)
                {
                    iter.remove();
                    continue;
                }

                //notify on main thread
                UiThreadUtil.postToQueue(() -> callback.onOfferDecision(decision, toApprovalData(details)));
            }
        }
    }

    /**
     * Builds the offer data passed to callbacks
     */
    public final SypiApprovalData.OfferData toApprovalData(AcceptanceDetails details)
    {
        return new SypiApprovalData.OfferData(details.getAcceptanceId(),
                details.getLastName(), details.getFirstName(),
                details.getPrimaryPhone(), details.isMobilePhone(),
                details.getAddress1(), details.getAddress2(),
                details.getZipCode(), details.getProductType(),
                details.getOverrideAcceptanceId());
    }

    public ApplyPreFillData preFillData = null;

    public ApplyFormData memberData = null;

    /** Gets cellular network information for the device.*/
    public String getCarrierName()
    {
        // Starts empty, so a missing telephony service or any exception yields an empty name; the
        // result is trimmed.
        String deviceCarrier = "";

        try
        {
            TelephonyManager telephony = (TelephonyManager) sdk.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);

            if (telephony != null)
                deviceCarrier = telephony.getNetworkOperatorName();
        }
        catch (Exception ex)
        {
        }

        return deviceCarrier.trim();
    }

    /** Gets simple string label for member type*/
    public static String getMemberTypeName(ApplyFormData memberData)
    {
        // Null form data is labelled "manual"; getMemberTypeLabel below does the same lookup as an
        // instance method.
        return memberData != null ? memberData.getFlowType() : "manual";
    }

    public String getMemberTypeLabel(ApplyFormData memberData)
    {
        return memberData != null ? memberData.getFlowType() : "manual";
    }

    /** Gets simple string label for deliveryMethod*/
    public static String getDeliveryMethodLabel(ApplicationResult result)
    {
        // A null result is labelled "manual".
        return (result != null) ? result.getDeliveryMethod() : "manual";
    }

    public void trackBackNavigation(ApplyFormData presenter)
    {
        // Sends the flow type, or "manual" when no form data is passed, as dimension 12.
        sdk.getPluginConfig().newEventWithLabels("apply", "apply navigation", "tap back")
                .setDimensions12(getMemberTypeLabel(presenter)).send();
    }

    public void trackCloseNavigation(String screenName)
    {
        sdk.getPluginConfig().newEventWithLabels("apply", "apply navigation", "tap close")
                .setDimensions12(screenName).send();
    }

    public ApplicationSubmitter createFlow()
    {
        // An offer prefill with an acceptance ID selects the quick-screen script; any other state
        // selects the full application submitter.
        if (hasOfferPreFill())
        {
            //Quick Apply
            return new QuickScreenScript(sdk);
        }
        else
        {
            //Full Apply
            return new ApplicationSubmitter(sdk);
        }

    }

    public void setSdpCallback(@Nullable SdpCallBack sdpCallback)
    {
        // Uses the callbacks list as its monitor, the same one dispatchSdpData reads the reference
        // under.
        synchronized (callbacks)
        {
            this.sdpCallbackRef = new WeakReference<>(sdpCallback);
        }
    }


    public void dispatchSdpData(JsonObject response)
    {
        if (response == null)
        {
            return;
        }
        final SdpCallBack cb;
        synchronized (callbacks)
        {
            cb = sdpCallbackRef.get();
            if (cb == null)
            {
                return;
            }
        }
        // Serialized on the calling thread, so the posted task carries a string rather than the
        // JsonObject.
        final String json = response.toString();
        UiThreadUtil.postToQueue(() -> {
            // The callback runs on the main thread while holding the callbacks monitor, so it
            // cannot overlap a registration or notification pass running on another thread.
            synchronized (callbacks)
            {
                cb.onReceive(json);
            }
        });


    }

    /**
     * Registers callback to receive decision and approval data events.
     * @param callback Callback class that will be notified of events.
     */
    public static void registerCallback(@Nullable SypiApprovalData.Callback callback)
    {
        synchronized (callbacks)
        {
            // A callback already present (by identity) is not added twice, and collected entries
            // are dropped in the same pass. A null callback appends an empty reference, which the
            // next pass removes.
            Iterator<WeakReference<SypiApprovalData.Callback>> iter = callbacks.iterator();
            while (iter.hasNext())
            {
                SypiApprovalData.Callback cb = iter.next().get();
                if (cb == null)
                {
                    iter.remove();
                    continue;
                }

                if (cb == callback)
                    return; //already registered
            }

            callbacks.add(new WeakReference<>(callback));
        }
    }

    public void preFillFromDataShare(String dsaToken, SyfCallback<DataShareResponse> fn)
    {
        // Both arguments are checked before any work, so bad input throws IllegalArgumentException
        // on the caller's thread.
        if (TextUtils.isEmpty(dsaToken))
        {
            throw new IllegalArgumentException("dsaToken can not be null or empty");
        }

        if(fn == null)
        {
            throw new IllegalArgumentException("preFillWithDataShare SyfCallback can not be null");
        }

        // The request is built on the calling thread; only the fetch and parse run in the
        // background.
        final ApiRequest req = ApplyRequests.buildApplicationDetailsRequest(dsaToken);

        final PlugInCore sdk = PlugInCore.getOrCreateInstance();
        sdk.postBackground(()->{

            DataShareResponse response = null;

            final WalletApiResult res = WalletApiResult.fromRequest(req);

            final JsonObject json = res.getRawJson();

            // With no raw JSON body, response stays null and fn gets onFailure with a
            // FetchException("Invalid Response") on the main thread.
            if (json != null)
            {
                response = new DataShareResponse(json);
            }

            // if valid data set it
            if(response == null)
            {
                UiThreadUtil.post(()->fn.onFailure(new FetchException("Invalid Response")));
                return;
            }

            // The parsed prefill reaches the SDK's prefill manager before onComplete is posted, so
            // it is in place when fn runs.
            sdk.getPreFillManager().setPreFillData(response.getApplyPrefillData());

            final DataShareResponse local = response;
            UiThreadUtil.post(()->fn.onComplete(local));
        });
    }

    // The names the apply screens use for the steps above.

    public ApplyFormData getFormData()
    {
        return getMemberData();
    }

    public ApplyFormData getCurrentFormValues()
    {
        return getMemberData();
    }

    public ApplyFormData getOffer()
    {
        return getMemberData();
    }

    public void setFormData(@Nullable ApplyFormData data)
    {
        setMemberData(data);
    }

    public void setSubmittedData(@Nullable ApplyFormData data)
    {
        setMemberData(data);
    }

    public void setSubmittedFormData(@Nullable ApplyFormData data)
    {
        setMemberData(data);
    }

    public void setResultData(@Nullable ApplyFormData data)
    {
        setMemberData(data);
    }

    /**
     * This overload only updates the banner; the ApplyFormData overload above stores member data
     * instead.
     */
    public void setResultData(@Nullable ApplicationResult result)
    {
        updateBanner(result);
    }

    public void setApprovalResult(@Nullable ApplicationResult result)
    {
        updateBanner(result);
    }

    public void setLastResult(ApplicationResult result)
    {
        notifyDecision(result);
    }

    public void setResult(ApplicationResult result)
    {
        notifyDecision(result);
    }

    public void finishApplication()
    {
        clearState();
    }

    public void reset()
    {
        clearState();
    }

    public void clear()
    {
        clearState();
    }

    public void recordDecision(SypiApprovalData.ApplyDecision decision, AcceptanceDetails details)
    {
        notifyOfferDecision(decision, details);
    }

    public String getCreditTermsUrl()
    {
        return getApplyTerms();
    }

    public String getCarrier()
    {
        return getCarrierName();
    }

    public boolean hasPreFillData()
    {
        return getPreFillData() != null;
    }

    public boolean isPreFilled()
    {
        return getPreFillData() != null && getPreFillData().isPrefilled();
    }

    public boolean isContinueEnabled()
    {
        return isApplyApprovedContinueEnabled();
    }

    public static void setApprovalCallback(@Nullable SypiApprovalData.Callback callback)
    {
        registerCallback(callback);
    }

    public static SypiApprovalData.ApplyDecision getDecisionSource(ApplicationResult result)
    {
        // Reads getStatus, where notifyDecision reads getApplicationStatus; a null result throws.
        return getDecisionSource(result.getStatus());
    }

    /** An accepted quick-screen offer prefills the application, which then goes in as its acceptance. */
    public void onOfferAccepted(AcceptanceDetails details)
    {
        // setPreFillData drops member data and fires NEW_APPLY_DATA before callbacks hear
        // QUICK_SCREEN_SUCCESS. The stored AcceptanceDetails then makes createFlow pick the quick
        // path when it carries an acceptance ID.
        setPreFillData(details);
        notifyOfferDecision(SypiApprovalData.ApplyDecision.QUICK_SCREEN_SUCCESS, details);
    }

    /** The host starts the plug-in on its default screen: no apply state is kept. */
    public void startDefault()
    {
        // The prefill is not cleared here; only the preference and the flow state are.
        clearDataSharePref();
        clearState();
    }

    /** The host starts the plug-in on the apply flow: it opens on the apply section. */
    public void startApply()
    {
        // Only stores true in the data-share preference, which lets shouldPromptDataShare return
        // true while apply is enabled and no forced upgrade is flagged.
        setDataSharePref();
    }
}
