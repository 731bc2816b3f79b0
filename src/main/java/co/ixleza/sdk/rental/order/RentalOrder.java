/*
 * Pairs an Order from the core SDK with the rental account type and affiliate number, exposed only
 * through getters.
 */
package co.ixleza.sdk.rental.order;

import co.ixleza.sdk.Order;
import co.ixleza.sdk.rental.base.AccountType;

public class RentalOrder {

    AccountType accountType;
    String affiliateNumber;
    Order order;

    public RentalOrder(AccountType accountType, Order order, String affiliateNumber) {
        this.accountType = accountType;
        this.order = order;
        this.affiliateNumber = affiliateNumber;
    }

    public static RentalOrder empty() {
        // The placeholder uses a BUSINESS account, an empty affiliate number and whatever
        // Order.empty() returns.
        return new RentalOrder(AccountType.BUSINESS, Order.empty(), "");
    }

    public AccountType getAccountType() {
        return accountType;
    }

    public String getAffiliateNumber() {
        return affiliateNumber;
    }

    public Order getOrder() {
        return order;
    }
}
