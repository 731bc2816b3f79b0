/*
 * Holds one integer resource id for a string of the common SDK module.
 */
package com.valdelio.bvandroidsdk_common;

public final class R$string {
    public static int seen_product_onscreen_with_id_set = 0x7f1301c8;
}
