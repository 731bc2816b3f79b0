/*
 * Holds the integer resource id of the curation cell layout.
 */
package com.valdelio.bvandroidsdk_curationsui;

public final class R$layout {
    public static int curationsui_cell_item = 0x7f0d0045;
}
