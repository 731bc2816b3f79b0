/*
 * Displays the AutoPay enrollment screen and forwards each user action to an AutoPayPresenter. The
 * screen is a scrolling form with payment-amount options, a first-payment date, up to five bank
 * accounts shown as radio buttons, and a terms checkbox with a linked phrase. Callers should call
 * setPresenter and bindContent before populate. bindContent stores the ConfigManager2 that
 * addPaymentOptions uses without a null check, and it hides the background. populateBankAccounts
 * calls the presenter without checking it. populate shows the background again once the data is in
 * place. The listeners skip the call when no presenter is set.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;

import com.obrito.plugin.model.AutoPay;

import java.util.Date;
import java.util.List;

/**
 * View for AutoPay Enrollment
 */

public class AutoPayEnrollView extends NestedScrollView {
    public TextView screenMessage;
    public LinearLayout paymentOptionGroup;
    public TextView selectAmountHeader;
    public TextView selectDateHeader;
    public TextView selectSourceHeader;
    public RadioGroup paymentSourceGroup;
    public TextView noBanksMessage;
    public AppCompatButton viewAllSourcesButton;
    public AppCompatButton editSourcesButton;
    public AppCompatButton continueButton;
    public AppCompatCheckBox readAndAgreeCheckBox;
    public TextView termsAndConditionsText;
    /**
     * Set only by createOtherAmountOption, so it stays null unless the account offers an
     * OTHER_AMOUNT option.
     */
    public AutopayOptionView otherAmountOption;
    public CardView paymentOptionCard;
    public CardView paymentDateCard;
    public CardView paymentSourceCard;

    public View makePaymentBackground;

    public TextView firstPaymentDateLabel;
    public TextView firstPaymentDate;
    public TextView futurePaymentsLabel;
    public TextView futurePayments;
    public View paymentSourceDivider;

    public LinearLayout editSourceLayout;

    public AutoPayPresenter presenter;
    public ConfigManager2 contentManager;

    public AutoPayEnrollView(@NonNull Context context) {
        this(context, null);
    }

