/*
 * Scrollable screen for picking a payment date, showing the scheduled and due dates, a calendar, a
 * disclosure and a confirm button. bindPaymentInfo builds the calendar state from a
 * BillingAccount. A calendar tap updates the scheduled label and the selection and reports the
 * date through updateDateState, while confirm passes the calendar's selected date to
 * onDateSelected. applyTheme should come before bindPaymentInfo because the styler is handed to
 * the calendar data, and the listener must be set before the calendar can be tapped. The selected
 * date survives instance state save and restore inside a Bundle.
 */
package com.obrito.plugin.payments.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;

import com.obrito.plugin.BillingAccount;
import com.obrito.plugin.ConfigManager2;
import com.obrito.plugin.CalendarViewData;
import com.obrito.plugin.DateSelectionListener;
import com.obrito.plugin.DateHelper;
import com.obrito.plugin.FormStyle;
import com.obrito.plugin.PaymentDate;
import com.obrito.plugin.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SelectPaymentDateView extends NestedScrollView {

    public TextView scheduledDateLabel;
    public TextView scheduledDateValue;
    public TextView dueDateValue;
    public TextView dueDateLabel;
    public AppCompatButton confirmButton;
    public SypiCalendarView calendarView;
    public DateSelectionListener listener;
    public TextView disclosureText;

    public ConfigManager2 styler;

    /**
     * Fixed to US English, so labels use an abbreviated month name, an unpadded day and a
     * four-digit year whatever the device locale.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.US);

    public SelectPaymentDateView(Context context) {
        this(context, null);
    }

    public SelectPaymentDateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectPaymentDateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    public final void setupViews() {
        // Fills the parent and stretches the scroll content to the viewport, so short content
        // still fills the screen.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setFillViewport(true);
        LayoutInflater.from(getContext()).inflate(R.layout.select_payment_date_view, this, true);

        scheduledDateLabel = findViewById(R.id.select_payment_date_scheduled_date_label);
        scheduledDateValue = findViewById(R.id.select_payment_date_scheduled_date_value);
        dueDateLabel = findViewById(R.id.select_payment_date_due_date_label);
        dueDateValue = findViewById(R.id.select_payment_date_due_date_value);
        calendarView = findViewById(R.id.select_payment_date_calendar);
        confirmButton = findViewById(R.id.select_payment_date_select_button);
        disclosureText = findViewById(R.id.select_payment_scheduled_date_disclosure);

        confirmButton.setOnClickListener(onConfirmClick);

        // listener is dereferenced here without a null check, so setDateSelectedListener must run
        // before the user can pick a date.
        calendarView.setDateSelectListener(date -> {
            scheduledDateValue.setText(dateFormat.format(date));
            calendarView.setSelectedDate(date);
            listener.updateDateState(date);
        });

        // Confirm starts disabled until setConfirmButtonEnabled turns it on.
        confirmButton.setEnabled(false);
    }

    public void applyTheme(ConfigManager2 styler) {
        // styler must be non-null. The disclosure text is applied before boldText because boldText
        // reads the text already on the view.
        this.styler = styler;
        FormStyle formStyle = this.styler.getStyles();
        this.styler.getContent("payment", "selectDate", "scheduleDateLabel").applyHeading(scheduledDateLabel);
        this.styler.getContent("payment", "selectDate", "dueDateLabel").applyHeading(dueDateLabel);
        this.styler.getContent("payment", "selectDate", "selectDateButton").applyFilledButton(confirmButton);
        this.styler.getContent("payment", "selectDate", "scheduleDateDisclosure").applyBody(disclosureText);
        boldText(disclosureText, this.styler.getContent("payment", "selectDate", "scheduleDateDisclosure").getBoldPrefix());

        formStyle.applyOnSurfaceText(scheduledDateValue);
        formStyle.applyOnSurfaceText(dueDateValue);
    }

    // bolds the leading part of the text, as long as the given string
    public final void boldText(TextView disclosureText, String lookup) {
        // Only the length of lookup is used: a 9-character prefix bolds characters 0 to 8. Empty
        // text leaves the view unchanged. Otherwise lookup must be non-null and no longer than the
        // text for setSpan to accept the range.
        CharSequence disclosureString = disclosureText.getText();
        if (!TextUtils.isEmpty(disclosureString)) {
            SpannableStringBuilder disclosureBuilder = new SpannableStringBuilder(disclosureString);
            disclosureBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, lookup.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            disclosureText.setText(disclosureBuilder);
        }
    }

    private void setDueDateLabels(BillingAccount paymentInfo) {
        // The due date label and value are shown or hidden together, depending on whether a due
        // date exists.
        if (paymentInfo.getDueDate() != null) {
            dueDateValue.setText(paymentInfo.getDueDateFormatted());
            dueDateLabel.setVisibility(View.VISIBLE);
            dueDateValue.setVisibility(View.VISIBLE);
        }
        else {
            dueDateLabel.setVisibility(View.GONE);
            dueDateValue.setVisibility(View.GONE);
        }
    }

    public final View.OnClickListener onConfirmClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onDateSelected(calendarView.getSelectedDate());
            }
        }
    };

    @Override
    public Parcelable onSaveInstanceState() {
        // Wraps the superclass state and the calendar's selected date, as a PaymentDate
        // parcelable, under keys that onRestoreInstanceState reads back.
        Bundle bundle = new Bundle();
        bundle.putParcelable("instance_state", super.onSaveInstanceState());
        bundle.putParcelable("scheduled_date", new PaymentDate(calendarView.getSelectedDate()));
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // State not saved by this class goes straight to the superclass.
        if (!(state instanceof  Bundle)) {
            super.onRestoreInstanceState(state);
            return;
        }
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("instance_state"));
        PaymentDate date = bundle.getParcelable("scheduled_date");
        // Both the label and the calendar selection are refreshed from the saved date.
        scheduledDateValue.setText(dateFormat.format(date.getDate()));
        calendarView.setSelectedDate(date.getDate());;
    }

    public void setDateSelectedListener(DateSelectionListener listener) {
        this.listener = listener;
    }

    public void setConfirmButtonEnabled(boolean enabled) {
        confirmButton.setEnabled(enabled);
    }

    public void bindPaymentInfo(BillingAccount paymentInfo) {
        // A null account leaves the view as it was.
        if (paymentInfo != null) {
            scheduledDateValue.setText(paymentInfo.getScheduledDateFormatted());
            setDueDateLabels(paymentInfo);

            // DateHelper may roll today forward to the next day. A scheduled date earlier than
            // that is raised to it, so an account date three days ago gives the calendar today's
            // rolled date as its low date; a null scheduled date stays null.
            Calendar today = DateHelper.rollToNextDayIfLate(Calendar.getInstance());
            Date lowDate = paymentInfo.getScheduledDate();
            if (lowDate != null && lowDate.before(today.getTime())) {
                lowDate = today.getTime();
            }

            CalendarViewData countView = new CalendarViewData(today.getTime(), lowDate, paymentInfo.getDueDate(), paymentInfo.getPendingItems(), styler, paymentInfo.getRewardItems());
            calendarView.setState(countView);
        }
    }
}
