/*
 * Integer resource ids for the curation UI's drawables, one static field per drawable name, read
 * when a drawable is looked up at runtime.
 */
package com.valdelio.bvandroidsdk_curationsui;

public final class R$drawable {
    public static int curationsui_bv = 0x7f08017f;
    public static int curationsui_facebook = 0x7f080180;
    public static int curationsui_google_plus = 0x7f080181;
    public static int curationsui_instagram = 0x7f080182;
    public static int curationsui_pinterest = 0x7f080183;
    public static int curationsui_play = 0x7f080184;
    public static int curationsui_twitter = 0x7f080185;
    public static int curationsui_youtube = 0x7f080186;
}
