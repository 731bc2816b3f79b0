package com.obrito.plugin;

import android.content.Context;
import android.view.View;

/**
 * A screen: creates its view when NavigationController shows it.
 */
public interface ViewFactory2 {
    View createView(Context context);

    /** Whether this screen stays on the back stack when another is pushed over it. */
    default boolean allowsBack() {
        return true;
    }

    // Optional flags a screen may override.

    default boolean allowsBackNavigation() {
        return true;
    }

    default boolean isFullScreen() {
        return false;
    }

    default boolean isBackEnabled() {
        return true;
    }

    default boolean isBackAllowed() {
        return true;
    }

    default boolean isBackHandled() {
        return false;
    }

    default boolean consumesBack() {
        return false;
    }

    default boolean canGoBack() {
        return true;
    }

    default boolean isCancelable() {
        return true;
    }

    default boolean isCancellable() {
        return true;
    }

    default boolean isDismissible() {
        return true;
    }

    default boolean isDismissable() {
        return true;
    }

    default boolean isCloseEnabled() {
        return true;
    }

    default boolean hasToolbar() {
        return true;
    }

    default boolean isToolbarEnabled() {
        return true;
    }

    default boolean isToolbarVisible() {
        return true;
    }

    default boolean showsToolbar() {
        return true;
    }

    default boolean shouldHideToolbar() {
        return false;
    }

    default boolean hasMenu() {
        return false;
    }

    default boolean hasSideMenu() {
        return false;
    }

    default boolean shouldShowMenu() {
        return false;
    }

    default boolean isCollapsible() {
        return false;
    }

    default boolean isCacheable() {
        return false;
    }

    default boolean isLoading() {
        return false;
    }

    default boolean hasPendingWork() {
        return false;
    }

    default boolean isAvailable() {
        return true;
    }

    default boolean isSupported() {
        return true;
    }

    default boolean isEnabled() {
        return true;
    }

    default boolean isAnalyticsEnabled() {
        return true;
    }

    default boolean isTabletLayout() {
        return false;
    }

    /** A screen found by tag when popping back to it. */
    default String getScreenName() {
        return getClass().getSimpleName();
    }

    default boolean allowsExitWithoutPrompt() {
        return true;
    }

    /** A screen that can be found by its tag (popToTag): by default its class's simple name. */
    interface ScreenListener {
        default String getTag() {
            return getClass().getSimpleName();
        }
    }
}
