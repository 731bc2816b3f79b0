/*
 * View IDs used to look up the web views and their frame layout inside an inflated layout.
 */
package com.dortalor.android;

public final class R$id {
    public static int afterpay_loadingWebView = 2131361908;
    public static int afterpay_webView = 2131361909;
    public static int afterpay_webView_frame_layout = 2131361910;
}
