/*
 * Integer resource ids for three views in the curation cell layout.
 */
package com.valdelio.bvandroidsdk_curationsui;

public final class R$id {
    public static int curationCellBrandIcon = 0x7f0a0231;
    public static int curationCellContent = 0x7f0a0232;
    public static int curationImage = 0x7f0a0233;
}
