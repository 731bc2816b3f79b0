/*
 * Layout resource IDs for inflating the two web checkout screens.
 */
package com.dortalor.android;

public final class R$layout {
    public static int activity_express_web_checkout = 2131558428;
    public static int activity_web_checkout = 2131558431;
}
