/*
 * Drives the SDK's app-bar toolbar for the current screen controller: a title with an
 * accessibility announcement, a tinted navigation icon, and tinted Close and More action items.
 * Clicks report toolbar events to the controller, then go back or open the account screen. Icon
 * tint comes from the core's styles. Posted tasks assign fixed ids to the title, navigation button
 * and menu item views once those views exist. A null root gives a controller with null toolbar,
 * controller and listeners, and most other methods would then throw.
 */
package com.obrito.plugin;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.utility.SypiLog;

import java.util.ArrayList;

/**
 * Controls the SDK toolbar: its title, navigation icon and menu items.
 */
public class ToolbarController {
    public final Toolbar toolbar;
    public final ScreenController controller;
    /**
     * Set by setMoreDisabled. While it is true, More clicks do nothing but are still reported as
     * handled.
     */
    public boolean menuDisabled = false;
    /**
     * Guards the toolbar and menu reads in setMoreDisabled.
     */
    public final Object lock = new Object();

    public ToolbarController(final ViewGroup root, final ScreenController controller) {
        if (root == null) {
            this.toolbar = null;
            this.controller = null;
            // Final fields must be assigned on every constructor path, hence the explicit nulls.
            this.navClickListener = null;
            this.closeClickListener = null;
            this.moreClickListener = null;
            return;
        }

        this.controller = controller;
        this.toolbar = root.findViewById(R.id.mainToolbar);
        // Expects the toolbar's direct parent to be an AppBarLayout; otherwise the cast throws.
        final AppBarLayout parent = (AppBarLayout) toolbar.getParent();
        // Turning off touchscreen focus blocking on both views lets focus navigation move into the
        // bar.
        parent.setTouchscreenBlocksFocus(false);
        this.toolbar.setTouchscreenBlocksFocus(false);
        // Built once, so the same listener objects are reused every time icons or items are set.
        this.navClickListener = view -> onBackClicked(view);
        this.closeClickListener = item -> onCloseClicked(item);
        this.moreClickListener = item -> onMoreClicked(item);
    }

    public Toolbar getToolbar() {
        return this.toolbar;
    }

    public void reset() {
        this.toolbar.setTitle("");
        this.toolbar.setNavigationIcon(null);
        this.toolbar.setBackgroundColor(Color.WHITE);
        this.toolbar.setTitleTextColor(Color.WHITE);
        Menu menu = this.toolbar.getMenu();
        if (menu != null) {
            menu.clear();
        }
    }

    public void setTitle(final String title) {
        setTitleAndAnnounce(title, title);
    }

    public void setTitleAndAnnounce(final String title, final String a11y) {
        this.toolbar.setTitle(title);
        // The announced text may differ from the shown title. The title view gets its id after the
        // next layout pass.
        this.toolbar.announceForAccessibility(a11y);
        publishTitleTag();
    }

    public final View.OnClickListener navClickListener;
    public final MenuItem.OnMenuItemClickListener closeClickListener;
    public final MenuItem.OnMenuItemClickListener moreClickListener;

    public void setNavigationIconWithCallback(final Drawable icon, final CardBinder view, final int contentDescriptionRes) {
        setNavigationIcon(icon, contentDescriptionRes);
        // The binder is bound after the icon is set and the menu cleared, so any items it adds
        // survive.
        view.bindView(this);
    }

    public void setNavigationIcon(final Drawable icon) {
        setNavigationIcon(icon, 0);
    }

    public void setNavigationIcon(final Drawable icon, final int contentDescriptionRes) {
        // Clears the title and every menu item, so action items must be added after this call. A
        // description id of 0 clears the content description.
        this.toolbar.setTitle("");
        applyNavigationIcon(icon);
        this.toolbar.setNavigationOnClickListener(navClickListener);
        this.toolbar.setNavigationContentDescription(contentDescriptionRes);

        final Menu menu = this.toolbar.getMenu();
        if (menu != null) {
            menu.clear();
        }
    }

    public void setNavigationClickListener(View.OnClickListener listener) {
        this.toolbar.setNavigationOnClickListener(listener);
    }

