/*
 * Models one payment record read from JSON, with its amount, dates, status and the bank account it
 * draws on. Missing keys get "N/A" for most text fields and an empty string for reference id,
 * account number, status and message. The constructor also precomputes a display label through
 * BankAccount from the account number and the nickname, or from the bank name when the nickname is
 * "N/A". parsePaymentList builds these records from an array, and parsePaymentError picks the
 * message to show for a failed payment request.
 */
package com.obrito.plugin.model;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dratara.sdk.utility.JsonTool;
import com.obrito.plugin.PlugInCore;
import com.obrito.plugin.BankAccount;
import com.obrito.plugin.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Payment {
    /**
     * Placeholder for missing fields; the constructor also compares the nickname with it to choose
     * the label source.
     */
    public final static String NA_STR = "N/A";
    private String amount;
    private String bankAccNumber;
    private String bankAccountType;
    private String bankId;
    private String bankName;
    private String bankNickName;
    private String bankRoutingNumber;
    private String createdBy;
    private String dateCreated;
    private String dateScheduled;
    private boolean isModifiable;
    private String message;
    private String referenceId;
    private String status;
    private String nickWithLast4;

    public Payment () {
    }

    public Payment (JsonObject jObj) {
        this.amount = JsonTool.getString(jObj, "payment_amount", NA_STR);
        this.referenceId = JsonTool.getString(jObj, "reference_id", "");
        this.dateCreated = JsonTool.getString(jObj, "date_created", NA_STR);
        this.dateScheduled = JsonTool.getString(jObj, "date_scheduled", NA_STR);
        this.createdBy = JsonTool.getString(jObj, "created_by", NA_STR);
        this.status = JsonTool.getStringOrEmpty(jObj, "payment_status"); // undefined is acceptable
        this.message = JsonTool.getStringOrEmpty(jObj, "message"); // undefined is acceptable
        this.bankId = JsonTool.getString(jObj, "bank_id", NA_STR);
        this.bankName = JsonTool.getString(jObj, "bank_name", NA_STR);
        this.bankNickName = JsonTool.getString(jObj, "bank_nick_name", NA_STR);
        this.bankAccountType = JsonTool.getString(jObj, "bank_account_type", NA_STR);
        this.bankAccNumber = JsonTool.getString(jObj, "bank_account_number", "");
        this.bankRoutingNumber = JsonTool.getString(jObj, "bank_routing_number", NA_STR);
        this.isModifiable = JsonTool.getBoolean(jObj, "is_payment_modifiable", Boolean.FALSE);
        // Matches case-insensitively, so a missing nickname and one sent as "n/a" both fall back
        // to the bank name.
        if(NA_STR.equalsIgnoreCase(this.bankNickName)) {
            //Use the bank name for nickname.
            this.nickWithLast4 = BankAccount.makeNickNameWithLast4AcctNumbers(this.bankName, this.bankAccNumber);
        } else {
            //Use the nickname the server sent.
            this.nickWithLast4 = BankAccount.makeNickNameWithLast4AcctNumbers(this.bankNickName, this.bankAccNumber);
        }

    }

    public String getAmount() {
        return this.amount;
    }

    public String getBankAccNumber() {
        return this.bankAccNumber;
    }

    public String getBankAccountType() {
        return this.bankAccountType;
    }

    public String getBankId() {
        return this.bankId;
    }

    public String getBankName() {
        return this.bankName;
    }

    public String getBankNickName() {
        return this.bankNickName;
    }

    public String getBankRoutingNumber() {
        return this.bankRoutingNumber;
    }

    public String getCreatedBy() {
        return this.createdBy;
    }

    public String getDateCreated() {
        return this.dateCreated;
    }

    public String getDateScheduled() {
        return this.dateScheduled;
    }

    /**
     * Reads the amount string as hundredths, so "1234" gives 12.34. The N/A default, or any other
     * non-numeric text, makes the BigDecimal constructor throw NumberFormatException.
     */
    public BigDecimal getDecimalAmount() {
        return new BigDecimal(this.getAmount()).movePointLeft(2);
    }
    
    public String getMessage() {
        return this.message;
    }

    @SuppressWarnings("unused")
	public String getNickNameWithLast4AccountNumbers() {
        return this.nickWithLast4;
    }

    public String getReferenceId() {
        return this.referenceId;
    }
    
    public String getStatus() {
        return this.status;
    }

    public boolean isModifiable() {
        return this.isModifiable;
    }

    /**
     * True only for the status "scheduled" in any letter case; the empty status from a missing key
     * is not pending.
     */
    public boolean isPending() {
        return this.status.equalsIgnoreCase("scheduled");
    }

    public void setAmount(String str) {
        this.amount = str;
    }

    @SuppressWarnings("unused")
	public void setBankAccNumber(String str) {
        this.bankAccNumber = str;
    }

    @SuppressWarnings("unused")
	public void setBankAccountType(String str) {
        this.bankAccountType = str;
    }

    @SuppressWarnings("unused")
	public void setBankId(String str) {
        this.bankId = str;
    }

    @SuppressWarnings("unused")
	public void setBankName(String str) {
        this.bankName = str;
    }

    @SuppressWarnings("unused")
	public void setBankNickName(String str) {
        this.bankNickName = str;
    }

    @SuppressWarnings("unused")
	public void setBankRoutingNumber(String str) {
        this.bankRoutingNumber = str;
    }

    @SuppressWarnings("unused")
	public void setCreatedBy(String str) {
        this.createdBy = str;
    }

    @SuppressWarnings("unused")
	public void setDateCreated(String str) {
        this.dateCreated = str;
    }

    @SuppressWarnings("unused")
	public void setDateScheduled(String str) {
        this.dateScheduled = str;
    }
    
    
    public void setMessage(String str) {
        this.message = str;
    }

    public void setReferenceId(String str) {
        this.referenceId = str;
    }

    @SuppressWarnings("unused")
	public void setStatus(String str) {
        this.status = str;
    }

    /**
     * Null input gives an empty list. Non-object elements are skipped, so the list can be shorter
     * than the array.
     */
    public static List<Payment> parsePaymentList (JsonArray array) {

        ArrayList<Payment> list = new ArrayList<>();
        if(array==null) {
            return list;
        }
        int size = array.size();
        for (int i = 0; i < size; i++) {
            JsonElement jPayment = array.get(i);
            if (jPayment.isJsonObject()) {
                list.add(new Payment((JsonObject) jPayment));
            }
        }
        return list;
    }
    
    /**
     * Starts from the localized sypi_payments_none text. A non-empty user_message wins; otherwise
     * the errors key is read with that text as its default, so the result falls back to it when
     * errors is absent.
     */
    public static String parsePaymentError ( PlugInCore appContext, JsonObject jError ) {
        String message = appContext.getAppContext().getString( R.string.sypi_payments_none );
        String userMsg = JsonTool.getFirstFromStringOrArray(jError, "user_message", null);
        if ( TextUtils.isEmpty( userMsg ) == false ) {
            message = userMsg;
        }
        else {
            String errorMsg = JsonTool.getFirstFromStringOrArray( jError, "errors", message );
            message = errorMsg;
        }
        return message;
    }
    
}
