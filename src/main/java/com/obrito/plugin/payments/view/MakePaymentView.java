/*
 * Builds the make-a-payment screen from three cards (amount options, payment date and bank source)
 * plus legal text and a continue button, and forwards user actions to a PaymentPresenter.
 * Construction inflates the layout and looks up the views; applyTheme styles them and wires the
 * listeners; setPaymentInfo fills options and banks and then reveals the hidden background.
 * applyTheme must run before setPaymentInfo, because option creation dereferences styler and the
 * past-due notice uses text read during theming. The presenter must be set first, because filling
 * the other-amount field calls it at once.
 */
package com.obrito.plugin.payments.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.cardview.widget.CardView;
import androidx.core.widget.ImageViewCompat;

import com.obrito.plugin.BankAccount;
import com.obrito.plugin.BaseTextWatcher;
import com.obrito.plugin.BillingAccount;
import com.obrito.plugin.ConfigManager2;
import com.obrito.plugin.DateHelper;
import com.obrito.plugin.FormStyle;
import com.obrito.plugin.PaymentPresenter;
import com.obrito.plugin.R;
import com.obrito.plugin.SelectableOption;
import com.obrito.plugin.ViewAccessibility;

import java.util.Calendar;
import java.util.List;

public class MakePaymentView extends LinearLayout {

    public PaymentPresenter presenter;

    public View backgroundView;

    public CardView paymentOptionCard, paymentDateCard, paymentSourceCard;
    public LinearLayout editSourceLayout;

    public PaymentOptionGroupView optionGroup;

    public TextView amountHeader;
    public TextView dateHeader;
    public TextView sourceHeader;
    public TextView legalText;

    public AppCompatRadioButton dateRadioButton;
    public AppCompatButton changeDateButton, viewAllSourcesButton, editSourceButton, continueButton;
    public View dateMessageContainer;
    public TextView dateMessageText;
    public ImageView errorIcon;

    public RadioGroup sourceGroup;

    public ConfigManager2 styler;

    public BillingAccount paymentData;

    public String datePastDueMessage;

    /**
     * Set to true by inflateView. sourceCheckedListener skips the presenter call once and then
     * clears the flag, so the bank that addBankAccounts checks in code is not reported as a user
     * choice.
     */
    public boolean suppressSourceCallback = false;

    public MakePaymentView(Context context) {
        this(context, null);
    }

