/*
 * Holds one static int layout id, assigned when the class loads.
 */
package com.velsalix.adflowsdk.adflow;

public final class R$layout
{
    public static int item_popup_window;
    
    static {
        R$layout.item_popup_window = 2131558516;
    }
}
