/*
 * Holds an order's amount, tax, shipping and total discount as boxed Doubles, plus a Currency;
 * nothing here checks them, so any of them may be null.
 */
package co.ixleza.sdk;

public class Invoice {

    Double amount;
    Double tax;
    Double shipping;
    Double totalDiscount;
    Currency currency;

    public Invoice(Double amount, Double tax, Double shipping, Double totalDiscount, Currency currency) {
        this.amount = amount;
        this.tax = tax;
        this.shipping = shipping;
        this.totalDiscount = totalDiscount;
        this.currency = currency;
    }

    /**
     * All figures start at zero in USD, and JsonSerializer.fromJSON overwrites whichever ones the
     * JSON supplies.
     */
    public static Invoice empty() {
        return new Invoice(0d, 0d, 0d, 0d, Currency.USD);
    }

    public Double getAmount() {
        return amount;
    }

    public Currency getCurrency() {
        return currency;
    }

    public Double getShipping() {
        return shipping;
    }

    public Double getTax() {
        return tax;
    }

    public Double getTotalDiscount() {
        return totalDiscount;
    }
}
