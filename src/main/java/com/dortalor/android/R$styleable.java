/*
 * Afterpay_afterpayStyle indexes the Afterpay attribute array, so its value 1 selects the second
 * ID, 2130968626.
 */
package com.dortalor.android;

public final class R$styleable {
    public static int[] Afterpay = {2130968625, 2130968626};
    public static int Afterpay_afterpayStyle = 1;
}
