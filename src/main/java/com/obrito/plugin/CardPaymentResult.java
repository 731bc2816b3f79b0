/*
 * Carries the outcome of a card payment call. It reads the transaction id, names, last four digits
 * and network type out of a WalletApiResult through the inherited readString.
 */
package com.obrito.plugin;

public class CardPaymentResult extends JsonValueReader
{
    /**
     * Fields start as empty strings, so the no-argument and createVisa paths give blanks rather
     * than nulls.
     */
    public String transactionId = "";
    public String firstName = "";
    public String lastName = "";
    public String last4 = "";
    public String networkType = "";

    public WalletApiResult response;

    public CardPaymentResult() {

    }

    /**
     * Returns an otherwise blank result with no response, so isSuccessful is false for it.
     */
    public static CardPaymentResult createVisa() {
        CardPaymentResult result = new CardPaymentResult();
        result.setNetworkType("VISA");
        return result;
    }

    public void setNetworkType(String net) {
        this.networkType = net;
    }

    public String getLast4() {
        return last4;
    }

    public String getNetworkType() {
        return this.networkType;
    }

    public WalletApiResult getResponse() {
        return this.response;
    }

    public boolean isSuccessful()
    {
        // Success needs a response whose code is exactly "200". A response with a null code throws
        // here.
        return this.response != null && this.response.getCode().equals("200");
    }

    public String getFullName() {
        // For example, "X" and "Y" give "X Y", and two blank names give a single space.
        return firstName + " " + lastName;
    }

    /**
     * The response is kept, so isSuccessful and getResponse reflect this call.
     */
    public CardPaymentResult(WalletApiResult response) {
        this.response = response;
        this.transactionId = readString(response, "transaction_id");
        this.firstName = readString(response, "first_name");
        this.lastName = readString(response, "last_name");
        this.last4 = readString(response, "last_4_acct_no");
        this.networkType = readString(response, "network_type");
    }
}
