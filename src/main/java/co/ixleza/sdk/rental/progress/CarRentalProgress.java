/*
 * Aggregates a rental in progress (options, one-way flag, details, request and account) and judges
 * it valid by combining its own option check with the request and account checks.
 */
package co.ixleza.sdk.rental.progress;

import co.ixleza.sdk.rental.base.CarRentalRequest;
import co.ixleza.sdk.rental.base.RentalAccount;
import co.ixleza.sdk.rental.base.RentalDetails;

import java.util.List;

public class CarRentalProgress {

    private List<String> options;
    private Boolean isRentalOneWay;
    private RentalDetails details;
    private CarRentalRequest request;
    private RentalAccount account;

    public CarRentalProgress(List<String> options, Boolean isRentalOneWay, RentalDetails details, CarRentalRequest request, RentalAccount account) {
        this.options = options;
        this.isRentalOneWay = isRentalOneWay;
        this.details = details;
        this.request = request;
        this.account = account;
    }

    public RentalAccount getAccount() {
        return account;
    }

    public RentalDetails getDetails() {
        return details;
    }

    /**
     * Unboxes the stored Boolean, so a null flag throws NullPointerException.
     */
    public boolean getIsRentalOneWay() {
        return isRentalOneWay;
    }

    public List<String> getOptions() {
        return options;
    }

    public CarRentalRequest getRequest() {
        return request;
    }

    public Boolean isValid() {
        Boolean valid = true;
        // Checks every option without stopping early; for example, options "GPS" and "" yield
        // false, and a null list throws NullPointerException.
        for (String s : this.options) {
            if (s.isEmpty()) {
                valid = false;
            }
        }
        // Evaluates left to right and short-circuits, so the request is checked only after the
        // options pass, and the account only after the request passes.
        return (valid && request.isValid() && account.isValid());
    }
}
