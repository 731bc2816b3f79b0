package com.obrito.plugin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;

/**
 * Collects a list of strings.
 * <p>
 * Provides a boolean flag for signaling whether or not the strings should be used.
 */
public class StringCollector {
    public ArrayList<String> items = new ArrayList<>();
    /**
     * Not guarded by the synchronized methods. It only signals whether callers should use the
     * items.
     */
    public boolean enabled = false;

    /**
     * Return the items
     *
     * @return item list
     */
    public synchronized ArrayList<String> getItems() {
        // Returns the backing list itself, so the caller sees later additions and clears.
        return items;
    }

    /**
     * Return whether the list's usage is enabled.
     *
     * @return true if enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Clear the items.
     */
    public synchronized void clearItems() {
        items.clear();
    }

    /**
     * Add all items to the list.
     *
     * @param values values to add to the collection
     */
    public synchronized void addAllItems(JsonArray values) {
        if (values == null) {
            return;
        }
        for (JsonElement item : values) {
            // Unlike addItem, this does no duplicate check, so a string can appear twice. Each
            // element must be readable as a string.
            items.add(item.getAsString());
        }
    }

    /**
     * Add an item to the collection if it is not already there.
     *
     * @param value value to add to the collection
     */
    public synchronized void addItem(String value) {
        // Null is ignored, and duplicates are detected with equals through a linear scan.
        if (value != null && !items.contains(value)) {
            items.add(value);
        }
    }

    /**
     * Set whether items should be enabled.
     *
     * @param enabled true if enabled
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
