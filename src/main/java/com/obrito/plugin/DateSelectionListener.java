package com.obrito.plugin;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.obrito.plugin.payments.view.SelectPaymentDateView;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

/**
 * Controller for selecting a date for payment.
 */
public class DateSelectionListener
        implements ViewFactory2, Dismissible {
    public PlugInCore controller;
    public BillingAccount model;
    /**
     * The view is held weakly so this controller does not keep a replaced screen alive. get() can
     * return null once no one else references the view.
     */
    public WeakReference<SelectPaymentDateView> viewRef = new WeakReference<>(null);

    public String scheduledMessage;
    public String pastDueMessage;
    /**
     * Zero means no id has been assigned yet. The first createView generates one, and every
     * rebuilt view reuses it.
     */
    public int viewId;

    /**
     * Set the model used.
     *
     * @param controller controller to use
     * @param model      model to set
     */
    public DateSelectionListener(PlugInCore controller, BillingAccount model) {
        this.controller = controller;
        this.model = model;
    }

    /**
     * Create the view.
     *
     * @param context context to use to create the view
     * @return created view
     */
    @Override
    public SelectPaymentDateView createView(Context context) {
        SelectPaymentDateView view = viewRef.get();

        ConfigManager2 networkClient = controller.getNetworkClient();

        Toolbar toolbar = controller.getNavigator().getToolbarControl().getToolbar();
        networkClient.getContent("payment", "selectDate", "screenTitle")
                .bindToolbar(toolbar);

        // Detaches this controller from the previous view, so an old screen can no longer report a
        // selection after a new view replaces it.
        if (view != null) {
            view.setDateSelectedListener(null);
        }

        view = new SelectPaymentDateView(context);
        if (viewId == 0) {
            viewId = View.generateViewId();
        }
        view.setId(viewId);

        viewRef = new WeakReference<>(view);

        view.setDateSelectedListener(this);
        view.applyTheme(networkClient);
        scheduledMessage =
                networkClient.getContent("payment", "selectDate", "paymentAlreadyScheduledMsg")
                        .getValue();
        String phone = networkClient.getBusinessRules()
                .getConstantValue("constants", "phoneNumber", "payment");
        // Replaces the "phone_number" placeholder in the already-scheduled message with the
        // configured payment phone number.
        scheduledMessage = scheduledMessage.replace("phone_number", phone);
        pastDueMessage =
                networkClient.getContent("payment", "selectDate", "datePastDueDateMsg")
                        .getValue();

        // The schedule is reset before binding, so the view and the validity checks below all read
        // the reset state.
        model.resetSchedule();
        view.bindPaymentInfo(model);

        view.setConfirmButtonEnabled(isValidDate(model.getScheduledDate()));

        // Only outside inline mode are messages shown for the current date. In inline mode, only
        // the confirm button state is refreshed.
        if (!controller.getNavigator().isInlineMode()) {
            updateDateState(model.getScheduledDate());
        } else {
            view.setConfirmButtonEnabled(isValidDate(model.getScheduledDate()));
        }

        controller.getPluginConfig()
                .newScreenView("change payment date")
                .send();

        return view;
    }

    /**
     * Called when a selection occurs in the view.
     *
     * @param date date that was selected.
     */
    public void onDateSelected(Date date) {
        controller.getPluginConfig().newEventWithLabels(
                "payments",
                "set selected date",
                "tap")
                .send();
        model.setPaymentDate(date);

        // Pops back to the account presenter, then pushes a new payment presenter that carries the
        // model with the chosen date. This leaves the date picker.
        OperationList operations =
                new OperationList.OperationListBuilder()
                        .addPopToTag(
                                NavigationTarget.ACCOUNT,
                                AccountPresenter.class.getSimpleName())
                        .addToViewControl(
                                NavigationTarget.ACCOUNT,
                                new PaymentPresenter(controller, model))
                        .build();
        controller.getNavigator().navigate(operations);
        controller.getNavigator().clearMessages();
    }

    /**
     * Check to see if a date is unavailable.
     *
     * @param date date to check
     * @return true if unavailable
     */
    public final boolean isDateUnavailable(Date date) {
        // check to see if the date is already pending
        List<Date> pendingDates = model.getPendingItems();
        for (Date pendingDate : pendingDates) {
            if (DateHelper.isSameDay(date, pendingDate)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Check to see if the date is valid
     *
     * @param date date to check
     * @return true if date can be accepted
     */
    public final boolean isValidDate(Date date) {
        // Null counts as invalid, so the confirm button stays disabled until a date exists and is
        // not already pending.
        return date != null && !isDateUnavailable(date);
    }

    /**
     * Whether the controller may continue back navigation.
     *
     * @return false
     */
    @Override
    public boolean allowsBack() {
        return false;
    }

    /**
     * Clears the messages shown by the controller.
     */
    @Override
    public void dismiss() {
        controller.getNavigator().clearMessages();
    }

    /**
     * Update the date state.
     *
     * @param date state to update
     */
    public void updateDateState(Date date) {
        // Old messages are cleared first, so at most the one message chosen below stays visible.
        controller.getNavigator().clearMessages();

        // The already-scheduled message takes priority. The past-due warning is considered only
        // when the date is free.
        if (isDateUnavailable(date)) {
            controller.getNavigator().showMessage(0, scheduledMessage);
        } else {
            // Warns only while a minimum payment is still owed (greater than zero) and the chosen
            // date falls after the due date.
            if (model.getMinimumPaymentDue() > 0 && DateHelper.isAfter(date, model.getDueDate())) {
                controller.getNavigator().show(new MessageBar.MessageState(1,
                        pastDueMessage, "payments", "the date selected is past the due date"));
            }
        }

        SelectPaymentDateView view = viewRef.get();
        view.setConfirmButtonEnabled(isValidDate(date));
    }
}
