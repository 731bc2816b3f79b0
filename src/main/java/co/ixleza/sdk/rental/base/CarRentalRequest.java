/*
 * Holds one car rental query: a car code, start and end epoch-millisecond times, and pickup and
 * drop-off locations, exposed through getters, an empty() placeholder and a validity check.
 */
package co.ixleza.sdk.rental.base;

import java.util.Date;

public class CarRentalRequest {

    String carCode;
    Long startTimestamp;
    Long endTimestamp;
    RentalLocation startLocation;
    RentalLocation dropOffLocation;

    public CarRentalRequest( Long startTimestamp, Long endTimestamp, RentalLocation startLocation, RentalLocation dropOffLocation, String carCode) {
        this.carCode = carCode;
        this.startTimestamp = startTimestamp;
        this.endTimestamp = endTimestamp;
        this.startLocation = startLocation;
        this.dropOffLocation = dropOffLocation;
    }

    public static CarRentalRequest empty() {
        // Each timestamp reads the clock separately, so the end time equals the start time or
        // trails it by a few milliseconds.
        return new CarRentalRequest(new Date(System.currentTimeMillis()).getTime(), new Date(System.currentTimeMillis()).getTime(), new RentalLocation("",""), new RentalLocation("",""), "");
    }

    public String getCode() {
        return carCode;
    }

    public RentalLocation getDropOffLocation() {
        return dropOffLocation;
    }

    public Long getEndTimestamp() {
        return endTimestamp;
    }

    public RentalLocation getStartLocation() {
        return startLocation;
    }

    public Long getStartTimestamp() {
        return startTimestamp;
    }

    /**
     * Only the pickup location decides validity; a null pickup location throws
     * NullPointerException.
     */
    public Boolean isValid() {
        return startLocation.isValid();
    }
}
