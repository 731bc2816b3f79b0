/*
 * Shows the account menu as a vertical list of rows and forwards row taps to an AccountScreen.
 * bind must run before setItems: it builds a MenuAdapter from the given config and this view's
 * itemClickRelay, installs it and starts it with an empty list. The adapter picks each element's
 * view type from its isVersion flag. Version rows become a plain TextView showing version text,
 * and every other row inflates a layout whose label, icon, caret and ids come from its MenuItem
 * constant. A tap travels from MenuItemViewHolder through the relay to listener, which is looked
 * up at click time.
 */
package com.obrito.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MoreMenuView extends RecyclerView {

    /**
     * Receives the selected MenuItem; while it is null, the relay drops taps.
     */
    public AccountScreen listener;
    public MenuAdapter adapter;
    /**
     * Reads listener on every click rather than capturing it, so setListener can run before or
     * after bind and still reach rows that are already bound.
     */
    public ItemClickRelay itemClickRelay = new ItemClickRelay() {
        @Override
        public void onItemClick(MenuItem item) {
            if (listener != null) {
                listener.onMenuItemSelected(item);
            }
        }
    };

    // ctors

    public MoreMenuView(Context context) {
        // Chains to the three-argument constructor so the layout manager is set however the view
        // is created.
        this(context, null);
    }

    public MoreMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoreMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutManager(new LinearLayoutManager(context));
    }

    // api

    public void setListener(AccountScreen c) {
        this.listener = c;
    }

    /**
     * Only works after bind, because adapter is null until then. Every element must be a
     * MenuItem, since the adapter casts each one.
     */
    public void setItems(List items) {
        this.adapter.setItems(items);
    }

    /**
     * config may be null for styling, but VersionViewHolder reads content from it, so a null
     * config only works for lists without ITEM_VERSION. Calling bind again replaces the adapter
     * and drops the current rows.
     */
    public void bind(ConfigManager2 config) {
        if (config != null) {
            config.getStyles().applyBackground(this);
        }
        adapter = new MenuAdapter(config, itemClickRelay);
        setAdapter(adapter);
        // Starts with no rows; the caller fills them later through setItems.
        adapter.setItems(new ArrayList());
    }

    // MenuItem

    public enum MenuItem {
        /**
         * Each constant carries its title, the ids given to the row's views after binding, its
         * icon drawable, whether the caret shows, and whether it is the version row.
         */
        ITEM_VIEW_PROFILE("View Profile", R.id.moreViewProfile,
                R.id.tvViewProfileLabel, R.id.ivViewProfileIcon, R.id.ivViewProfileCaret,
                R.drawable.ic_sypi_profile, true, false),
        ITEM_ACTIVATE_CARD("Activate Card", R.id.moreActivateCard,
                R.id.tvActivateCardLabel, R.id.ivActivateCardIcon, R.id.ivActivateCardCaret,
                R.drawable.ic_sypi_activate_card, true, false),
        ITEM_MANAGE_CARDHOLDERS("Manage Cardholders", R.id.moreManageCardHolder,
                R.id.tvManageCardHolderLabel, R.id.ivManageCardHolderIcon, R.id.ivManageCardHolderCaret,
                R.drawable.ic_sypi_ic_menu_manage_cardholder, true, false),
        ITEM_REPORT_LOST_STOLEN("Report Lost or Stolen Card", R.id.moreReportLostStolenCard,
                R.id.tvReportLostStolenLabel, R.id.ivReportLostStolenIcon, R.id.ivReportLostStolenCaret,
                R.drawable.ic_sypi_ic_menu_lost_stolen, true, false),
        ITEM_NOTIFICATIONS("Notification settings", R.id.moreNotifications,
                R.id.tvNotificationsLabel, R.id.ivNotificationsIcon, R.id.ivNotificationsCaret,
                R.drawable.ic_sypi_ic_menu_notification, true, false),
        ITEM_LOGIN_SETTINGS("Log In Settings", R.id.moreLoginSettings,
                R.id.tvLoginLabel, R.id.ivLoginIcon, R.id.ivLoginCaret,
                R.drawable.ic_sypi_ic_menu_lock, true, false),
        ITEM_STATEMENT_SETTINGS("Statement Settings", R.id.moreStatementSettings,
                R.id.tvStatementSettingsLabel, R.id.ivStatementSettingsIcon, R.id.ivStatementSettingsCaret,
                R.drawable.ic_sypi_menu_statement_settings, true, false),
        ITEM_BIOMETRICS("Biometrics", R.id.moreBiometrics,
                R.id.tvBiometricsLabel, R.id.ivBiometricsIcon, R.id.ivBiometricsCaret,
                R.drawable.ic_sypi_ic_menu_biometrics, true, false),
        ITEM_FREEZE_CARD("Freeze Account", R.id.freezeAccount,
                R.id.tvFreezeLabel, R.id.ivFreezeIcon, R.id.ivFreezeCaret,
                R.drawable.ic_sypi_snowflake, true, false),
        ITEM_WALLETS("Wallet Settings", R.id.wallets,
                R.id.tvWalletsLabel, R.id.ivWalletsIcon, R.id.ivWalletsCaret,
                R.drawable.ic_sypi_wallets, true, false),
        ITEM_TERMS("Terms & Conditions", R.id.moreTermsAndCond,
                R.id.tvTermsLabel, R.id.ivTermsIcon, R.id.ivTermsCaret,
                R.drawable.ic_sypi_ic_menu_tc, true, false),
        ITEM_PRIVACY("Privacy policy", R.id.morePrivacyPolicy,
                R.id.tvPrivacyLabel, R.id.ivPrivacyIcon, R.id.ivPrivacyCaret,
                R.drawable.ic_sypi_ic_menu_privacy_policy, true, false),
        ITEM_CONTACT("Contact us", R.id.moreContactUs,
                R.id.tvContactUsLabel, R.id.ivContactUsIcon, R.id.ivContactUsCaret,
                R.drawable.ic_sypi_ic_menu_mail, true, false),
        ITEM_ACCESSIBILITY("Accessibility", R.id.moreAccessibility,
                R.id.tvAccessibilityLabel, R.id.ivAccessibilityIcon, R.id.ivAccessibilityCaret,
                R.drawable.ic_sypi_ic_menu_accessibility, true, false),
        ITEM_TUTORIAL("Tutorials", R.id.moreTutorial,
                R.id.tvTutorialLabel, R.id.ivTutorialIcon, R.id.ivTutorialCaret,
                R.drawable.ic_sypi_ic_menu_tutorials, true, false),
        ITEM_LOGOUT("Log out", R.id.moreLogout,
                R.id.tvLogoutLabel, R.id.ivLoginIcon, R.id.ivLoginCaret,
                R.drawable.ic_sypi_ic_menu_logout, false, false),
        /**
         * These rows carry 0 for every view id and for the icon, so binding them passes 0 to
         * setImageResource and setId.
         */
        ITEM_TEST_PUSH_NOTIFICATION("Test Push Notification",
                0, 0, 0, 0,
                0, false, false),
        ITEM_COPY_DEVICE_ID("Copy Device Identifier",
                0, 0, 0, 0,
                0, false, false),
        // Version row
        ITEM_VERSION("",
                0, 0, 0, 0,
                0, false, true),
        ;

        /**
         * The only non-final field; since enum constants are shared, a changed title shows on
         * every list that binds this constant afterwards.
         */
        public String title;
        public final int rowId;
        public final int labelId;
        public final int iconId;
        public final int caretId;
        public final int iconRes;
        /**
         * false hides the caret with INVISIBLE, so it still takes up its space in the row.
         */
        public final boolean caretVisible;
        /**
         * true makes the adapter use view type 2 and build a VersionViewHolder instead of a normal
         * row.
         */
        public final boolean isVersion;

        MenuItem(String title, int rowId, int labelId, int iconId, int caretId, int iconRes, boolean caretVisible, boolean isVersion) {
            this.title = title;
            this.rowId = rowId;
            this.labelId = labelId;
            this.iconId = iconId;
            this.caretId = caretId;
            this.iconRes = iconRes;
            this.caretVisible = caretVisible;
            this.isVersion = isVersion;
        }

        /**
         * Builds a fresh array on each call, listing every constant in declaration order, so a
         * caller may change it without affecting others.
         */
        public static MenuItem[] allItems() {
            return new MenuItem[]{
                    ITEM_VIEW_PROFILE,
                    ITEM_ACTIVATE_CARD,
                    ITEM_MANAGE_CARDHOLDERS,
                    ITEM_REPORT_LOST_STOLEN,
                    ITEM_NOTIFICATIONS,
                    ITEM_LOGIN_SETTINGS,
                    ITEM_STATEMENT_SETTINGS,
                    ITEM_BIOMETRICS,
                    ITEM_FREEZE_CARD,
                    ITEM_WALLETS,
                    ITEM_TERMS,
                    ITEM_PRIVACY,
                    ITEM_CONTACT,
                    ITEM_ACCESSIBILITY,
                    ITEM_TUTORIAL,
                    ITEM_LOGOUT,
                    ITEM_TEST_PUSH_NOTIFICATION,
                    ITEM_COPY_DEVICE_ID,
                    ITEM_VERSION
            };
        }

    }

    // ItemClickRelay

    public interface ItemClickRelay {

        void onItemClick(MenuItem item);
    }

    // MenuAdapter

    public static class MenuAdapter extends RecyclerView.Adapter {

        /**
         * Starts as an immutable empty list so getItemCount works before setItems; elements are
         * cast to MenuItem when read.
         */
        public List items = Collections.emptyList();
        public final ConfigManager2 config;
        public final ItemClickRelay listener;

        public MenuAdapter(ConfigManager2 config, ItemClickRelay listener) {
            this.config = config;
            this.listener = listener;
        }

        /**
         * Keeps the passed list itself and redraws every row; a null list would fail in
         * getItemCount.
         */
        public void setItems(List items) {
            this.items = items;
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Type 2 marks the version row and 1 every other row; onCreateViewHolder treats any
            // type other than 1 as the version row.
            MenuItem item = (MenuItem) items.get(position);
            if (item.isVersion) {
                return 2;
            }
            return 1;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
            // Only normal rows are bound here; a version holder fills its text once when it is
            // created, so it has nothing to update on rebind.
            int type = getItemViewType(position);
            switch (type) {
                case 1:
                    ((MenuItemViewHolder) viewHolder).bind((MenuItem) items.get(position), listener);
                    break;
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            ViewHolder viewHolder;

            View view;
            switch (viewType) {
                case 1:
                    // attachToRoot is false because the RecyclerView adds the row view itself.
                    view = inflater.inflate(R.layout.sypi_layout_more_menu_item, parent, false);
                    viewHolder = new MenuItemViewHolder(view);
                    // Tint and text color are set once per holder at creation; binding later
                    // changes only text, icon and caret visibility, so recycled holders keep these
                    // styles.
                    if (config != null) {
                        config.getStyles().applyImageTint(((MenuItemViewHolder) viewHolder).iconView, "onBackground");
                        config.getStyles().applyImageTint(((MenuItemViewHolder) viewHolder).caretView, "onBackground");
                        config.getStyles().applyTextColorKey(((MenuItemViewHolder) viewHolder).labelView, "onBackground");
                    }
                    break;
                default:
                    // The version row is built in code as a bare TextView rather than inflated
                    // from a layout.
                    view = new TextView(parent.getContext());
                    view.setId(R.id.moreMenuVerionText);
                    viewHolder = new VersionViewHolder(view, config);
                    if (config != null) {
                        config.getStyles().applyTextColorKey((TextView) viewHolder.itemView, "onBackground");
                    }
                    break;
            }

            return viewHolder;
        }
    }

    // ViewHolder

    public static class VersionViewHolder extends ViewHolder {

        /**
         * Sets up the version TextView with wrap-content size, 24dp top and bottom margins, the
         * shared horizontal margin on both sides, and the footnote text appearance. It then sets
         * the version text from the "more/menu/versionName" content item. LayoutParams here is
         * RecyclerView's, which extends MarginLayoutParams, so the margins apply.
         */
        public VersionViewHolder(View itemView, ConfigManager2 config) {
            super(itemView);
            TextView tv = (TextView) itemView;
            ViewGroup.MarginLayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            int margin = (int) WebViewHelper.dpToPx(24.0F);
            int horizontal = tv.getResources().getDimensionPixelSize(R.dimen.sypi_margin_horizontal);
            params.setMargins(horizontal, margin, horizontal, margin);
            tv.setLayoutParams(params);

            TextViewCompat.setTextAppearance(tv, R.style.sypi_footnote);

            // config must be non-null here, because content is read from it without a check.
            ContentItem versionName = config.getContent("more", "menu", "versionName");
            VersionTextUtils.setVersionText(tv, versionName.getText());
        }
    }

    public static class MenuItemViewHolder extends ViewHolder {

        public View rootView;
        public TextView labelView;
        public ImageView iconView;
        public ImageView caretView;

        /**
         * Finds the label, icon and caret once by their layout ids; bind later changes those ids,
         * so the held references are what stays valid.
         */
        public MenuItemViewHolder(View view) {
            super(view);
            rootView = view;
            labelView = view.findViewById(R.id.label);
            iconView = view.findViewById(R.id.icon);
            caretView = view.findViewById(R.id.caret);
        }

        /**
         * The click listener is replaced on every bind, so a recycled holder always reports the
         * item it currently shows.
         */
        public void bind(final MenuItem menuItem, ItemClickRelay listener) {
            labelView.setText(menuItem.title);
            iconView.setImageResource(menuItem.iconRes);
            caretView.setVisibility(menuItem.caretVisible ? VISIBLE : INVISIBLE);
    
            rootView.setOnClickListener(v -> dispatchClick(listener, menuItem, v));

            // The ids are set in a runnable queued on the row's view, so they change after the
            // current binding returns. They replace the layout ids with per-item ids, such as
            // R.id.moreLogout on the row.
            rootView.post(() -> {
                itemView.setId(menuItem.rowId);
                labelView.setId(menuItem.labelId);
                caretView.setId(menuItem.caretId);
            });
        }

        /**
         * Forwards only the item; listener is the relay the adapter received and must be non-null.
         */
        public static void dispatchClick(ItemClickRelay listener, MenuItem menuItem, View view) {
            listener.onItemClick(menuItem);
        }
    }
}
