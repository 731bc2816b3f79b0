/*
 * Pairs a website ID with an Order, both taken from the constructor and returned unchanged by the
 * getters.
 */
package co.ixleza.sdk;

public class CustomOrder {

    Long websiteId;
    Order order;

    public CustomOrder(Long websiteId, Order order) {
        this.websiteId = websiteId;
        this.order = order;
    }

    public Long getWebsiteId() {
        return this.websiteId;
    }

    public Order getOrder() {
        return this.order;
    }
}
