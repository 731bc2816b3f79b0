/*
 * Drives the make-a-payment screen over a shared BillingAccount model. The view reports amount,
 * bank and date choices. Each handler copies the selected amount in cents into the model, updates
 * it and re-runs validate, which enables Continue only when the model reports the amount as
 * payable. submitPayment sends the payment on a background thread after a short pause. On success
 * it returns to the account screen with a confirmation screen and logs schedule analytics; on
 * failure it shows the server message for 4xx codes and a failure screen otherwise. The view is
 * held weakly.
 */
package com.obrito.plugin;

import android.content.Context;

import com.google.gson.JsonObject;
import com.dratara.sdk.utility.JsonTool;
import com.dratara.sdk.utility.UiThreadUtil;

import com.obrito.plugin.payments.view.MakePaymentView;
import com.obrito.plugin.payments.view.PaymentOptionItemView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PaymentPresenter implements ViewFactory2, ViewFactory2.ScreenListener, ToolbarListener, CardBinder, Dismissible {
	public WeakReference<MakePaymentView> viewRef = new WeakReference<>(null);
	public final BillingAccount model;
	public final PlugInCore host;
	public final MetricsTracker analytics;

	public PaymentPresenter(PlugInCore host, BillingAccount model) {
		this.host = host;
		this.model = model;
		this.analytics = host.getPluginConfig();
	}

	@Override
	public boolean isCollapsible() {
		return true;
	}

	@Override
	public MakePaymentView createView(Context parent) {
		// Detaching the old view's presenter stops it from calling back once it has been replaced.
		MakePaymentView oldView = viewRef.get();
		if (oldView != null) {
			oldView.setPresenter(null);
		}

		MakePaymentView newView = newView(parent);
		viewRef = new WeakReference<>(newView);

		newView.applyTheme(host.getNetworkClient());
		newView.setPresenter(this);
		refreshView();

		// analytics
		analytics.newScreenView("make a payment")
				.setPromoRef("1")
				.send();
		return newView;
	}

	public MakePaymentView newView(Context parent) {
		return new MakePaymentView(parent);
	}

	@Override
	public void dismiss() {
		// analytics
		analytics.newEventWithLabels("payments", "make a payment navigation", "tap back")
				.send();
	}

	@Override
	public String getScreenName() {
		return PaymentPresenter.class.getSimpleName();
	}

	public void trackAmountSelection(MetricsTracker analytics, SelectableOption option) {
		analytics.newEventWithLabels("payments", "select payment amount", option.getDescription().toLowerCase())
				.send();
	}

	/**
	 * Before the date screen opens, stores the current amount, the reward items from the payment
	 * list and the dates for the selected bank, or an empty list when no bank is chosen.
	 */
	public void onChangeDate() {
		int nCents = getSelectedAmount(viewRef.get());
		model.setAmountCents(nCents);

		List rewardItems = host.getUiController().getPaymentList((BillingCycle) null).getItems();
		model.setRewardItems(rewardItems);

		String bankId = model.getBankId();
		if (bankId == null) {
			model.setPendingItems(Collections.emptyList());
		} else {
			List items = host.getUiController().getPaymentDates(bankId);
			model.setPendingItems(items);
		}

		DateSelectionListener moveNext = new DateSelectionListener(host, model);
		host.getNavigator().showScreenAt(NavigationTarget.ACCOUNT, moveNext);

		// analytics
		analytics.newEventWithLabels("payments", "change selected date", "tap")
				.send();
	}

	public void submitPayment() {
		// Returns early when validation fails; that call also refreshes the Continue button.
		if (!validate()) return;

		host.getNavigator().showLoading("Submitting your payment...");
		String userId = host.getSessionManager().getSavedUserId();
		BillingAccount account = model;

		final SyfRequest2 request = PaymentRequests.makePayment(
				userId,
				account.getAmountCents(),
				account.getScheduledDate(),
				account.getSelectedIndexText(),
				account.getBankId());
		// analytics
		analytics.newEventWithLabels("payments", "submit", "tap").send();

		host.postBackground(() -> {
			// Waits 200 ms before the request; an interrupt only cuts the wait short.
			try { Thread.sleep(200); } catch (InterruptedException ignored) {}

			WalletApiResult data = WalletApiResult.fromRequest(request);

			// Only the string code "200" counts as success; any other code, including a missing
			// one, goes to onPaymentError.
			if ("200".equals(data.getCode())) {
				onPaymentSuccess(data);
			} else {
				onPaymentError(data);
			}

			// The loading indicator is hidden after the success or error handler returns.
			host.getNavigator().hideLoading();
		});
	}

	public void onEditBanks() {
		int amount = getSelectedAmount(viewRef.get());
		model.setAmountCents(amount);

		EditBanksPresenter presenter = new EditBanksPresenter(host, model, 0);
		host.getNavigator().showScreen(presenter);

		// analytics
		analytics.newEventWithLabels("payments", "edit banks", "tap").send();
	}

	public void onValidate() {
		validate();
	}

	public void onViewAllBanks() {
		int amount = getSelectedAmount(viewRef.get());
		model.setAmountCents(amount);

		ViewAllSourcesPresenter presenter = new ViewAllSourcesPresenter(host, model);
		host.getNavigator().showScreenAt(NavigationTarget.ACCOUNT, presenter);
		// analytics
		analytics.newEventWithLabels("payments", "view all banks", "tap").send();
	}

	/**
	 * Posts to the UI thread. If the view is gone, nothing changes; otherwise the schedule is
	 * reset before the view redraws from the model and validation runs.
	 */
	public void refreshView() {
		UiThreadUtil.post(() -> {
			MakePaymentView view = viewRef.get();
			if (view != null) {
				model.resetSchedule();
				view.setPaymentInfo(model);
				validate();
			}
		});
	}

	public void openHistory() {
		// region pop_stack
		OperationList.OperationListBuilder controlBuilder = new OperationList.OperationListBuilder();
		// Pops the account stack back to the AccountPresenter tag, then pushes the failure screen,
		// so back returns to the account rather than to the payment form.
		controlBuilder.addPopToTag(NavigationTarget.ACCOUNT, AccountPresenter.class.getSimpleName())
				.addToViewControl(NavigationTarget.ACCOUNT, new PaymentFailurePresenter(host));
		host.getNavigator().execute(controlBuilder.build());
		// endregion pop_stack
	}

	@Override
	public void bindView(ToolbarController toolbar) {
		host.getNetworkClient().getContent("payment", "makePayment", "screenTitle")
				.bindToolbar(toolbar.getToolbar());
	}

	public void onConfirmation(WalletApiResult data) {
		// A missing confirmation number yields an empty string.
		String paymentId = JsonTool.getStringOrEmpty(data.getRawJson(), "confirmation_number");
		model.setPaymentDateText(paymentId);

		// region pop_stack
		OperationList.OperationListBuilder controlBuilder = new OperationList.OperationListBuilder();
		controlBuilder.addPopToTag(NavigationTarget.ACCOUNT, AccountPresenter.class.getSimpleName())
				.addToViewControl(NavigationTarget.ACCOUNT, new PaymentConfirmationController(host, model));
		host.getNavigator().execute(controlBuilder.build());
		// endregion pop_stack
	}

	public void onBankSelected(int position) {
		// position indexes the model's bank account list directly.
		BankAccount account = (BankAccount) model.getBankAccounts().get(position);
		model.setBankId(account.getBankId());
		// analytics
		analytics.newEventWithLabels("payments", "select payment source", "tap").send();
	}

	public void onPaymentSuccess(WalletApiResult data) {
		host.getLoadingState().clear();
		host.getUiController().refresh();
		onConfirmation(data);
		trackSchedule(data.getRawJson());
	}

	public final void trackSchedule(JsonObject response) {
		// Both dates use the model's compact format in a US locale; the second date is today.
		SimpleDateFormat sdf = new SimpleDateFormat(BillingAccount.compactDateFormat, Locale.US);
		String paymentDate = sdf.format(model.getScheduledDate());
		String cDate = sdf.format(new Date(System.currentTimeMillis()));

		analytics.newEvent()
				.setHitType(TrackingEvent.HitType.SchedulePayment)
				.setDimension21(paymentDate)
				.setDimension22(cDate)
				.setPaymentTotal(model.getAmountDue())
				.setPaymentCategory("")
				.setPaymentId(JsonTool.getStringOrEmpty(response, "confirmation_number"))
				.send();
	}

	public void onPaymentError(WalletApiResult data) {
		int code = data.getStatusCode();
		// Example: status 404 logs an error screen view and shows a dialog with the server
		// message, while 500 or 0 opens the failure screen instead.
		if (isClientError(code)) {
			analytics.newScreenView("make a payment error alert")
					.setDimension7(data.getMessage())
					.send();
			MessageDialogs.showDialog(data.getMessage());
		} else {
			openHistory();
		}
	}

	public final boolean isClientError(int code) {
		// 400 counts as a client error and 500 does not.
		return (code >= 400 && code < 500);
	}

	public void onPaymentOptionChanged(int index) {
		model.setSelectedIndex(index);
		int nCents = getSelectedAmount(viewRef.get());
		model.setAmountCents(nCents);
		// For a custom option with an amount of 0, the field is set to "$0.00"; choosing any
		// option except the last clears the other-amount field.
		if (model.getAmountCents() == 0 && viewRef.get().getSelectedPaymentOption().getMode() == PaymentOptionItemView.OptionMode.MODE_CUSTOM) {
			viewRef.get().getSelectedPaymentOption().getRightEditText().setText("$0.00");
		}
		if (index != model.getPaymentOptions().size() - 1) {
			viewRef.get().clearOtherAmount();
		}
		SelectableOption option = (SelectableOption) model.getPaymentOptions().get(index);
		trackAmountSelection(analytics, option);

		validate();
	}

	public boolean validate() {
		MakePaymentView view = viewRef.get();
		if (view == null) return false;

		model.setAmountCents(getSelectedAmount(view));
		boolean amountValid = model.isPayable();
		view.setContinueButtonEnabled(amountValid);
		return amountValid;
	}

	/**
	 * Returns cents, or 0 when there is no view or no selection. A custom option parses the typed
	 * text with ViewAccessibility.parseDigits; any other option takes the value stored at that
	 * option's index in the model.
	 */
	public int getSelectedAmount(MakePaymentView view) {
		if (view == null) return 0;

		PaymentOptionItemView option = view.getSelectedPaymentOption();
		if (option == null) return 0;

		if (option.getMode() == PaymentOptionItemView.OptionMode.MODE_CUSTOM) {
			return ViewAccessibility.parseDigits(option.getRightItemViewText());
		} else {
			return ((SelectableOption) model.getPaymentOptions().get(option.getIndex())).getValue();
		}
	}

	@Override
	public boolean isCancellable() { return host.getNavigator().canGoBack(); }

	@Override
	public void onDismiss3() {}
}
