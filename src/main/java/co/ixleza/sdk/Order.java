/*
 * Groups one order's ID, invoice, payment method, products, customer, coupons and goal, all passed
 * to the constructor and returned as they are. empty() gives blank defaults that
 * JsonSerializer.newInstance uses before overwriting fields from JSON. getProductsJSON builds a
 * separate per-product JSON form, with quantity and price written as strings.
 */
package co.ixleza.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Order {

    String orderId;
    Invoice invoice;
    String paymentMethod;
    List<Product> products;
    Customer customer;
    List<String> coupons;
    String goal;

    public Order(String orderId, Invoice invoice, String paymentMethod, List<Product> products, Customer customer, List<String> coupons, String goal) {
        this.orderId = orderId;
        this.invoice = invoice;
        this.paymentMethod = paymentMethod;
        this.products = products;
        this.customer = customer;
        this.coupons = coupons;
        this.goal = goal;
    }

    public static Order empty() {
        // The empty lists here are never added to: fromJSON either sets a new list or, for an
        // empty JSON array, leaves them in place.
        return new Order("", Invoice.empty(), "", Collections.emptyList(), Customer.empty(), Collections.emptyList(), "");
    }

    public String getOrderId() {
        return orderId;
    }

    public Invoice getInvoice() {
        return invoice;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public List<Product> getProducts() {
        return products;
    }

    public List<JSONObject> getProductsJSON() {
        List<JSONObject> products = new ArrayList<>();
        for(int i = 0; i < this.products.size(); ) {
            try {
                Product product = this.products.get(i);
                JSONObject productJson = new JSONObject();

                productJson.put("product_id", product.product_id);
                // quantity and price must be non-null, since toString is called on each.
                productJson.put("quantity", product.quantity.toString());
                productJson.put("price", product.price.toString());
                productJson.put("sku", product.sku);

                products.add(productJson);
                i++;

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return products;
    }

    public Customer getCustomer() {
        return customer;
    }

    public List<String> getCoupons() {
        return coupons;
    }

    public String getGoal() {
        return goal;
    }
}