    public MakePaymentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MakePaymentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateView(context);
    }

    public final View inflateView(Context context) {
        // Inflating with attachToRoot true returns this layout itself, so findViewById and
        // rootView.findViewById search the same tree.
        View rootView = LayoutInflater.from(context).inflate(R.layout.sypi_make_a_payment_view, this, true);

        backgroundView = findViewById(R.id.makePaymentBackground);

        paymentOptionCard = findViewById(R.id.paymentOptionCard);
        paymentDateCard = findViewById(R.id.paymentDateCard);
        paymentSourceCard = findViewById(R.id.paymentSourceCard);

        optionGroup = rootView.findViewById(R.id.paymentOptionGroup);

        amountHeader = findViewById(R.id.select_payment_amount_header);
        dateHeader = findViewById(R.id.select_payment_date_header);
        sourceHeader = findViewById(R.id.select_payment_source_header);

        dateRadioButton = rootView.findViewById(R.id.select_payment_date_date);
        changeDateButton = rootView.findViewById(R.id.select_payment_date_change);
        dateMessageContainer = rootView.findViewById(R.id.select_payment_date_message_container);
        dateMessageText = rootView.findViewById(R.id.select_payment_date_message_text);

        sourceGroup = rootView.findViewById(R.id.select_payment_source_group);
        viewAllSourcesButton = rootView.findViewById(R.id.select_payment_source_view_all);
        editSourceButton = rootView.findViewById(R.id.select_payment_source_edit);

        legalText = rootView.findViewById(R.id.legalText);

        continueButton = rootView.findViewById(R.id.select_payment_continue);

        errorIcon = findViewById(R.id.ivErrorIcon);
        editSourceLayout = findViewById(R.id.editSourceLayout);

        suppressSourceCallback = true;
        return rootView;
    }

    public void applyTheme(ConfigManager2 styler) {
        // With no styler the method returns before any click or option listener below is attached.
        if (styler == null) {
            return;
        }

        this.styler = styler;

        this.styler.getStyles().applyBackground(backgroundView);
        this.styler.getStyles().applySurfaceBackground(paymentOptionCard);
        this.styler.getStyles().applySurfaceBackground(paymentDateCard);
        this.styler.getStyles().applySurfaceBackground(paymentSourceCard);
        editSourceLayout.getDividerDrawable().setTint(this.styler.getStyles().getQuaternaryColor());

        styler.getContent("payment", "makePayment", "selectAmountHeader").applyHeading(amountHeader);
        styler.getContent("payment", "makePayment", "selectDateHeader").applyHeading(dateHeader);
        styler.getContent("payment", "makePayment", "selectSourceHeader").applyHeading(sourceHeader);

        styler.getContent("payment", "makePayment", "changeDateButton").applyTextButton(changeDateButton);
        styler.getContent("payment", "makePayment", "viewAllSourcesButton").applyTextButton(viewAllSourcesButton);
        styler.getContent("payment", "makePayment", "editSourcesButton").applyTextButton(editSourceButton);
        styler.getContent("payment", "makePayment", "legalText").applyBody(legalText);

        styler.getContent("payment", "makePayment", "submitButton").applyFilledButton(continueButton);
        // Cached here because setPaymentInfo shows it when the scheduled date falls after the due
        // date; it stays null if setPaymentInfo runs before theming.
        datePastDueMessage = this.styler.getContent("payment", "selectDate", "datePastDueDateMsg").getText();
        dateMessageContainer.setBackgroundColor(this.styler.getStyles().getQuaternaryColor());
        dateMessageText.setTextColor(this.styler.getStyles().getOnQuaternaryColor());
        dateMessageText.setAlpha(0.6f);
        ImageViewCompat.setImageTintList(errorIcon, ColorStateList.valueOf(this.styler.getStyles().getErrorColor()));

        changeDateButton.setOnClickListener(onChangeDateClick);
        viewAllSourcesButton.setOnClickListener(onViewAllSourcesClick);
        editSourceButton.setOnClickListener(onEditSourcesClick);
        continueButton.setOnClickListener(onContinueClick);

        optionGroup.setOptionItemSelectListener(optionSelectListener);

        // Hidden until setPaymentInfo has data to show; that method sets it visible again.
        backgroundView.setVisibility(INVISIBLE);
    }

    public void setPresenter(PaymentPresenter presenter) {
        this.presenter = presenter;
    }

    public void setPaymentInfo(BillingAccount paymentInfo) {
        paymentData = paymentInfo;
        addPaymentOptions(paymentData.getPaymentOptions());
        addBankAccounts(paymentData.getBankAccounts());
        dateRadioButton.setText(paymentData.getScheduleLabel());
        if (styler != null) {
            styler.getStyles().applyPrimaryCheck(dateRadioButton);
        }

        // The notice appears only when something is owed and the scheduled date is after the due
        // date. A minimum due of 2500 with the date two days late shows it, while a minimum of 0
        // hides it whatever the dates are.
        if (paymentData.getMinimumPaymentDue() > 0 &&
                DateHelper.isAfter(paymentData.getScheduledDate(), paymentData.getDueDate())) {
            dateMessageContainer.setVisibility(View.VISIBLE);
            dateMessageText.setText(datePastDueMessage);
        }
        else {
            dateMessageContainer.setVisibility(View.GONE);
        }

        backgroundView.setVisibility(View.VISIBLE);
    }

    public void clearOtherAmount() {
        // Assumes the last option is the other-amount row. Writing "$0.00" fires that field's text
        // watchers, so the presenter is asked to validate again.
        optionGroup.getOption(optionGroup.getChildCount() - 1).getRightEditText().setText("$0.00");
    }

    public PaymentOptionItemView getSelectedPaymentOption() {
        return optionGroup.getSelectedOption();
    }

    public void setContinueButtonEnabled(boolean enabled) {
        continueButton.setEnabled(enabled);
    }

    /**
     * styler must already be set, because its styles are read before the loop. After all rows are
     * added, the row at paymentData's selected index is checked, which for the other-amount row
     * also shows its input and keyboard. That index must be within the list, for example 0 to 2
     * for three options.
     */
    public final void addPaymentOptions(List<SelectableOption> options) {
        if (options == null || options.isEmpty()) {
            return;
        }
        FormStyle style = styler.getStyles();
        PaymentOptionItemView itemView;
        for (int i = 0; i < options.size(); i++) {
            SelectableOption option = options.get(i);
            itemView = createOptionView(style, option, i);
            itemView.clearFocus();
            itemView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
            optionGroup.addOption(itemView);
        }
        int selectedIndex = paymentData.getSelectedIndex();
        optionGroup.getOption(selectedIndex).setChecked(true);
    }

    public final PaymentOptionItemView createOptionView(FormStyle style, SelectableOption option, int index) {
        PaymentOptionItemView result;
        // The id "other_amount" is matched case-insensitively and gets the editable row; every
        // other id gets a plain row showing its formatted value.
        if (option.getId().equalsIgnoreCase("other_amount")) {
            EditOptionView editView = new EditOptionView(getContext());
            editView.applyTheme(styler);
            result = editView;
            result.setOption(index, option.getDescription(), ViewAccessibility.formatCents(option.getValue()));
            editView.setRightButtonViewVisibility(View.GONE);
            EditText editText = editView.getRightEditText();
            editText.setVisibility(View.VISIBLE);
            // Every change, including the setText a few lines down, calls presenter.onValidate
            // without a null check, so the presenter must be set before options are added.
            editText.addTextChangedListener(new BaseTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    presenter.onValidate();
                }
            });
            int amount = paymentData.getAmountCents();
            // The saved amount is shown only for the selected row and only when it is positive.
            // Selected index 2 with 1500 cents fills in 1500 cents formatted, while 0 cents or a
            // different selected row gives "$0.00".
            if (paymentData.getSelectedIndex() == index && amount > 0) {
                editText.setText(ViewAccessibility.formatCents(amount));
            }
            else {
                editText.setText("$0.00");
            }
        }
        else {
            result = new PaymentOptionItemView(getContext());
            result.applyTheme(styler);
            result.setOption(index, option.getDescription(), ViewAccessibility.formatCents(option.getValue()));
        }
        return result;
    }

    /**
     * A null or empty list hides the view-all button and leaves paymentData's bank id untouched.
     * Otherwise at most the first five accounts become radio buttons whose ids equal their list
     * position, so the checkedId reported later is an index into the list.
     */
    public final void addBankAccounts(List<BankAccount> bankAccounts) {
        if (bankAccounts == null || bankAccounts.isEmpty()) {
            viewAllSourcesButton.setVisibility(View.GONE);
            return;
        }
        BankAccount selectedBank = paymentData.findSelectedBank();
        int selectedIndex = 0;
        // The match check only sees these five accounts, so a selected bank at position six or
        // later is not found and the first account is checked. With several matches the last one
        // wins, and no match keeps index 0.
        for (int i = 0; i < bankAccounts.size() && i < 5; i++) {
            BankAccount account = bankAccounts.get(i);
            // Inflated without attaching so that the button can be added to sourceGroup instead of
            // to this layout.
            AppCompatRadioButton button = (AppCompatRadioButton) LayoutInflater.from(getContext()).inflate(R.layout.sypi_bank_account_item_view, this, false);
            button.setId(i);
            button.setText(account.getNickNameWithLast4AccountNumbers());
            button.setContentDescription(account.getNickNameWithLast4AccountNumbers());
            if (styler != null) {
                styler.getStyles().applyPrimaryCheck(button);
            }
            if (selectedBank != null && selectedBank.getBankId().equalsIgnoreCase(account.getBankId())) {
                selectedIndex = i;
            }
            sourceGroup.setOnCheckedChangeListener(sourceCheckedListener);
            sourceGroup.addView(button);
        }
        ((AppCompatRadioButton)sourceGroup.getChildAt(selectedIndex)).setChecked(true);
        BankAccount selected = (BankAccount) paymentData.getBankAccounts().get(selectedIndex);
        paymentData.setBankId(selected.getBankId());

        // View all appears only when accounts were cut off: seven accounts give five buttons plus
        // the view-all button, and five accounts give no view-all button.
        if (bankAccounts.size() > 5) {
            viewAllSourcesButton.setVisibility(View.VISIBLE);
        }
        else {
            viewAllSourcesButton.setVisibility(View.GONE);
        }
    }

    private void setCurrentPaymentDate(Calendar calendar) {
        paymentData.setPaymentDate(calendar.getTime());
    }

    /**
     * This listener and the three click listeners below do nothing until setPresenter has been
     * called.
     */
    public View.OnClickListener onChangeDateClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (presenter != null) {
                presenter.onChangeDate();
            }
        }
    };

    public View.OnClickListener onViewAllSourcesClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (presenter != null) {
                presenter.onViewAllBanks();
            }
        }
    };

    public View.OnClickListener onEditSourcesClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (presenter != null) {
                presenter.onEditBanks();
            }
        }
    };

    public View.OnClickListener onContinueClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (presenter != null) {
                presenter.submitPayment();
            }
        }
    };

    /**
     * Reports the row's index as set by setOption, which matches its position in the payment
     * option list.
     */
    public PaymentOptionGroupView.OptionSelectListener optionSelectListener = new PaymentOptionGroupView.OptionSelectListener() {
        @Override
        public void onOptionSelected(PaymentOptionItemView option) {
            if (presenter != null) {
                presenter.onPaymentOptionChanged(option.getIndex());
            }
        }
    };

    /**
     * checkedId is the button id from addBankAccounts, which is the account's list index 0 to 4.
     * The flag is cleared after every call, so only the first change after inflation is dropped.
     */
    public final RadioGroup.OnCheckedChangeListener sourceCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (presenter != null && !suppressSourceCallback) {
                presenter.onBankSelected(checkedId);
            }
            suppressSourceCallback = false;
        }
    };
}
