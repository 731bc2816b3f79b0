/*
 * Models one card account as returned in JSON, with nested balance amounts and a transaction
 * history. Gson fills the private fields by name, so the snake_case field names must match the
 * JSON keys. parseAccount reads a single account and rejects it when its amounts or available
 * credit are missing. parseMultiAccounts reads an "accounts" array and resolves each card's image
 * URL through PlugInCore's localize, using the card art label. Parse failures in the single-object
 * paths are logged through SypiLog and become null.
 */
package com.obrito.plugin.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dratara.sdk.utility.JsonTool;
import com.obrito.plugin.PlugInCore;
import com.obrito.plugin.utility.SypiLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Gen5Account {
    /**
     * Balance figures kept as strings as Gson reads them; fields without a matching key stay null.
     */
    public static class Amounts {
        String available_credit;
        String current_balance;
        String payment_due_date;
        String statement_balance;
        String total_credit_limit;
        String total_minimum_due;

        /**
         * Returns null for null input or when Gson throws; the failure is logged, not rethrown.
         */
        public static Amounts parseAmounts(JsonObject jAmounts) {

            if(jAmounts == null) return null;

            Amounts amounts = null;
            try {
                amounts = new Gson().fromJson(jAmounts, Amounts.class);
            } catch(Throwable t) {
                SypiLog.logStackTrace(t);
            }

            return amounts;
        }

        public String getAvailableCredit() {
            return available_credit;
        }

        public String getCurrentBalance() {
            return current_balance;
        }

        public String getPaymentDueDate() {
            return payment_due_date;
        }

        public String getStatementBalance() {
            return statement_balance;
        }

        public String getTotalCreditLimit() {
            return total_credit_limit;
        }

        public String getTotalMinDue() {
            return total_minimum_due;
        }
    }

    public static class Transaction {
        String date;
        String label;
        String value;

        public String getDate() { return date; }

        public String getLabel() { return label; }

        public String getValue() { return value; }
    }

    public static class TransactionHistory {
        String header;
        List<Transaction> transactions;

        public String getHeader() { return header; }

        public List<Transaction> getTransactions() { return transactions; }
    }

    private String account_ending;
    private boolean autopay_enrollment;
    private String card_thumbnail;
    @Deprecated
    private String card_art_label;
    private Amounts account_amounts;
    private TransactionHistory transaction_history;
    private String snapshot_token;
    private String last4;
    private String imageUrl;
    private boolean ebill_enrollment;
    private boolean multiple_presentation_instruments;
    private boolean cli_eligible;

    private boolean card_activation_required;
    private boolean card_activation_allowed;

    /**
     * An account is kept only if it has an amounts block with non-empty available credit.
     * Otherwise, or on any Throwable during parsing, the result is null.
     */
    public static Gen5Account parseAccount(JsonObject jAccount) {

        if(jAccount == null) return null;

        Gen5Account account = null;
        try {
            account = new Gson().fromJson(jAccount, Gen5Account.class);

            if(account.getAccountAmounts() == null || TextUtils.isEmpty(account.getAccountAmounts().getAvailableCredit()))
            {
                account = null;
            }
        } catch(Throwable t) {
            SypiLog.logStackTrace(t);
        }

        return account;
    }

    /**
     * Null input or a missing accounts array gives a new empty ArrayList. Otherwise the result
     * comes from Arrays.asList, a fixed-size list backed by the parsed array, so callers can't add
     * or remove entries.
     */
    public static List<Gen5Account> parseMultiAccounts(JsonObject jAccounts) {

        if(jAccounts == null) return new ArrayList<>();

        JsonArray jArray = JsonTool.getJsonArray(jAccounts, "accounts");
        if(jArray == null) {
            return new ArrayList<>();
        }

        Gen5Account[] accounts = new Gson().fromJson(jArray, Gen5Account[].class);

        if(accounts != null && accounts.length>0) {
            for(Gen5Account sdc : accounts) {
                // imageUrl has no JSON source of its own on this path; it is the localized form of
                // the art label, which falls back to card_thumbnail.
                sdc.imageUrl = PlugInCore.getInstance().localize(sdc.getCardArtLabel());
            }
        }
        //return collection list
        return Arrays.asList(accounts);

    }

    public Gen5Account() { }

    /**
     * accountId is stored in last4, the field getAccountID returns.
     */
    public Gen5Account(String imageUrl, String accountId) {
        this.imageUrl = imageUrl;
        this.last4 = accountId;
    }

    public synchronized Amounts getAccountAmounts() {
        return account_amounts;
    }

    /**
     * Never returns null: a missing or empty ending becomes an empty string.
     */
    public String getAccountEnding() { return TextUtils.isEmpty(account_ending)?"":account_ending; }

    public String getAccountID() { return last4; }

    /**
     * Prefers the deprecated card_art_label and uses card_thumbnail when that is null or empty.
     */
    public String getCardArtLabel() {
        if(TextUtils.isEmpty(card_art_label)) {
            return card_thumbnail;
        }
        return card_art_label;
    }
    public String getImageUrl() { return imageUrl; }

    public String getSnapshotToken() {
        return snapshot_token;
    }

    public TransactionHistory getTransactionHist() { return transaction_history; }

    /**
     * Returns a new empty list when there is no history. Otherwise it returns the history's own
     * list, which Gson leaves null if the transactions key was absent.
     */
    public List<Transaction> getTransactions() {
        if(transaction_history == null) return new ArrayList<>();
        return transaction_history.getTransactions();
    }

    public boolean isAutoPayEnrolled() {
        return autopay_enrollment;
    }

    public boolean isCardActivationAllowed() {
        return card_activation_allowed;
    }

    public boolean isCardActivationRequired() {
        return card_activation_required;
    }

    public boolean isCliEligible() {
        return cli_eligible;
    }

    public boolean isEBillEnrolled() { return ebill_enrollment; }

    public boolean isMultiPresentationInstruments() {
        return multiple_presentation_instruments;
    }

    public synchronized void setAccountAmounts(Amounts amounts) {
        this.account_amounts = amounts;
    }

    public synchronized void setAccountEnding(String accountEnding) { this.account_ending = accountEnding; }

    public void setAccountID(String accountID) { this.last4 = accountID; }

    /**
     * imageUrl is assigned only by the two-argument constructor and by parseMultiAccounts.
     */
    public void setImageUrl(String imageUrl) {
        // Intentionally does nothing.
    }
}