    public AutoPayEnrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The view fills its parent, and fill-viewport stretches the inflated content to at least the
     * visible height. Inflation and listener wiring happen during construction, so every view
     * field is set before any other method runs.
     */
    public AutoPayEnrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setFillViewport(true);
        inflateView(context);
    }

    public View inflateView(Context context) {
        // With attachToRoot true, the layout becomes a child of this view and the returned root is
        // this view itself, so every child is looked up from it.
        View root = LayoutInflater.from(context).inflate(R.layout.sypi_autopay_enroll_view, this, true);

        makePaymentBackground = root.findViewById(R.id.makePaymentBackground);
        paymentOptionCard = root.findViewById(R.id.paymentOptionCard);
        paymentDateCard = root.findViewById(R.id.paymentDateCard);
        paymentSourceCard = root.findViewById(R.id.paymentSourceCard);

        screenMessage = root.findViewById(R.id.screenMessage);
        paymentOptionGroup = root.findViewById(R.id.paymentOptionGroup);
        selectAmountHeader = root.findViewById(R.id.selectAmountHeader);
        selectDateHeader = root.findViewById(R.id.selectDateHeader);
        selectSourceHeader = root.findViewById(R.id.selectSourceHeader);
        firstPaymentDateLabel = root.findViewById(R.id.firstPaymentDateText);
        firstPaymentDate = root.findViewById(R.id.firstPaymentDate);

        futurePaymentsLabel = root.findViewById(R.id.futurePaymentsText);
        futurePayments = root.findViewById(R.id.futurePayments);

        paymentSourceGroup = root.findViewById(R.id.select_payment_source_group);
        editSourceLayout = root.findViewById(R.id.editSourceLayout);
        noBanksMessage = root.findViewById(R.id.noBanksMessage);
        paymentSourceDivider = root.findViewById(R.id.paymentSourceDivider);
        viewAllSourcesButton = root.findViewById(R.id.viewAllSourcesButton);
        editSourcesButton = root.findViewById(R.id.editSourcesButton);
        continueButton = root.findViewById(R.id.continueButton);
        readAndAgreeCheckBox = root.findViewById(R.id.cbReadAndAgree);
        termsAndConditionsText = root.findViewById(R.id.tvTermsAndConditions);

        // The payment source group gets no listener here. populateBankAccounts attaches it after
        // building the account buttons.
        viewAllSourcesButton.setOnClickListener(viewAllSourcesListener);
        editSourcesButton.setOnClickListener(editSourcesListener);
        continueButton.setOnClickListener(continueListener);
        readAndAgreeCheckBox.setOnCheckedChangeListener(agreeCheckedListener);

        return root;
    }

    public void setPresenter(final AutoPayPresenter p) {
        presenter = p;
    }

    public View.OnClickListener viewAllSourcesListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (presenter != null) {
                presenter.onViewBanksClicked();
            }
        }
    };

    public View.OnClickListener editSourcesListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (presenter != null) {
                presenter.onEditBanksClicked();
            }
        }
    };

    public View.OnClickListener continueListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (presenter != null) {
                presenter.onContinueClicked();
            }
        }
    };

    /**
     * The second argument is the checked button's id. populateBankAccounts sets each id to the
     * button's position, so the id also serves as an index into the shown account list. This path
     * passes true, where the default selection passes false.
     */
    public RadioGroup.OnCheckedChangeListener paymentSourceChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int position) {
            if (presenter != null) {
                presenter.selectBank(position, true);
            }
        }
    };

    /**
     * Checking and unchecking both end in onAmountChanged; only the tracking call differs. With no
     * presenter, nothing happens.
     */
    public CompoundButton.OnCheckedChangeListener agreeCheckedListener =(compoundButton, checked) -> {
        if (checked && presenter != null) {
            presenter.trackTermsEnabled();
            presenter.onAmountChanged();
        } else if (presenter != null) {
            presenter.trackTermsDisabled();
            presenter.onAmountChanged();
        }
    };

    /**
     * updateDrawState is overridden without calling the superclass. The linked phrase therefore
     * keeps the surrounding text colour and gets no underline.
     */
    public final ClickableSpan termsLinkSpan = new ClickableSpan() {

        @Override
        public void onClick(@NonNull View view) {
            if (presenter != null) {
                presenter.onTermsClicked();
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setUnderlineText(false);
        }
    };

    public final AutopayOptionView.AmountChangeListener paymentOptionListener =
            new AutopayOptionView.AmountChangeListener() {

        // guards against re-entry while the other options are unchecked
        public boolean updating = false;

        // Runs for any option's toggle, checked or not. The toggled option is reported to the
        // presenter and every other option is unchecked, so the separate option views behave as
        // one radio group. Every child of paymentOptionGroup must be an AutopayOptionView, or the
        // cast fails.
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
            if (updating) {
                return;
            }
            updating = true;

            for (int index = 0; index < paymentOptionGroup.getChildCount(); ++index) {
                AutopayOptionView otherChild = (AutopayOptionView)paymentOptionGroup.getChildAt(index);
                // The toggled option is matched by identity on its inner radio button. Its
                // SelectableOption is the tag that createPaymentOption set.
                if (otherChild.selectRadio == button) {
                    selectOption((SelectableOption) otherChild.getTag());
                } else {
                    otherChild.setChecked(false);
                }
            }

            updating = false;
        }

        @Override
        public void onAmountChanged(Editable text) {
            if (presenter != null) {
                presenter.onAmountChanged();
            }
        }

        // A missing tag or a missing presenter is ignored.
        public void selectOption(SelectableOption option) {
            if (presenter != null && option != null) {
                presenter.onPaymentOptionSelected(option);
            }
        }
    };

    /**
     * A null content returns before anything is styled and leaves contentManager unset, which
     * addPaymentOptions and the option views depend on. The background is made invisible at the
     * end and only shown again by populate.
     */
    public void bindContent(ConfigManager2 content) {
        if (content == null) {
            return;
        }
        contentManager = content;
        FormStyle styles = content.getStyles();

        styles.applyBackground(makePaymentBackground);
        styles.applySurfaceBackground(paymentOptionCard);
        styles.applySurfaceBackground(paymentDateCard);
        styles.applySurfaceBackground(paymentSourceCard);
        styles.applyPrimaryCheck(readAndAgreeCheckBox);
        styles.applyInsetDrawables(readAndAgreeCheckBox);

        styles.applyOnSurfaceText(firstPaymentDate);
        styles.applyOnBackgroundText(termsAndConditionsText);

        content.getContent("autopay", "enrollment", "enrollMessage")
                .applyLinkStyle(screenMessage);
        content.getContent("autopay", "enrollment", "selectAmountHeader")
                .applyLinkStyle(selectAmountHeader);
        content.getContent("autopay", "enrollment", "selectDateHeader")
                .applyLinkStyle(selectDateHeader);
        content.getContent("autopay", "enrollment", "selectSourceHeader")
                .applyLinkStyle(selectSourceHeader);
        content.getContent("autopay", "enrollment", "viewAllSourcesButton")
                .applyDisabledStyle(viewAllSourcesButton);
        content.getContent("autopay", "enrollment", "editSourcesButton")
                .applyDisabledStyle(editSourcesButton);
        content.getContent("autopay", "enrollment", "submitButton")
                .applyOutlineStyle(continueButton);
        content.getContent("autopay", "enrollment", "noBanksMessage")
                .applyLinkStyle(noBanksMessage);

        content.getContent("autopay", "futurePayments")
                .applyLinkStyle(futurePayments);
        content.getContent("autopay", "enrollment", "firstPaymentDateText")
                .applyLinkStyle(firstPaymentDateLabel);
        content.getContent("autopay", "enrollment", "futurePaymentsText")
                .applyLinkStyle(futurePaymentsLabel);

        // Relies on the layout defining a divider drawable for editSourceLayout. Both separators
        // get the same quaternary colour.
        editSourceLayout.getDividerDrawable()
                .setTint(styles.getQuaternaryColor());
        paymentSourceDivider
                .setBackgroundColor(styles.getQuaternaryColor());

        firstPaymentDate.setAlpha(0.6f);
        futurePayments.setAlpha(0.6f);
        bindLegalText(content);
        makePaymentBackground.setVisibility(INVISIBLE);
    }

    public void bindLegalText(ConfigManager2 content) {
        ContentItem legalBinding = content.getContent(
                "autopay", "enrollment", "legalText");
        ContentItem linkString = content.getContent(
                "autopay", "enrollment", "termsLinkText");
        String legaleseText = legalBinding.getValue();

        // An empty or null legal text leaves the terms view as inflated, with no link.
        if (TextUtils.isEmpty(legaleseText)) {
            return;
        }
        final String termsLinkText = linkString.getValue();
        // The link range is computed on the text before replacement. The placeholder's start index
        // stays valid because nothing before its first occurrence changes, and the end is that
        // start plus the link text's length. For "Read terms_and_conditions_link_text now" with
        // link text "Terms", the start is 5 and the end is 10. The shown text "Read Terms now" has
        // "Terms" from 5 to 10. Every occurrence is replaced, but only the first is linked.
        final int linkStart = legaleseText.indexOf("terms_and_conditions_link_text");
        final int linkEnd = linkStart + termsLinkText.length();
        final String spannedLegalese = legaleseText.replace("terms_and_conditions_link_text", termsLinkText);
        termsAndConditionsText.setText(spannedLegalese);
        content.linkifyRange(termsAndConditionsText, linkStart, linkEnd, termsLinkSpan);
        termsAndConditionsText.setContentDescription(spannedLegalese);
    }

    public boolean isAgreed() {
        return readAndAgreeCheckBox.isChecked();
    }

    /**
     * Shows at most five accounts. With a null or empty list, only the no-banks message appears
     * and the presenter hears of no selection. A current selection past the fifth place is moved
     * to the front of the caller's list, which this method changes in place, so that it stays
     * visible. For example, a selection at index 7 ends up at index 0 and is checked. A selection
     * at index 2 is checked where it is, and one not in the list (index -1) leaves the first
     * account checked.
     */
    public void populateBankAccounts(List<BankAccount> sources, BankAccount selected) {
        if (sources != null && !sources.isEmpty()) {
            // we have payment methods to display
            noBanksMessage.setVisibility(GONE);

            int display = 0;// the first one is checked by default
            int index = indexOfBankAccount(sources, selected);
            if (index >= 0) {
                // there is a current selection
                if (index >= 5) {
                    // it is out of range, put it first
                    sources.add(0, sources.remove(index));
                } else {
                    display = index;
                }
            }

            for (int position = 0; position < sources.size(); ++position) {
                if (position >= 5) {
                    break;
                }

                BankAccount bank = sources.get(position);
                // The button is inflated against this view only to get layout params. It is added
                // to the radio group below, not to this view.
                AppCompatRadioButton radioButton = (AppCompatRadioButton)
                        LayoutInflater.from(getContext())
                                .inflate(R.layout.sypi_bank_account_item_view, this, false);
                // The id equals the position so that the group's change listener can pass it on as
                // an index. Because these ids are plain positions rather than resource ids, saving
                // state from the parent is turned off for these buttons.
                radioButton.setId(position);
                radioButton.setText(bank.getNickNameWithLast4AccountNumbers());
                radioButton.setSaveFromParentEnabled(false);
                if (contentManager != null) {
                    contentManager.getStyles().applyPrimaryCheck(radioButton);
                }
                if (display == position) {
                    radioButton.setChecked(true);
                }
                paymentSourceGroup.addView(radioButton);
            }
            // The group listener is attached only after the default button is checked, so that
            // check is not reported as a change. The presenter is told of it directly, with false.
            // The presenter must already be set here.
            paymentSourceGroup.setOnCheckedChangeListener(paymentSourceChangeListener);
            presenter.selectBank(display, false);
        } else {
            noBanksMessage.setVisibility(VISIBLE);
        }

    }

    /**
     * Parses the other-amount field's text with ViewAccessibility.parseDigits. Valid only after
     * addPaymentOptions has created the OTHER_AMOUNT option, since otherAmountOption is null until
     * then.
     */
    public int getOtherAmount() {
        return ViewAccessibility.parseDigits(otherAmountOption.getOtherAmount());
    }

    /**
     * Returns the tag of the first option whose radio is checked, or null when no option is
     * checked.
     */
    public SelectableOption getSelectedPaymentOption() {
        for (int index = 0; index < paymentOptionGroup.getChildCount(); ++index) {
            AutopayOptionView optionBox = (AutopayOptionView) paymentOptionGroup.getChildAt(index);
            if (optionBox.selectRadio.isChecked()) {
                return (SelectableOption) optionBox.getTag();
            }
        }
        return null;
    }

    public void setContinueButtonEnabled(boolean enabled) {
        continueButton.setEnabled(enabled);
    }

    /**
     * Options and accounts are built first, then the date and button states. The background is
     * made visible last, so the screen appears only once it is complete. Setting the checkbox
     * fires agreeCheckedListener only when its value actually changes.
     */
    public void populate(BillingAccount account, AutoPay autoPay, Date paymentDate, boolean agreed) {
        addPaymentOptions(account.getPaymentOptions(), autoPay.getPaymentOption(), autoPay.getPaymentAmount());
        populateBankAccounts(account.getBankAccounts(), autoPay.getBankAccount());

        if (paymentDate != null) {
            setFirstPaymentDate(paymentDate);
        } else {
            hideFirstPaymentDate();
        }

        // The threshold of five matches the cap in populateBankAccounts. With six accounts, one is
        // not shown and the view-all button appears.
        setViewAllSourcesVisible(account.getBankAccounts().size() > 5);
        readAndAgreeCheckBox.setChecked(agreed);
        makePaymentBackground.setVisibility(VISIBLE);
    }

    public void setFirstPaymentDate(Date paymentDate) {
        String displayDate = BillingAccount.formatDisplayDate(paymentDate);
        firstPaymentDate.setText(displayDate);
        firstPaymentDate.setContentDescription(displayDate);
    }

    public void hideFirstPaymentDate() {
        firstPaymentDateLabel.setVisibility(GONE);
        firstPaymentDate.setVisibility(GONE);
    }

    /**
     * A null choice defaults to the minimum payment. Each option's id is mapped to an
     * AutoPay.Option, and only the three known kinds get a view, each with a fixed radio id. An
     * option starts checked when its mapped value equals the choice. So with a null choice and
     * options for the minimum and the statement balance, the minimum starts checked.
     */
    public void addPaymentOptions(List<SelectableOption> options, AutoPay.Option chosenOption, int otherAmount) {
        if (chosenOption == null) {
            chosenOption = AutoPay.Option.MINIMUM_PAYMENT_DUE;
        }

        for (SelectableOption option : options) {
            AutoPay.Option enumValue = AutoPay.Option.from(option.getId());
            boolean selected = (chosenOption == enumValue);

            switch (enumValue) {
                case MINIMUM_PAYMENT_DUE:
                    ContentItem minimumDue = contentManager.getContent(
                            "autopay", "enrollment", "minimumPaymentMessage");
                    paymentOptionGroup.addView(
                            createPaymentOption(option, minimumDue, selected, R.id.rbMinimum));
                    break;

                case STATEMENT_BALANCE:
                    ContentItem balance = contentManager.getContent(
                            "autopay", "enrollment", "statementBalanceMessage");
                    paymentOptionGroup.addView(
                            createPaymentOption(option, balance, selected, R.id.rbBalance));
                    break;

                case OTHER_AMOUNT:
                    paymentOptionGroup.addView(
                            createOtherAmountOption(option, selected, otherAmount));
                    break;
            }
        }
    }

    public AutopayOptionView createPaymentOption(
            SelectableOption option, ContentItem optionName, boolean selected, int id) {

        AutopayOptionView optionBox = new AutopayOptionView(getContext());
        optionBox.bind(contentManager, optionName);
        optionBox.setChecked(selected);
        optionBox.setTag(option);
        optionBox.setLabels(option.getDescription(), null);
        // The listener is attached after setChecked, so the initial check is not reported to the
        // presenter.
        optionBox.setOnCheckedChangeListener(paymentOptionListener);
        optionBox.selectRadio.setId(id);
        return optionBox;
    }

    public AutopayOptionView createOtherAmountOption(SelectableOption option, boolean selected, int otherAmount) {
        ContentItem optionLabel = contentManager.getContent(
                "autopay", "enrollment", "otherAmountMessage");
        // Kept in otherAmountOption so that getOtherAmount can read its field later. The saved
        // amount is put into the field through updateOtherAmount.
        otherAmountOption = createPaymentOption(option, optionLabel, selected, R.id.rbOther);
        otherAmountOption.updateOtherAmount(true, otherAmount);
        otherAmountOption.setDetailsPadding();

        return otherAmountOption;
    }

    public void setViewAllSourcesVisible(boolean visible) {
        if (visible) {
            viewAllSourcesButton.setVisibility(VISIBLE);
        } else {
            viewAllSourcesButton.setVisibility(GONE);
        }
    }

    /**
     * The lookup relies on BankAccount.equals, as List.indexOf does. A result of -1 means the
     * account is not in the list.
     */
    public int indexOfBankAccount(List<BankAccount> list, BankAccount account) {
        return list.indexOf(account);
    }
}
