/*
 * Holds one product's ID, SKU, price and quantity, each returned by a getter and shown by
 * toString. Order.getProductsJSON reads the fields directly, and empty() supplies the zeroed blank
 * that JsonSerializer fills from JSON.
 */
package co.ixleza.sdk;

public class Product {
    String product_id;
    String sku;
    Double price;
    Long quantity;

    public Product(String product_id, String sku, Double price, Long quantity) {
        this.product_id = product_id;
        this.sku = sku;
        this.price = price;
        this.quantity = quantity;
    }

    public static Product empty() {
        return new Product("", "", 0d, 0L);
    }

    public String getProductId() {
        return product_id;
    }

    public String getSkuId() {
        return sku;
    }

    public Double getPrice() {
        return price;
    }

    public Long getQuantity() {
        return quantity;
    }

    @Override
    public String toString() {
        return "{ skuId: " + getSkuId() + ", productId: " + getProductId() + ", price: " + getPrice() + ", quantity: " + getQuantity() + " }";
    }
}
