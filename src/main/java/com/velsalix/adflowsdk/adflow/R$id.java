/*
 * Holds five static int view ids, assigned once by the static initializer when the class loads;
 * they are not final, so they can be reassigned.
 */
package com.velsalix.adflowsdk.adflow;

public final class R$id
{
    public static int cvHeader;
    public static int imgCancel;
    public static int tvDone;
    public static int tvTitle;
    public static int wvPopup;
    
    static {
        R$id.cvHeader = 2131362366;
        R$id.imgCancel = 2131362746;
        R$id.tvDone = 2131363798;
        R$id.tvTitle = 2131363994;
        R$id.wvPopup = 2131364114;
    }
}
