/*
 * Holds one bill's payment state: the amount in cents, the minimum due, the due date, payment
 * options, bank accounts, pending and reward items, and a PaymentDate schedule. The JSON
 * constructor fills the options, banks and due date, and the setters and parse methods adjust them
 * later. The four lists are final and are only refilled in place, so a list returned by a getter
 * stays current. isPayable combines the chosen bank id, the schedule and the amount to decide
 * whether a payment can go ahead.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obrito.plugin.utility.SypiLog;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class BillingAccount {
    public static String compactDateFormat = "yyyyMMdd";
    public static String displayDateFormat = "MMM d, yyyy";
    /**
     * slashDateFormat is the pattern used to parse incoming due dates, and displayDateFormat is
     * used for every formatted date shown here.
     */
    public static String slashDateFormat = "MM/dd/yyyy";

    public int amountCents;
    public int minimumPaymentDue;
    public Date dueDate;
    public String paymentDateText;
    public final List paymentOptions;
    public int selectedIndex;
    public final List bankAccounts;
    public String bankId;
    public final List pendingItems;
    public final List rewardItems;
    public final PaymentDate paymentSchedule;

    {
        selectedIndex = 0;
        amountCents = 0;
        paymentOptions = new ArrayList();
        bankAccounts = new ArrayList();
        pendingItems = new ArrayList();
        rewardItems = new ArrayList();
        paymentSchedule = new PaymentDate();
    }

    public BillingAccount() {
    }

    public int getAmountCents() {
        return amountCents;
    }

    public void setPaymentDate(Date paymentDate) {
        this.paymentSchedule.setDate(paymentDate);
    }

    public String getPaymentDateText() {
        return paymentDateText;
    }

    public Date getScheduledDate() {
        return this.paymentSchedule.getDate();
    }

    public BigDecimal getAmountDue() {
        // Shifts cents two places left, so 12345 becomes 123.45 with no rounding.
        return new BigDecimal(getAmountCents()).movePointLeft(2);
    }

    public Date getDueDate() {
        return dueDate;
    }

    public String getDueDateFormatted() {
        return formatDisplayDate(getDueDate());
    }

    public int getMinimumPaymentDue() {
        return minimumPaymentDue;
    }

    public List getPendingItems() {
        return pendingItems;
    }

    public CharSequence getScheduleLabel() {
        return this.paymentSchedule.getDisplayLabel();
    }

    public List getPaymentOptions() {
        return paymentOptions;
    }

    public String getScheduledDateFormatted() {
        return formatDisplayDate(paymentSchedule.getDate());
    }

    /**
     * Returns the first bank whose id equals bankId, ignoring case. It returns null when bankId is
     * null or empty, when the list is empty, or when nothing matches.
     */
    public BankAccount findSelectedBank() {
        BankAccount selectedBank = null;

        if(!TextUtils.isEmpty(this.bankId) && !this.bankAccounts.isEmpty()) {
            for(Object o : this.bankAccounts) {
                BankAccount bAcct = (BankAccount)o;
                if (bAcct.getBankId().equalsIgnoreCase(this.bankId)) {
                    selectedBank = bAcct;
                    break;
                }
            }
        }

        return selectedBank;
    }

    public String getBankId() {
        return bankId;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getSelectedIndexText() {
        return Integer.toString(selectedIndex);
    }

    public List getRewardItems() {
        return rewardItems;
    }

    /**
     * All three must hold: a non-empty bank id, a schedule that reports isNotToday, and an amount
     * strictly above zero cents.
     */
    public boolean isPayable() {
        return (!TextUtils.isEmpty(this.bankId)
                && this.paymentSchedule.isNotToday()
                && this.amountCents > 0);
    }

    /**
     * Moves the selected bank to index 0 and keeps the others in their relative order; with no
     * selection the list is unchanged.
     */
    public void promoteSelectedBank() {
        BankAccount selectedBank = findSelectedBank();
        if(selectedBank != null) {
            this.bankAccounts.remove(selectedBank);
            this.bankAccounts.add(0, selectedBank);
        }
    }

    public void resetSchedule() {
        this.paymentSchedule.adjustIfDue();
    }

    public void setAmountCents(int amount) {
        this.amountCents = amount;
    }

    public List getBankAccounts() {
        return this.bankAccounts;
    }

    public void setDueDate(Date newDate) {
        this.dueDate = newDate;
    }

    public void setPaymentDateText(String dateText) {
        this.paymentDateText = dateText;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public void setPendingItems(List items) {
        // Clears and copies into the existing final list instead of replacing it. A null argument
        // makes addAll throw.
        this.pendingItems.clear();
        this.pendingItems.addAll(items);
    }

    public void setDueDateFromString(String dueDateText) {
        // Null or empty text, or text that fails to parse as MM/dd/yyyy in the US locale, leaves
        // the previous dueDate unchanged; a parse failure is only logged.
        if(!TextUtils.isEmpty(dueDateText)) {
            DateFormat displayFormat = new SimpleDateFormat(slashDateFormat, Locale.US);
            try {
                this.dueDate = displayFormat.parse(dueDateText);
            } catch (ParseException e) {
                SypiLog.logStackTrace(e);
            }
        }
    }

    public void parseBankAccounts(JsonObject src) {
        // A null source leaves the list untouched, but any other source clears it first, even if
        // the key is missing.
        if(src == null) return;
        this.bankAccounts.clear();
        if(src.has("current_bank_accounts")) {
            JsonArray items = src.getAsJsonArray("current_bank_accounts");
            for(int i = 0; i < items.size(); ++i) {
                // Each entry is inserted at index 0, so the JSON order is reversed: [A,B,C]
                // becomes [C,B,A].
                this.bankAccounts.add(0, new BankAccount(items.get(i).getAsJsonObject()));
            }
        }
    }

    public void setRewardItems(List items) {
        // Keeps only elements that are Transaction instances and silently drops everything else.
        List rewardList = (List)items.stream()
                .filter(i -> (i instanceof Transaction))
                .map(i -> (Transaction)i)
                .collect(Collectors.toList());

        this.rewardItems.clear();
        this.rewardItems.addAll(rewardList);
    }

    public BillingAccount(JsonObject src) {
        if(src.has("payment_options")) {
            JsonArray paymentItems = src.getAsJsonArray("payment_options");
            for(int i = 0; i < paymentItems.size(); ++i) {
                SelectableOption paymentOption = new SelectableOption(paymentItems.get(i).getAsJsonObject());
                this.paymentOptions.add(paymentOption);

                // If several options have this id, the last one wins; without one,
                // minimumPaymentDue stays 0.
                if("minimum_payment_due".equalsIgnoreCase(paymentOption.getId())) {
                    this.minimumPaymentDue = paymentOption.getValue();
                }
            }
        }

        if(src.has("available_banks")) {
            JsonArray bankItems = src.getAsJsonArray("available_banks");
            for(int i = 0; i < bankItems.size(); ++i) {
                // Unlike parseBankAccounts, this keeps the JSON order.
                this.bankAccounts.add(new BankAccount(bankItems.get(i).getAsJsonObject()));
            }
        }

        // payment_due_date must be present: Gson returns null for a missing key, and getAsString
        // on it then throws.
        setDueDateFromString(src.get("payment_due_date").getAsString());
    }

    public static String formatDisplayDate(Date date) {
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat displayFormat = new SimpleDateFormat(displayDateFormat, Locale.US);
        return displayFormat.format(date);
    }
}
