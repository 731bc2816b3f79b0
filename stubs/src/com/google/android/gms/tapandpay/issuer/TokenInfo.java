// Stand-in for Play services' TokenInfo: a card held by the Google Pay wallet.
package com.google.android.gms.tapandpay.issuer;

public final class TokenInfo {
    private final String issuerTokenId;
    private final int network;
    private final String fpanLastFour;
    private final String issuerName;
    private final String opaquePaymentCard;

    public TokenInfo(String issuerTokenId, int network, String fpanLastFour, String issuerName, String opaquePaymentCard) {
        this.issuerTokenId = issuerTokenId;
        this.network = network;
        this.fpanLastFour = fpanLastFour;
        this.issuerName = issuerName;
        this.opaquePaymentCard = opaquePaymentCard;
    }

    public String getIssuerTokenId() {
        return issuerTokenId;
    }

    public int getNetwork() {
        return network;
    }

    public String getFpanLastFour() {
        return fpanLastFour;
    }

    public String getIssuerName() {
        return issuerName;
    }

    public String getOpaquePaymentCard() {
        return opaquePaymentCard;
    }
}
