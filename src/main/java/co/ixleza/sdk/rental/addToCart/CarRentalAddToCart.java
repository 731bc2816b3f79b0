/*
 * Car rental add-to-cart data that holds the chosen option, the one-way flag, rental details, the
 * request and the account, all set by the constructor. isValid requires a non-empty option and
 * then defers to the request's and the account's own isValid. Details and the one-way flag play no
 * part in validity.
 */
package co.ixleza.sdk.rental.addToCart;

import co.ixleza.sdk.rental.base.CarRentalRequest;
import co.ixleza.sdk.rental.base.RentalAccount;
import co.ixleza.sdk.rental.base.RentalDetails;

public class CarRentalAddToCart {
    String selectedOption;
    Boolean isRentalOneWay;
    RentalDetails details;
    CarRentalRequest request;
    RentalAccount account;

    public CarRentalAddToCart(
            String selectedOption,
            Boolean isRentalOneWay,
            RentalDetails details,
            CarRentalRequest request,
            RentalAccount account
    ) {
        this.selectedOption = selectedOption;
        this.isRentalOneWay = isRentalOneWay;
        this.details = details;
        this.request = request;
        this.account = account;
    }

    public RentalAccount getAccount() { return account; }

    public RentalDetails getDetails() {
        return details;
    }

    public Boolean getIsRentalOneWay() {
        return isRentalOneWay;
    }

    public CarRentalRequest getRequest() {
        return request;
    }

    public String getSelectedOption() {
        return selectedOption;
    }

    public Boolean isValid() {
        // Checks run left to right and stop at the first false: an empty option returns false
        // without consulting request or account. Each field that is reached must be non-null, or
        // the call throws NullPointerException.
        return
            !this.selectedOption.isEmpty() &&
            this.request.isValid() &&
            this.account.isValid();
    }
}
