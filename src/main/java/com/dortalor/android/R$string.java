/*
 * String resource IDs for service names, descriptions and URLs; the URLs are read through
 * resources like any display text.
 */
package com.dortalor.android;

public final class R$string {
    public static int afterpay_service_name = 2131951678;
    public static int afterpay_service_name_description = 2131951679;
    public static int afterpay_url_checkout_express = 2131951680;
    public static int afterpay_url_widget = 2131951681;
    public static int afterpay_url_widget_bootstrap = 2131951682;
    public static int clearpay_service_name = 2131951738;
    public static int clearpay_service_name_description = 2131951739;
}
