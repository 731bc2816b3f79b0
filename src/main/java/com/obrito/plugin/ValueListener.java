package com.obrito.plugin;

/**
 * Through PaperlessFooterListener, also receives the paperless footer callbacks.
 */
public interface ValueListener extends PaperlessCardFooter.PaperlessFooterListener {
    /**
     * Called when a billing cycle value has been chosen
     *
     * @param value billing cycle selected
     */
    void onValue(BillingCycle value);
}
