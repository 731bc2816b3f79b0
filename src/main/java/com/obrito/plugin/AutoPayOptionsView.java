/*
 * Shows a saved AutoPay choice as read-only rows instead of a selectable list. It reuses the
 * parent's content binding but swaps in the modification submit-button content. Of the offered
 * options, it adds one checked row, for the one matching the current selection. Bank accounts are
 * located by an equality scan over the given list.
 */
package com.obrito.plugin;

import android.content.Context;
import android.util.AttributeSet;

import com.obrito.plugin.model.AutoPay;

import java.util.List;

/**
 * ModifyAutoPayView variant
 */
public class AutoPayOptionsView extends AutoPayEnrollView {

    public AutoPayOptionsView(Context context) {
        this(context, null);
    }

    public AutoPayOptionsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoPayOptionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override public void bindContent(ConfigManager2 content) {
        super.bindContent(content);
        content.getContent("autopay", "modification", "submitButton").applyToActionButton(continueButton);
    }

    /**
     * Stops at the first option whose id maps to the selection, so at most one row is added, and
     * none if nothing matches. Only OTHER_AMOUNT shows an amount; for example, 2550 cents passes
     * through formatCents as the row's amount text.
     */
    @Override public void addPaymentOptions(List options, AutoPay.Option selection,
                                               int otherAmountCents) {
        for (SelectableOption option : (List<SelectableOption>) options) {
            if (AutoPay.Option.from(option.getId()) == selection) {
                if (AutoPay.Option.OTHER_AMOUNT == selection) {
                    addRow(option.getDescription(), ViewAccessibility.formatCents(otherAmountCents));
                }
                else {
                    addRow(option.getDescription(), null);
                }
                break;
            }
        }
    }

    /**
     * Each row is themed with the parent's contentManager and checked before it is added, so it
     * always appears as the chosen option.
     */
    public final void addRow(String selection, String amount) {
        AutopayOptionView optionView = new AutopayOptionView(getContext());
        optionView.applyTheme(contentManager, true);
        optionView.setChecked(true);
        optionView.setLabels(selection, amount);
        optionView.setDetailsPadding();
        paymentOptionGroup.addView(optionView);
    }

    /**
     * Returns the first index whose element the given account equals, or -1 when there is no
     * match.
     */
    @Override public int indexOfBankAccount(List bankAccounts, BankAccount bankAccount) {
        if (bankAccount instanceof AutoPay.AutoPayBankAccount) {
            for (int i = 0; i < bankAccounts.size(); i++) {
                if (bankAccount.equals(bankAccounts.get(i))) {
                    return i;
                }
            }
        }
        else {
            return bankAccounts.indexOf(bankAccount);
        }
        return -1;
    }
}
