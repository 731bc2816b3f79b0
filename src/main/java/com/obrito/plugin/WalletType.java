/*
 * Names the two wallet kinds the plugin distinguishes, in declaration order.
 */
package com.obrito.plugin;

public enum WalletType {
    GOOGLE_PAY,
    SAMSUNG_PAY
}