    public void applyNavigationIcon(final Drawable icon) {
        // A null icon is passed through untinted and removes the navigation button.
        if (icon != null) {
            final int color = PlugInCore.getOrCreateInstance().getNetworkClient().getStyles().getTintColor();
            icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        this.toolbar.setNavigationIcon(icon);

        // publish the nav button id
        this.toolbar.post(() -> {
            final View button = ViewUtils.findImageButton(toolbar);
            if (button != null) {
                button.setId(R.id.tbNavButton);
            }
        });
    }

    public void setBackIcon() {
        //set back button
        applyNavigationIcon(toolbar.getResources().getDrawable(R.drawable.sypi_back));
    }

    public final void onBackClicked(View view) {
        // Back and Close each send their own event, then share the controller's back handling.
        this.controller.sendScreenEvent(EventListener.EventType2.TOOLBAR_BACK_BTN);
        this.controller.onBackPressed();
    }

    public void showCloseButton() {
        addMenuItem("Close", R.drawable.sypi_apply_icon_close, this.closeClickListener);
    }

    public void showCloseButton(MenuItem.OnMenuItemClickListener listener) {
        addMenuItem("Close", R.drawable.sypi_apply_icon_close, listener);
    }

    public final boolean onCloseClicked(MenuItem item) {
        this.controller.sendScreenEvent(EventListener.EventType2.TOOLBAR_CLOSE_BTN);
        this.controller.onBackPressed();
        return true;
    }

    public void showMoreButton() {
        addMenuItem("More", R.drawable.sypi_ic_more_vert_24px, this.moreClickListener);
    }

    public final boolean onMoreClicked(MenuItem item) {
        if(!this.menuDisabled) {
            this.controller.sendScreenEvent(EventListener.EventType2.TOOLBAR_MORE_MENU);
            this.controller.showModel(new AccountScreen(PlugInCore.getOrCreateInstance()));
            PlugInCore.getOrCreateInstance().getPluginConfig().newEventWithLabels("account","more","tap" ).send();
        }
        // Returns true even while disabled, marking the click as consumed.
        return true;
    }

    public void addMenuItem(final String label, final int resId, final MenuItem.OnMenuItemClickListener listener) {
        final Menu menu = this.toolbar.getMenu();
        if (menu == null) {
            return;
        }
        final MenuItem item = menu.add(label);
        // Always shown as an action icon, never in the overflow menu; the label becomes its title
        // and is used to find its view.
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(listener);
        item.setIcon(resId);
        final int color = PlugInCore.getOrCreateInstance().getNetworkClient().getStyles().getTintColor();
        item.getIcon().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        // Runs right away rather than posted, so it only finds a view that already exists for the
        // label.
        publishMenuItemTag(label);
    }

    public void setFirstItemHidden(final boolean hidden) {
        // Posted to the UI thread. Only the first menu item is affected, an empty menu is ignored
        // and any exception is logged.
        UiThreadUtil.post(() -> {
            try {
                Menu menu = this.toolbar.getMenu();
                if (menu == null) {
                    return;
                }
                if (menu.size() > 0) {
                    MenuItem item = menu.getItem(0);
                    if (item != null) {
                        item.setVisible(!hidden);
                    }
                }
            } catch (Exception e) {
                SypiLog.logStackTrace(e);
            }
        });
    }

    public final void publishTitleTag() {
        tagTitleView(this.toolbar);
    }


    public static void tagTitleView(Toolbar toolbar) {
        // give the title view its id
        toolbar.post(() -> {
            ArrayList<View> outViews = new ArrayList<>();
            // The search runs on a later loop pass using the title at that time, and the first
            // match gets tbTitle.
            toolbar.findViewsWithText(outViews, toolbar.getTitle(), View.FIND_VIEWS_WITH_TEXT);
            if (outViews.size() > 0) {
                View titleView = outViews.get(0);
                titleView.setId(R.id.tbTitle);
            }
        });
    }

    public final void publishMenuItemTag(final CharSequence menuLabel) {
        // find the menu item view by its content description
        ArrayList<View> outViews = new ArrayList<>();
        this.toolbar.findViewsWithText(outViews, menuLabel, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        if (outViews.size() > 0) {
            View menuItem = outViews.get(0);
            ViewAccessibility.apply(menuItem);
        }
    }

    public void tagMenuViews() {
        // give the menu item views their ids
        this.toolbar.post(() -> {
            // Ids are assigned by position: the first action view gets the More id and the second
            // the Close id, whatever items were added.
            final ViewGroup menuView = ViewUtils.findActionMenuView(this.toolbar);
            if (menuView != null) {
                View moreBtn = menuView.getChildAt(0);
                if (moreBtn != null) {
                    moreBtn.setId(R.id.menuItemMore);
                }
                View closeBtn = menuView.getChildAt(1);
                if (closeBtn != null) {
                    closeBtn.setId(R.id.menuItemClose);
                }
            }
        });
    }

    public void setMoreDisabled(boolean disable) {
        // When called off the main thread, it re-posts itself there, so the update happens later.
        if (!UiThreadUtil.isOnMainThread()) {
            SypiLog.e("", "Toolbar is not on main");
            UiThreadUtil.post(() -> setMoreDisabled(disable));
            return;
        }
        try {
            Menu menu;
            synchronized (lock) {
                if (this.toolbar == null) {
                    SypiLog.e("", "Toolbar is null");
                    return;
                }
                menu = this.toolbar.getMenu();
                if (menu == null) {
                    return;
                }
            }
            // The flag is set even when no item matches, so onMoreClicked still honours it.
            this.menuDisabled = disable;
            int size = menu.size();
            for (int i = 0; i < size; i++) {
                final MenuItem item = menu.getItem(i);
                // Matches the More item by its title.
                if (item.getTitle() == "More") {
                    item.setEnabled(!disable);
                }
            }
        } catch (Exception exception) {
            SypiLog.e("", "Error:  Try/Catch Toolbar is null :: " + exception.getMessage());
        }
    }

    public void setOnCloseClickListener(MenuItem.OnMenuItemClickListener listener) {
        // Adds a Close item with the given listener instead of changing an existing item's
        // listener, so each call adds another item.
        showCloseButton(listener);
    }
}
