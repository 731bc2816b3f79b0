/*
 * Holds one card account's display data: identity, balances, due date, cardholder name,
 * transaction history and per-feature flags. An Account can be built from a raw account JSON
 * object, from a parsed Gen5Account, or copied from another Account. parseSnapshotData turns a
 * snapshot reply into a list of accounts through the Gen5Account path. Most fields are fixed once
 * built; available credit, credit limit and the activation-allowed flag can be changed later
 * through setters.
 */
package com.obrito.plugin.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dratara.sdk.utility.JsonTool;
import com.obrito.plugin.ViewAccessibility;

import java.util.ArrayList;
import java.util.List;

public class Account {
    /**
     * Compared ignoring case by isPlccCard.
     */
    public static final String PLCC_CARD_TYPE = "plcc";
    /**
     * Both spellings sit in one comma-separated string. isDualCard tests the lowercased account
     * type with String.contains, so "dualcard" and "dual_card" both match; an empty type does not.
     */
    public static final String DUAL_CARD_TYPE = "dualcard,dual_card";
    private final String accountLast4;
    private final String currentBalance;
    private String availableCredit;
    private final String minPaymentDue;
    private final String paymentDueDate;
    private final String cardArtLabel;
    private final String accountId;
    private final String accountType;
    private final boolean pastDue;
    private final String firstName;
    private final String lastName;
    private final String partnerId;
    private String cardProductType;
    /**
     * The JSON constructor computes this once from the card product type and the prohibited list;
     * the Gen5 constructor always sets it to false.
     */
    private final boolean isCardProhibitedFromAddingAuthUsers;
    private final String paymentInstrumentRefId;
    private final boolean customerFrozen;
    private final boolean isEBillEnrolled;
    private final boolean isAutoPayEnrolled;
    private final boolean isCardActivationRequired;
    private final boolean isMultiPresentationInstruments;

    private final boolean cliEligible;
    private String totalCreditLimit;
    private final List<Transaction> transactionHistory = new ArrayList<>();
    private final List<String> prohibitedProductTypes = new ArrayList<>();
    /**
     * The four feature flags start true. Only a matching name in the JSON constructor's
     * blocked_features array turns one off.
     */
    private boolean isCardHubEnabled = true;
    private boolean isDigitalCardEnabled = true;
    private boolean isLostStolenEnabled = true;
    private boolean isAddAuthEnabled = true;
    private boolean isCardActivationAllowed;
    /**
     * Copies every field. The two lists are new lists holding the same Transaction and String
     * objects, so adding to the copy's history leaves the original's unchanged.
     */
    public Account(Account original) {
        this.accountLast4 = original.accountLast4;
        this.currentBalance = original.currentBalance;
        this.availableCredit = original.availableCredit;
        this.minPaymentDue = original.minPaymentDue;
        this.paymentDueDate = original.paymentDueDate;
        this.cardArtLabel = original.cardArtLabel;
        this.accountId = original.accountId;
        this.accountType = original.accountType;
        this.pastDue = original.pastDue;
        this.firstName = original.firstName;
        this.lastName = original.lastName;
        this.partnerId = original.partnerId;

        this.transactionHistory.addAll(original.transactionHistory);
        this.cliEligible = original.cliEligible;
        this.totalCreditLimit = original.totalCreditLimit;
        this.paymentInstrumentRefId = original.paymentInstrumentRefId;
        this.customerFrozen = original.customerFrozen;
        this.cardProductType = original.cardProductType;
        this.isEBillEnrolled = original.isEBillEnrolled;
        this.isAutoPayEnrolled = original.isAutoPayEnrolled;
        this.isCardActivationRequired = original.isCardActivationRequired;
        this.isMultiPresentationInstruments = original.isMultiPresentationInstruments;
        this.isCardActivationAllowed = original.isCardActivationAllowed;
        this.isCardProhibitedFromAddingAuthUsers = original.isCardProhibitedFromAddingAuthUsers;
        this.prohibitedProductTypes.addAll(original.prohibitedProductTypes);
        this.isAddAuthEnabled = original.isAddAuthEnabled;
        this.isCardHubEnabled = original.isCardHubEnabled;
        this.isDigitalCardEnabled = original.isDigitalCardEnabled;
        this.isLostStolenEnabled = original.isLostStolenEnabled;
    }

