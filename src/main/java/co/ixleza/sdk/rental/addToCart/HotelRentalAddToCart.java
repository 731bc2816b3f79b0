/*
 * Hotel rental add-to-cart data that holds the chosen option, room count, rental details, the
 * request and the account; the constructor takes roomsCount last. isValid requires a non-empty
 * option, then a valid request, then a valid account. roomsCount and details do not affect
 * validity.
 */
package co.ixleza.sdk.rental.addToCart;

import co.ixleza.sdk.rental.base.HotelRentalRequest;
import co.ixleza.sdk.rental.base.RentalAccount;
import co.ixleza.sdk.rental.base.RentalDetails;

public class HotelRentalAddToCart {
    String selectedOption;
    Integer roomsCount;
    RentalDetails details;
    HotelRentalRequest request;
    RentalAccount account;

    public RentalAccount getAccount() {
        return account;
    }

    public RentalDetails getDetails() {
        return details;
    }

    public HotelRentalRequest getRequest() {
        return request;
    }

    public Integer getRoomsCount() {
        return roomsCount;
    }

    public String getSelectedOption() {
        return selectedOption;
    }

    public Boolean isValid() {
        // Stops at the first false: an empty option returns false before request.isValid runs.
        // Each field that is reached must be non-null, or the call throws NullPointerException.
        return
                !this.selectedOption.isEmpty() &&
                        this.request.isValid() &&
                        this.account.isValid();
    }

    public HotelRentalAddToCart(
            String selectedOption,
            RentalDetails details,
            HotelRentalRequest request,
            RentalAccount account,
            Integer roomsCount
    ) {
        this.selectedOption = selectedOption;
        this.roomsCount = roomsCount;
        this.details = details;
        this.request = request;
        this.account = account;
    }


}
