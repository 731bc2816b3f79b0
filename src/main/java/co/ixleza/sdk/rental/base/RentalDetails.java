/*
 * Carries details for a rental step: an ancillary-items flag, a URL, a title, a step number and a
 * traveler count, read only through getters.
 */
package co.ixleza.sdk.rental.base;

import java.net.URL;

public class RentalDetails {

    Boolean ancillaryItems;
    URL url;
    String title;
    Integer stepNumber;
    Integer travelersCount;


    /**
     * Arguments arrive as flag, URL, title, step, travelers, which differs from the field
     * declaration order.
     */
    public RentalDetails(Boolean ancillaryItems, URL url, String title, Integer stepNumber, Integer travelersCount) {
        this.ancillaryItems = ancillaryItems;
        this.url = url;
        this.stepNumber = stepNumber;
        this.travelersCount = travelersCount;
        this.title = title;
    }

    public static RentalDetails empty() {
        // The placeholder leaves url null, so callers of getUrl() must handle null.
        return new RentalDetails(false, null, "", 0, 0);
    }

    public Boolean getAncillaryItems() {
        return ancillaryItems;
    }

    public Integer getStepNumber() {
        return stepNumber;
    }

    public String getTitle() {
        return title;
    }

    public Integer getTravelersCount() {
        return travelersCount;
    }

    public URL getUrl() {
        return url;
    }
}
