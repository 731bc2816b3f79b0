package com.obrito.plugin;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.dratara.sdk.pushnotification.GpNotificationJobService;
import com.dratara.sdk.pushnotification.GpPushNotification;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

/**
 * The More menu that the toolbar's More button opens: its entries open their screens.
 */
public class AccountScreen implements ViewFactory2, CardBinder, ContactListener {
    public final PlugInCore app;

    public AccountScreen(PlugInCore app) {
        this.app = app;
    }

    @Override
    public View createView(Context context) {
        MoreMenuView view = new MoreMenuView(context);
        view.bind(app.getNetworkClient());
        view.setListener(this);
        List<MoreMenuView.MenuItem> items = new ArrayList<>();
        ConfigManager2 config = app.getNetworkClient();
        items.add(MoreMenuView.MenuItem.ITEM_VIEW_PROFILE);
        AccountHolder state = app.getLoadingState();
        if (state != null && !state.isCardActivated() && state.canActivateCard()) {
            items.add(MoreMenuView.MenuItem.ITEM_ACTIVATE_CARD);
        }
        if (AuthorizedUserFlow.isAddAuthorizedUser(config)) {
            items.add(MoreMenuView.MenuItem.ITEM_MANAGE_CARDHOLDERS);
        }
        items.add(MoreMenuView.MenuItem.ITEM_REPORT_LOST_STOLEN);
        if (FeatureFlag.AlertsSettings.isEnabled(config)) {
            items.add(MoreMenuView.MenuItem.ITEM_NOTIFICATIONS);
        }
        items.add(MoreMenuView.MenuItem.ITEM_LOGIN_SETTINGS);
        items.add(MoreMenuView.MenuItem.ITEM_STATEMENT_SETTINGS);
        if (BiometricHelper.isBiometricAvailable(context)) {
            items.add(MoreMenuView.MenuItem.ITEM_BIOMETRICS);
        }
        items.add(MoreMenuView.MenuItem.ITEM_FREEZE_CARD);
        items.add(MoreMenuView.MenuItem.ITEM_WALLETS);
        items.add(MoreMenuView.MenuItem.ITEM_TERMS);
        items.add(MoreMenuView.MenuItem.ITEM_PRIVACY);
        items.add(MoreMenuView.MenuItem.ITEM_CONTACT);
        if (!TextUtils.isEmpty(config.getBusinessRules().getConstant("accessibilityStatement"))) {
            items.add(MoreMenuView.MenuItem.ITEM_ACCESSIBILITY);
        }
        if (!SessionManager.getTutorials(config).isEmpty()) {
            items.add(MoreMenuView.MenuItem.ITEM_TUTORIAL);
        }
        items.add(MoreMenuView.MenuItem.ITEM_LOGOUT);
        // The test entries show on a development host only.
        if (SynchronyPlugIn.Environment.isDev(app.getConfigManager().getCustomHost())) {
            items.add(MoreMenuView.MenuItem.ITEM_TEST_PUSH_NOTIFICATION);
            items.add(MoreMenuView.MenuItem.ITEM_COPY_DEVICE_ID);
        }
        items.add(MoreMenuView.MenuItem.ITEM_VERSION);
        view.setItems(items);
        return view;
    }

    @Override
    public void bindView(ToolbarController toolbar) {
        toolbar.setBackIcon();
        toolbar.setTitle(app.getNetworkClient().getContent("more", "menu", "screenTitle").getText());
    }

    public void onMenuItemSelected(MoreMenuView.MenuItem item) {
        ScreenController navigator = app.getNavigator();
        switch (item) {
            case ITEM_VIEW_PROFILE:
                navigator.showScreen(new ProfileController(app));
                break;
            case ITEM_ACTIVATE_CARD:
                navigator.showScreen(new CardActivationPresenter(app));
                break;
            case ITEM_MANAGE_CARDHOLDERS:
                navigator.showScreen(new SypiScreenController(app));
                break;
            case ITEM_REPORT_LOST_STOLEN:
                navigator.push(new LostStolenControl(app));
                break;
            case ITEM_NOTIFICATIONS:
                navigator.showScreen(new AlertsSettingsPresenter(app));
                break;
            case ITEM_LOGIN_SETTINGS:
                navigator.showScreen(new LoginSettingsPage(app));
                break;
            case ITEM_STATEMENT_SETTINGS:
                navigator.showScreen(new EStatementEnrollmentPresenter(app));
                break;
            case ITEM_BIOMETRICS:
                navigator.showScreen(new BiometricsPresenter(app));
                break;
            case ITEM_FREEZE_CARD:
                navigator.showScreen(new FreezeCardListener(app));
                break;
            case ITEM_WALLETS:
                navigator.push(new WalletPresenter(app));
                break;
            case ITEM_TERMS:
                navigator.showScreen(new SharePdfItem(app, item.title, app.getAssetUrl("terms_and_conditions")));
                break;
            case ITEM_PRIVACY:
                navigator.showScreen(new SharePdfItem(app, item.title, app.getAssetUrl("privacy_policy")));
                break;
            case ITEM_CONTACT:
                navigator.showScreen(new ContactScreen());
                break;
            case ITEM_ACCESSIBILITY:
                navigator.showScreen(new SharePdfItem(app, item.title, app.getNetworkClient().getBusinessRules().getConstant("accessibilityStatement")));
                break;
            case ITEM_TUTORIAL:
                List tutorials = SessionManager.getTutorials(app.getNetworkClient());
                navigator.showScreen(new TutorialPagesView(tutorials, app));
                break;
            case ITEM_LOGOUT:
                app.terminateSession();
                break;
            case ITEM_TEST_PUSH_NOTIFICATION:
                GpNotificationJobService.enqueueWork(app.getAppContext(), new GpPushNotification(item.title, item.title, System.currentTimeMillis()));
                break;
            case ITEM_COPY_DEVICE_ID:
                ClipboardManager clipboard = (ClipboardManager) app.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(item.title, app.getDispatcher().getDeviceInfo().getDeviceId()));
                break;
            default:
                break;
        }
    }

    @Override
    public void onPhoneSelected(String phone) {
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    @Override
    public void onEmailSelected(String email) {
        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
    }

    @Override
    public void onWebsiteSelected(String url, String title) {
        app.getNavigator().showScreen(new SharePdfItem(app, title, url));
    }

    public final void startActivity(Intent intent) {
        PlugInCore.getActivityReference().startActivity(intent);
    }

    /**
     * The contact-us list: the business rules' contacts, each with its phone, email and website.
     */
    public class ContactScreen implements ViewFactory2, CardBinder {
        @Override
        public View createView(Context context) {
            ConfigManager2 config = app.getNetworkClient();
            PickElements view = new PickElements(context);
            view.setListener(AccountScreen.this);
            view.applyTheme(config);
            List<PickElements.ContactInfo> contacts = new ArrayList<>();
            JsonElement list = config.getBusinessRules().getElement("constants", "contactUs");
            if (list != null && list.isJsonArray()) {
                for (JsonElement contact : list.getAsJsonArray()) {
                    contacts.add(new PickElements.ContactInfo(contact.getAsJsonObject()));
                }
            }
            view.setContent(config, contacts, config.getContent("more", "contactUs", "header").getText());
            return view;
        }

        @Override
        public void bindView(ToolbarController toolbar) {
            toolbar.setBackIcon();
            toolbar.setTitle(MoreMenuView.MenuItem.ITEM_CONTACT.title);
        }
    }
}
