/*
 * Abstract base for a step-screen presenter that builds a ScreenView, fills it with network-client
 * content for its step type, and keeps the view only through a weak reference. createView detaches
 * any earlier view's listener, wires the new view to this presenter and registers with EventBus.
 * User taps come back through listener callbacks: dismiss and validate send analytics events,
 * continue shows progress and hands off to the subclass's onComplete, and cancel goes to
 * onDismiss2. A service result passed to handleServiceResponse hides progress and chooses a dialog
 * or success path by result code. A "verification_dismiss" event raised from the contact-us dialog
 * returns through onEvent to onVerificationDismiss.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.obrito.plugin.utility.SypiLog;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class BaseStepPresenter implements ViewFactory2, ScreenView.VerifyListener, EventBus.Listener, CardBinder {
	
	/**
	 * Starts empty, so get() returns null until createView runs; the weak reference lets the view
	 * be collected without this presenter keeping it alive.
	 */
	public WeakReference<ScreenView> viewRef = new WeakReference<>(null);
	
	public final PlugInCore plugin;
	

	public BaseStepPresenter(PlugInCore plugin) {
		this.plugin = plugin;
	}


	@Override
	public ScreenView createView(Context ctx) {
		final ScreenView view = newView(ctx);
		
		// Unhooks the previous view so a replaced screen can no longer call back into this
		// presenter.
		final ScreenView oldView = viewRef.get();
		if (oldView != null)
			oldView.setListener(null);
		
		viewRef = new WeakReference<>(view);
		view.setListener(this);
		view.setContent(plugin.getNetworkClient(), getStepType(), isCancellable(), getStepList());
		// Registered only after the view is wired, so a later "verification_dismiss" event reaches
		// onVerificationDismiss with a view in place.
		EventBus.register(this);
		return view;
	}
	
	
	/**
	 * Overridable factory; subclasses may return a ScreenView subtype built for their own form.
	 */
	public ScreenView newView(Context ctx) {
		return new ScreenView(ctx);
	}


	/**
	 * Logs the cancel tap to analytics
	 */
	@Override
	public void onDismiss() {
		String eventLabel = String.format("%s navigation", getTrackingName());
		plugin.getPluginConfig().newEventWithLabels(getTrackingName(), eventLabel, "tap cancel")
				.send();
	}
	
	
	/**
	 * Logs the continue tap to analytics
	 */
	@Override
	public void onValidate() {
		String eventLabel = String.format("%s navigation", getTrackingName());
		plugin.getPluginConfig().newEventWithLabels(getTrackingName(), eventLabel, "tap continue")
				.send();
	}
	
	
	/**
	 * Call only while the view from createView is alive: viewRef.get() is dereferenced directly,
	 * and the raw input goes through the state store's sanitize before it is returned.
	 */
	public String getInputText() {
		final ScreenView view = viewRef.get();
		return plugin.getStateStore().sanitize(view.getInput());
	}


    @Override
    public void onEvent(Object type, Object[] args) {
        // The event name matches the one given to showContactUsDialog in handleServiceResponse;
        // null and any other event types are ignored.
        if (type != null && type.equals("verification_dismiss")) {
            onVerificationDismiss();
        }
    }

    @Override
	public void onContinue() {
		// Hiding the keyboard and showing progress come before onComplete, so the subclass's work
		// starts with the spinner up; handleServiceResponse is what hides it again.
		ViewAccessibility.hideKeyboard();
		plugin.getProgress().show();
		onComplete();
	}


	@Override
	public void onCancel(String reason) {
		onDismiss2();
	}
	
	
	@Override
	public void bindView(ToolbarController controller) {
		// Clears the navigation icon, then sets the toolbar title from the content at the step
		// type's "header"/"screenTitle" entry.
		controller.setNavigationIcon((Drawable)null);
		
		plugin.getNetworkClient()
				.getContent(getStepType(), "header", "screenTitle")
				.applyTo(controller.getToolbar());
	}



    /**
     * Defaults to false; subclasses override when their step has been validated.
     */
    public boolean isValidated() {
		return false;
	}

	/**
	 * Defaults to false; subclasses override when their step may be skipped.
	 */
	public boolean isSkippable() {
		return false;
	}

    public abstract void onVerificationDismiss();
	public abstract void onComplete();
	public abstract String getStepType();
	public abstract boolean isCancellable();
	public abstract List getStepList();


	public abstract String getTrackingName();

	
	public abstract void onDismiss2();
	

	public abstract String getName();
	
	
	public abstract void handleSuccess(WalletApiResult res);
	
	
	/**
	 * Does nothing at all once the view has been collected; otherwise progress is hidden before
	 * any dialog is shown.
	 */
	public void handleServiceResponse(WalletApiResult res) {
		final ScreenView view = viewRef.get();
		if (view == null)
			return;

		plugin.getProgress().hide();

		try {
			// A "400" shows the result's message in an error dialog. A "300" with a
			// customer-service phone shows a contact-us dialog whose dismissal emits
			// "verification_dismiss", while a "300" with an empty phone is treated as success. Any
			// other code shows the generic error.
			switch(res.getCode()) {
				case "400":
					MessageDialogs.showMessageWithAnalytics(plugin.getPluginConfig(), getName(), res.getMessage(), "Error");
					break;
				case "300":
					if(!TextUtils.isEmpty(res.getCustomerServicePhone())) {
						MessageDialogs.showContactUsDialog(plugin.getPluginConfig(), getName(), res.getCustomerServicePhone(), res.getMessage(), "verification_dismiss");
					} else {
						handleSuccess(res);
					}
					break;
				default:
					MessageDialogs.showGenericErrorWithAnalytics(plugin.getPluginConfig(), getName());
			}
		} catch (Exception e) {
			SypiLog.logStackTrace(e);
			MessageDialogs.showGenericErrorWithAnalytics(plugin.getPluginConfig(), getName());
		}
		
	}
	


}
