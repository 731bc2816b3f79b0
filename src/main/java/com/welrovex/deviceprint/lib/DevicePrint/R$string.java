/*
 * Holds numeric identifiers for three string resources as mutable static int fields.
 */
package com.welrovex.deviceprint.lib.DevicePrint;

public final class R$string {
    public static int ff_ep = 2131951865;
    public static int ff_sdk_b = 2131951866;
    public static int ff_sdk_ver = 2131951867;
}
