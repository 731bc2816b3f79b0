/*
 * Android color resource IDs, non-final, so callers read them at run time instead of inlining them
 * as constants.
 */
package com.dortalor.android;

public final class R$color {
    public static int afterpay_black = 2131099689;
    public static int afterpay_mint = 2131099692;
    public static int afterpay_white = 2131099695;
    public static int cash_app_brand = 2131099736;
}
