package com.obrito.plugin;

/**
 * The sections of the plug-in, each with its own back stack in NavigationController.
 */
public enum NavigationTarget {
    LOGIN(false, false),
    ACCOUNT(true, false),
    APPLY(false, false),
    CARD(false, true),
    CREDIT_SCORE(false, true),
    TUTORIAL(false, true),
    ACCOUNT_SELECT(false, true),
    QUICK_SCREEN(false, true),
    PWD_RESET(false, true),
    LOOKUP_ID(false, true);

    public static final int COUNT = 10;

    public final int index = ordinal();
    /** A tab section becomes the selected tab when entered. */
    public final boolean isTab;
    /** A section that may be left without a control, falling back to the selected tab or login. */
    public final boolean allowsEmpty;

    NavigationTarget(boolean isTab, boolean allowsEmpty) {
        this.isTab = isTab;
        this.allowsEmpty = allowsEmpty;
    }
}