    /**
     * Matches case-insensitively against each prohibited type. For example, product type "Gold"
     * with the list ["gold"] returns true. A null or empty type, or an empty list, returns false.
     */
    private boolean checkIfCardProhibited(String cardProductType) {
        if (!TextUtils.isEmpty(cardProductType) && !prohibitedProductTypes.isEmpty()) {
            for (String prohibitedPt: prohibitedProductTypes) {
                if (prohibitedPt.equalsIgnoreCase(cardProductType)) {
                    return true;
                }
            }
        }
        return false;
    }

    public enum BLOCKED_FEATURE {ADD_AUTH, REPORT_LS, CARD_HUB, DIGITAL_CARD}

    /**
     * Fields are filled either by Gson from the JSON keys date, label and value, or directly by
     * parseGen5Transaction.
     */
    public static class Transaction {
        private String date;
        private String label;
        private String value;

        public String getDate() {
            return date;
        }

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAccountLast4() {
        return accountLast4;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getAvailableCredit() {
        return availableCredit;
    }

    public String getCardArtLabel() {
        return cardArtLabel;
    }

    public String getCardProductType() {
        return cardProductType;
    }

    public String getCurrentBalance() {
        return currentBalance;
    }

    /**
     * Boxed from a primitive field, so the result is never null.
     */
    public Boolean getCustomerFrozen() {
        return customerFrozen;
    }

    /**
     * Returns the same value as getAccountLast4.
     */
    public String getEnding() {
        return accountLast4;
    }

    public String getFirstName() {
        return firstName;
    }

    /**
     * Reads "frozen" (default false) and the payment_instruments array from the raw account data,
     * and lets PaymentInstrument choose the instrument. The JSON constructor calls getReferenceId
     * and getFrozen on the result, so it must not be null.
     */
    public PaymentInstrument getFirstPhysicalCardReferenceId(JsonObject accountData) {
        Boolean customerFrozen = JsonTool.getBoolean(accountData, "frozen", false);
        JsonArray paymentInstruments = accountData.getAsJsonArray("payment_instruments");

        return PaymentInstrument.findPaymentInstrument(paymentInstruments, customerFrozen);
    }

    public String getLastName() {
        return lastName;
    }

    public String getMinPaymentDue() {
        return minPaymentDue;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPaymentDueDate() {
        return paymentDueDate;
    }

    public String getPaymentInstrumentRefId() {
        return paymentInstrumentRefId;
    }

    public String getTotalCreditLimit() {
        return totalCreditLimit;
    }

    /**
     * Returns the live list rather than a copy, so callers can change this account's history.
     */
    public List<Transaction> getTransactionHistory() {
        return transactionHistory;
    }

    public boolean isAddAuthEnabled() {
        return isAddAuthEnabled;
    }

    public boolean isAutoPayEnrolled() {
        return isAutoPayEnrolled;
    }

    public boolean isCardActivationAllowed() {
        return isCardActivationAllowed;
    }

    public boolean isCardActivationRequired() {
        return isCardActivationRequired;
    }

    public boolean isCardHubEnabled() {
        return isCardHubEnabled;
    }

    public boolean isCardProhibitedFromAddingAuthUsers() {
        return isCardProhibitedFromAddingAuthUsers;
    }

    public boolean isCliEligible() {
        return cliEligible;
    }

    public boolean isDigitalCardEnabled() {
        return isDigitalCardEnabled;
    }

    /**
     * A null or empty account type returns false before the contains test; accounts built from
     * Gen5Account have a null type.
     */
    public boolean isDualCard() {
        return accountType != null && !accountType.isEmpty()
                && DUAL_CARD_TYPE.contains(accountType.toLowerCase());
    }

    public boolean isEBillEnrolled() {
        return isEBillEnrolled;
    }

    public boolean isLostStolenEnabled() {
        return isLostStolenEnabled;
    }

    public boolean isMultiPresentationInstruments() {
        return isMultiPresentationInstruments;
    }

    public boolean isPastDue() {
        return pastDue;
    }

    /**
     * equalsIgnoreCase with a null accountType, as in accounts built from Gen5Account, returns
     * false.
     */
    public boolean isPlccCard() {
        return PLCC_CARD_TYPE.equalsIgnoreCase(accountType);
    }

    /**
     * Sets the limit and the available credit together, in that argument order.
     */
    public void setAvailableCredit(String totalCreditLimit, String availableCredit) {
        this.totalCreditLimit = totalCreditLimit;
        this.availableCredit = availableCredit;
    }

    public void setIsCardActivationAllowed(boolean isCardActivationAllowed) {
        this.isCardActivationAllowed = isCardActivationAllowed;
    }

    /**
     * String fields are read with JsonTool.getStringOrEmpty and booleans default to false.
     * blocked_features is applied last.
     */
    public Account(JsonObject accData, List<String> prohibitedPtList) {
        accountLast4 = JsonTool.getStringOrEmpty(accData, "account_last_4");
        cardArtLabel = JsonTool.getStringOrEmpty(accData, "card_art_label");
        accountId = JsonTool.getStringOrEmpty(accData, "accountID");
        accountType = JsonTool.getStringOrEmpty(accData, "account_type");
        pastDue = JsonTool.getBoolean(accData, "past_due", false);
        partnerId = JsonTool.getStringOrEmpty(accData, "partner_id");
        cardProductType = JsonTool.getStringOrEmpty(accData, "card_product_type");
        // A null list leaves no prohibited types, so no card is flagged.
        if (prohibitedPtList != null) {
            prohibitedProductTypes.addAll(prohibitedPtList);
        }
        // Must run after the prohibited list is filled, because checkIfCardProhibited reads it.
        isCardProhibitedFromAddingAuthUsers = checkIfCardProhibited(cardProductType);

        PaymentInstrument paymentInstrument = getFirstPhysicalCardReferenceId(accData);
        paymentInstrumentRefId = paymentInstrument.getReferenceId();
        customerFrozen = paymentInstrument.getFrozen();

        firstName = JsonTool.getStringOrEmpty(accData, "first_name");
        lastName = JsonTool.getStringOrEmpty(accData, "last_name");

        // Amounts come from the nested account_amounts object, and all five values are kept as the
        // strings sent.
        JsonObject accountAmounts = JsonTool.getJsonObject(accData, "account_amounts");
        currentBalance = JsonTool.getStringOrEmpty(accountAmounts, "current_balance");
        availableCredit = JsonTool.getStringOrEmpty(accountAmounts, "available_credit");
        minPaymentDue = JsonTool.getStringOrEmpty(accountAmounts, "total_min_due");
        paymentDueDate = JsonTool.getStringOrEmpty(accountAmounts, "payment_due_date");
        totalCreditLimit = JsonTool.getStringOrEmpty(accountAmounts, "total_credit_limit");

        JsonObject transHist = JsonTool.getJsonObject(accData, "transaction_hist");
        JsonArray transactions = JsonTool.getJsonArray(transHist, "transactions");

        // History is read only when both transaction_hist and its transactions array are present.
        // Elements that are not JSON objects are skipped.
        if (transHist != null && transactions != null) {
            Gson gson = new Gson();
            for (JsonElement transaction : transactions) {
                if (transaction.isJsonObject()) {
                    Transaction tr = gson.fromJson(transaction.getAsJsonObject(),
                            Transaction.class);
                    transactionHistory.add(tr);
                }
            }
        }

        cliEligible = JsonTool.getBoolean(accData, "cli_eligible", false);
        // This path never reads e-bill or autopay enrollment and always starts with activation not
        // allowed. Only the Gen5 constructor or setIsCardActivationAllowed set these from data.
        isEBillEnrolled = false;
        isAutoPayEnrolled = false;
        isCardActivationRequired = JsonTool.getBoolean(accData, "card_activation_required", false);
        isMultiPresentationInstruments = JsonTool.getBoolean(accData, "multiple_presentation_instruments", false);
        isCardActivationAllowed = false;
        JsonArray blockedFeatures = JsonTool.getJsonArray(accData, "blocked_features");
        if (blockedFeatures != null) {
            for (JsonElement feature : blockedFeatures) {
                BLOCKED_FEATURE blockedFeature;
                try {
                    // valueOf is case-sensitive, so "CARD_HUB" matches but "card_hub" throws and
                    // is skipped.
                    blockedFeature = Account.BLOCKED_FEATURE.valueOf(feature.getAsString());
                } catch (IllegalArgumentException unknownFeature) {
                    // a feature this version has no flag for changes nothing
                    continue;
                }
                // Each recognized name turns one flag off; a feature listed twice has the same
                // effect as listing it once.
                switch (blockedFeature) {
                    case ADD_AUTH: {
                        isAddAuthEnabled = false;
                        break;
                    }
                    case CARD_HUB: {
                        isCardHubEnabled = false;
                        break;
                    }
                    case DIGITAL_CARD: {
                        isDigitalCardEnabled = false;
                        break;
                    }
                    case REPORT_LS: {
                        isLostStolenEnabled = false;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Type, names and partner id stay null; past due and frozen are false and the payment
     * instrument reference is empty. cardProductType is never assigned here, so it stays null, and
     * the feature flags keep their true defaults.
     */
    public Account(Gen5Account account) {
        accountLast4 = account.getAccountEnding();

        Gen5Account.Amounts inst = account.getAccountAmounts();
        currentBalance = inst.getCurrentBalance();
        availableCredit = inst.getAvailableCredit();
        minPaymentDue = inst.getTotalMinDue();
        paymentDueDate = inst.getPaymentDueDate();
        cardArtLabel = account.getCardArtLabel();
        accountId = account.getAccountID();
        accountType = null;
        pastDue = false;
        firstName = null;
        lastName = null;
        partnerId = null;
        cliEligible = account.isCliEligible();
        // Reads the same amounts object again to get the limit.
        totalCreditLimit = account.getAccountAmounts().getTotalCreditLimit();
        isEBillEnrolled = account.isEBillEnrolled();
        isAutoPayEnrolled = account.isAutoPayEnrolled();
        isCardActivationRequired = account.isCardActivationRequired();
        isMultiPresentationInstruments = account.isMultiPresentationInstruments();
        isCardActivationAllowed = account.isCardActivationAllowed();

        parseGen5Transaction(account.getTransactions());
        isCardProhibitedFromAddingAuthUsers = false;
        paymentInstrumentRefId = "";
        customerFrozen = false;
    }

    /**
     * Copies each Gen5 transaction field by field into a new Transaction and appends them in list
     * order.
     */
    private void parseGen5Transaction(List<Gen5Account.Transaction> transList) {
        for (Gen5Account.Transaction g5Trans : transList) {
            Transaction trans = new Transaction();
            trans.date = g5Trans.getDate();
            trans.value = g5Trans.getValue();
            trans.label = g5Trans.getLabel();

            transactionHistory.add(trans);
        }
    }

    public static List<Account> parseSnapshotData(JsonObject reply) {
        List<Account> accounts = new ArrayList<>();
        // Any Throwable from Gen5 parsing or conversion is swallowed. The list then holds whatever
        // accounts were added before it, and is empty if parsing failed outright.
        try {

            List<Gen5Account> gen5Accounts = Gen5Account.parseMultiAccounts(reply);
            for (Gen5Account acc : gen5Accounts) {
                accounts.add(new Account(acc));
            }

        } catch (Throwable ignored) {
        }
        return accounts;
    }

    @Override
    public String toString() {
        // Builds one "Label : value" line per field plus a trailing blank line. The three amounts
        // go through ViewAccessibility.normalizeCurrency, and the booleans print as true or false.
        return String.format("Account Number : %s\n", getAccountId())
                + String.format("Current Balance : %s\n", ViewAccessibility.normalizeCurrency(getCurrentBalance()))
                + String.format("Available Credit : %s\n", ViewAccessibility.normalizeCurrency(getAvailableCredit()))
                + String.format("Credit Limit : %s\n", ViewAccessibility.normalizeCurrency(getTotalCreditLimit()))
                + String.format("Payment Due date : %s\n", getPaymentDueDate())
                + String.format("Card Art Label : %s\n", getCardArtLabel())
                + String.format("EBill Enrollment : %b\n", isEBillEnrolled())
                + String.format("AutoPay Enrollment : %b\n", isAutoPayEnrolled())
                + String.format("Card Activation : %b\n", isCardActivationRequired())
                + String.format("Card Activation Allowed: %b\n", isCardActivationAllowed())
                + String.format("Multi Presentation Instruments: %b\n", isMultiPresentationInstruments())
                + "\n";
    }
}
