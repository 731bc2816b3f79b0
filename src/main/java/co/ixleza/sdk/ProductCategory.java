/*
 * Holds a category's title, URL and item ID list, each taken from the constructor and returned
 * unchanged by its getter.
 */
package co.ixleza.sdk;

import java.net.URL;
import java.util.List;

public class ProductCategory {

    String title;
    URL url;
    List<String> itemIds;

    public ProductCategory(String title, URL url, List<String> itemIds) {
        this.title = title;
        this.url = url;
        this.itemIds = itemIds;
    }

    public String getTitle() {
        return title;
    }

    public URL getUrl() {
        return url;
    }

    public List<String> getItemIds() {
        return itemIds;
    }
}
