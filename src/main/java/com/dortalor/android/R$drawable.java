/*
 * Android drawable resource IDs for badge backgrounds, badge foregrounds and brand lockups, passed
 * to resource lookups to load those images.
 */
package com.dortalor.android;

public final class R$drawable {
    public static int afterpay_badge_bg = 2131230951;
    public static int afterpay_badge_fg = 2131230952;
    public static int afterpay_badge_fg_cropped = 2131230953;
    public static int afterpay_badge_narrow_bg = 2131230954;
    public static int afterpay_cash_app_lockup_monochrome = 2131230985;
    public static int afterpay_cash_app_lockup_polychrome_dark = 2131230986;
    public static int afterpay_cash_app_lockup_polychrome_light = 2131230987;
    public static int afterpay_lockup = 2131230988;
    /**
     * The clearpay entries follow the afterpay badge foreground, cropped foreground and lockup
     * names, giving a matching set for that brand.
     */
    public static int clearpay_badge_fg = 2131231038;
    public static int clearpay_badge_fg_cropped = 2131231039;
    public static int clearpay_lockup = 2131231060;
}
