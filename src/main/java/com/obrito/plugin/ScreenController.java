/*
 * Drives the content area of a host screen. It gates display on device, config and network checks,
 * runs a one-time styling step, and turns navigation states from a NavigationController into views
 * inside the content frame. Most navigation calls ask the presenter for a NavigationState and post
 * it to the UI thread, where renderState sets the toolbar icon, swaps the content view, hides the
 * keyboard and refreshes the progress view. attach and detach set the attached flag and restore or
 * save view state; initialized records that render's setup finished. The lower half is a set of
 * alternate names forwarding to these few methods.
 */
package com.obrito.plugin;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.savedstate.SavedStateRegistry;

import com.dratara.sdk.pushnotification.GpPushNotification;
import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.utility.SypiLog;

import java.util.concurrent.atomic.AtomicBoolean;

/*
  ScreenController displays the UI content and manages the toolbar, progress, message and error views.
 */

public class ScreenController implements EventListener {
    /**
     * Set only at the end of render's one-time setup. Until then isDetached is true and canGoBack
     * returns false.
     */
    public final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Starts as true. detach clears it and attach sets it again, but isAttached also requires a
     * root view.
     */
    public final AtomicBoolean attached = new AtomicBoolean(true);

    public final @NonNull PlugInCore host;
    /**
     * Null only in the core-only constructor, where every view-dependent path returns early.
     */
    public final @Nullable ViewGroup rootView; // the view to which all the conditional views are attached.

    /**
     * Taken from core.getCacheManager(). It supplies every NavigationState shown here.
     */
    public final @NonNull NavigationController presenter; // the models being managed by this handler.

    public @Nullable ProgressViewController progressHandler; // the progress bar - only the model and rendering are controller by the handler.
    public Button skipButton;
    /**
     * showPendingMessage consumes this and marks it processed, so it opens only once.
     */
    public @Nullable Processable pendingMessage; // the pending request that will be process later by the handler.
    public ViewGroup contentFrame; // the container that identify the control.
    public @Nullable Drawable backIcon;
    public @Nullable Drawable closeIcon;

    public @Nullable ToolbarController footerHandler; // contain an instance of the tool bar handler.
    public @Nullable MessageBar messageHandler;
    public @Nullable RetryErrorView errorHandler; // the retry error view - only the model and rendering are handled by this controller.
    public @Nullable TextView debugTitle;

    public Boolean active = false; // handler start as inactive and activated explicitly.

    @Override
    public void onEvent2(EventType2 eventType) {
        // Only INITIALIZE is handled; other event types are ignored.
        switch (eventType) {
            case INITIALIZE:
                onInitialize();
                break;
        }
    }

    /**
     * The checks run in this order and the first failure wins. No Google Play support shows an OS
     * error. A config that is still initializing only hides the content. An unloaded network
     * config shows the retry error. A true isBlackboxReady shows the rooted-device error. Every
     * failure except the initializing case also hides the progress view. Callers here return early
     * without a root view.
     */
    public boolean canShow() {
        if(!ViewAccessibility.canUseGooglePlay(rootView.getContext())) {
            this.progressHandler.hide();
            this.setContentVisibility(View.GONE);
            this.errorHandler.showError("Version of OS not supported");
            return false;
        }
        if(this.host.getConfigManager().isInitializing()) {
            setContentVisibility(View.GONE);
            return false;
        }

        if(!this.host.getNetworkClient().isLoaded()) {
            this.progressHandler.hide();
            this.setContentVisibility(View.GONE);
            this.errorHandler.showRetryError("");
            return false;
        }

        if(this.host.isBlackboxReady())
        {
            this.progressHandler.hide();
            setContentVisibility(View.GONE);
            this.errorHandler.showError("Can not use on a rooted device");
            return false;
        }

        // Passing clears any retry error left by an earlier failed check.
        this.errorHandler.hideRetry();
        return true;
    }

    public boolean canGoBack() {
        // isAttached and isDetached test different things: the first needs a root view and the
        // attached flag, the second also needs render's setup to have finished. Only when both
        // allow it is the presenter asked.
        if (!isAttached()) {
            return false;
        }
        if (isDetached()) {
            return false;
        }
        return presenter.canGoBack();
    }

    public boolean isAttached() {
        return this.rootView != null && this.attached.get();
    }

    public void attach(Processable message) {
        // Navigation resumes even without a root view; only the view work below is skipped.
        presenter.resumeNavigation();
        if (this.rootView == null) {
            return;
        }
        this.attached.set(true);
        // The message is stored before canShow, so if a check fails it stays pending for
        // onInitialize to show later.
        this.pendingMessage = message;
        if (canShow()) {
            render();
            showPendingMessage();
        }
        // This runs whether or not canShow passed, restoring what detach saved.
        presenter.restoreViewState(this.rootView);
    }

    public void setContentVisibility(int state) {
        this.contentFrame.setVisibility(state);
    }

    public void renderState(NavigationController.NavigationState state) {
        // An empty stack means the current screen is the root, so the toolbar offers the close
        // icon with the close label instead of back.
        final Drawable icon = state.stackEmpty ? closeIcon : backIcon;
        final int label = state.stackEmpty ? R.string.sypi_close : R.string.sypi_back;

        // CardBinder controls get the variant that takes a navigation callback; other controls get
        // the plain icon.
        if(state.control instanceof CardBinder) {
            this.footerHandler.setNavigationIconWithCallback(icon, (CardBinder)state.control, label);
        } else {
            this.footerHandler.setNavigationIcon(icon, label);
        }

        // The toolbar calls above run before this main-thread check; the frame changes below run
        // after it.
        UiThreadUtil.checkIfOnMainThread();
        // Resets the scroll so a new screen starts at the top.
        contentFrame.scrollTo(0, 0);
        addContentView(state);
        ViewAccessibility.hideCurrentKeyboard();
        this.progressHandler.refreshVisibility();
    }

    /**
     * Reached through the INITIALIZE event. After a successful show it schedules the progress view
     * to hide via onStop.
     */
    public final void onInitialize() {
        if(!isAttached()) {
            return;
        }
        if(canShow()){
            render();
            showPendingMessage();
            onStop();
        }
    }

    /*
     Initialize the use of the handler.
     The method should be called to bind the handler's various widgets to the handler view's children.
     */
    public void render() {
        // The content is made visible on every call, even when setup has already run.
        setContentVisibility(View.VISIBLE);
        if (initialized.get()) {
            return;
        }

        // Runs on every render until setup completes, because an unloaded session returns below
        // before initialized is set.
        presenter.initialize();

        final ConfigManager2 session = this.host.getNetworkClient();
        if (!session.isLoaded()) {
            return;
        }

        final FormStyle styles = session.getStyles();
        styles.applyToolbarStyle(footerHandler.getToolbar());
        // Both icons are tinted white once here; renderState later chooses between them.
        backIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        closeIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        progressHandler.bindViews(session);
        messageHandler.applyTheme(session);
        // Clears leftover views so the first renderState starts from an empty frame.
        contentFrame.removeAllViewsInLayout();
        styles.applyBackground(contentFrame);
        // Set last, so an exception in the steps above leaves the setup to be tried again on the
        // next render.
        initialized.set(true);
    }

    public NavigationTarget getCurrentSection() {
        return presenter.getSection();
    }

    public ViewFactory2 getCurrentControl() {
        return presenter.getCurrentControl();
    }

    public boolean isActive() {
        return this.active;
    }

    public @Nullable ToolbarController getFooterHandler() {
        return this.footerHandler;
    }

    public void onBackPressed()
    {
        // While the consent store is loading, the back press is dropped. Otherwise a screen with
        // history goes back, and a root screen finishes the activity.
        if (isBusy()) {
            return;
        }
        if (canGoBack()) {
            dismiss();
        } else {
            finishActivity();
        }
    }

    /*
     Refresh the content of the views
     */
    public void refresh() {
        // The presenter starts the login flow even without a root view; only the display is
        // skipped.
        NavigationController.NavigationState state = presenter.startLoginFlow();

        if (rootView == null) {
            return;
        }
        showOnUiThread(state);
    }

    public void onStart() {
        this.progressHandler.hide();
    }

    public void cancelPendingMessage() {
        if (messageHandler.isVisible()) {
            messageHandler.hide();
        }
    }

    public void onStop() {
        this.progressHandler.scheduleHide();
    }

    public boolean hasPendingMessage() {
        return this.messageHandler.isVisible();
    }

    public boolean isBusy() {
        // Busy means the consent store is loading. dismiss and onBackPressed both stop while it
        // is.
        return this.host.getConsentStore().isLoading();
    }

    //event listener, on initialization we want to load the default selected view in the menu.
    public final void showDefaultScreen() {
        // Renders on the caller's thread, unlike showOnUiThread; renderState checks that this is
        // the main thread.
        if(!isDetached() && host.getConfigManager().isReady()) {
            renderState(presenter.getState());
        }
    }


    /*
     Show the request that has not been processed yet.
     */
    public final void showPendingMessage() {
        // For example, a message already processed on an earlier attach falls through to the
        // default screen instead of opening again.
        if (this.pendingMessage == null || this.pendingMessage.isProcessed()) {
            showDefaultScreen();
        } else {
            showInboxMessage(this.pendingMessage);
            this.pendingMessage.setProcessed(true);
        }
    }

    public boolean isDetached() {
        // Also true before render's setup has finished, even while attached.
        return this.rootView == null || !this.initialized.get();
    }

    /*
     Call this method to deny modal dialogs and return back to previous state.
     */
    public void dismiss() {
        // Ignored when detached or busy. Otherwise it hides the message bar, records an
        // interaction on the session timer and renders the state returned by presenter.resume.
        if (isAttached()) {
            if (isBusy()) {
                return;
            }

            cancelPendingMessage();

            UiThreadUtil.checkIfOnMainThread();
            this.host.getSessionTimer().refreshInteraction();

            NavigationController.NavigationState state = presenter.resume();
            renderState(state);
        }
    }

    public void detach() {
        // Navigation pauses even without a root view.
        presenter.pauseNavigation();
        if(this.rootView == null) {
            return;
        }
        // The view state is saved before the attached flag is cleared, so attach can restore it.
        presenter.saveViewState(this.rootView);
        this.attached.set(false);
    }

    /**
     * Each handler is null-checked because a constructor can call this before all handlers exist.
     * It switches them to the service-unavailable view, the progress container and a reset
     * toolbar.
     */
    public void clearHandlers() {

        if(this.errorHandler != null)
            this.errorHandler.showServiceUnavailable();

        if(this.progressHandler != null)
            this.progressHandler.showContainer();

        if(this.footerHandler != null)
            this.footerHandler.reset();
    }

    public void onDestroy() {
        if(this.rootView == null) {
            return;
        }
        clearHandlers();

        // The config is refreshed only when a root view existed.
        this.host.refreshConfig();
    }

    public void onHide() {
        this.cancelPendingMessage();
        this.progressHandler.showWhenReady();
    }


    public void finishActivity() {
        // Uses the static activity reference and does nothing when it is null. The keyboard is
        // toggled before the activity finishes.
        Activity activity = SynchronyPlugInActivity.getReference();
        if (activity != null) {
            ViewAccessibility.toggleKeyboard(activity);
            activity.finish();
        }
    }

    public void showModelWithContent(@NonNull NavigationTarget target, @NonNull ViewFactory2 factory) {
        // Uses presenter.replaceControl where showModelAndContent uses navigateTo.
        NavigationController.NavigationState state = presenter.replaceControl(target, factory);
        this.showOnUiThread(state);
    }

    public void showModel(@NonNull NavigationTarget target) {
        showModelAndContent(target, null);
    }

    public void showContent(@NonNull ViewFactory2 factory) {
        // Keeps the current section and changes only the content factory.
        NavigationTarget target = presenter.currentState().section;
        NavigationController.NavigationState state = presenter.navigateTo(target, factory);
        this.showOnUiThread(state);
    }

    public void showOnUiThread(@NonNull final NavigationController.NavigationState state) {
        // The state is computed before posting, and attachment is checked again when the post
        // runs. A detach in between drops the state without rendering it.
        UiThreadUtil.post(() -> {
            if(!isAttached()) {
                return;
            }
            cancelPendingMessage();
            renderState(state);
        });
    }

    public void showPayload(@NonNull OperationList payload) {
        NavigationController.NavigationState state = presenter.navigate(payload);
        this.showOnUiThread(state);
    }

    public void showMessageItem(int type, String message) {
        showMessageState(new MessageBar.MessageState(type, message));
    }

    public void showMessageState(MessageBar.MessageState messageState) {
        messageHandler.show(messageState);
    }

    public void showProgressMessage(String message) {
        this.cancelPendingMessage();
        this.progressHandler.showMessage(message);
    }

    /*
     Display the models with a specific fragment content.
     */
    public void showModelAndContent(@NonNull NavigationTarget target, @Nullable ViewFactory2 factory) {
        NavigationController.NavigationState state = presenter.navigateTo(target, factory);
        this.showOnUiThread(state);
    }

    public void showInboxMessage(Processable message) {
        NavigationController.NavigationState state;
        // Push notifications are tracked even when their script value is empty; in that case
        // nothing is shown.
        if(message instanceof GpPushNotification) {
            GpPushNotification push = (GpPushNotification)message;
            trackPushNotification(push);
            if(TextUtils.isEmpty(push.getScriptValue())) {
                return;
            }
            state = presenter.handlePushNotification(push);
        } else {
            state = presenter.handleRequest(message);
        }
        // The presenter handles the message even while detached. Only showing it and cleaning data
        // need the attached flag and a non-null state.
        if(attached.get() && state != null) {
            this.showOnUiThread(state);
            this.host.getDataCleaner().clean();
        }
    }

    public void trackPushNotification(GpPushNotification message) {
        // A null message sends nothing. Otherwise the id goes to dimension 1 and "spnauuid", the
        // script type to 10, the script value to 11 and the message to 7.
        if(message == null) {
            return;
        }

        host.getPluginConfig().newEventWithLabels("push notification", "open push notification", message.getTitle())
                .setDimension1(message.getId())
                .setDimension10(message.getScriptType())
                .setDimension11(message.getScriptValue())
                .setDimension7(message.getMessage())
                .put("spnauuid", message.getId())
                .send();

    }


    /*
     Call this method to show the screen for a script type and key.
     */
    public void showAction(@NonNull String t, @NonNull String k) {
        // If either argument is null or empty, nothing happens.
        if (TextUtils.isEmpty(t) || TextUtils.isEmpty(k)) {
            return;
        }

        // For example, "url" or "URL" becomes "EXTURL", while "DEEP" passes through unchanged.
        t = mapActionType(t);
        NavigationController.NavigationState state = presenter.handleScript(t, k);

        // This is checked after the presenter call, so the script changes navigation state even
        // while detached.
        if(!attached.get()) {
            return;
        }

        this.showOnUiThread(state);
        this.host.getDataCleaner().clean();
    }

    public void sendScreenEvent(@NonNull EventType2 eventType) {
        this.host.dispatchEvent(eventType);
    }

    public final String mapActionType(@NonNull String t) {
        if (t.equalsIgnoreCase("URL")) {
            t = "EXTURL";
        }
        return t;
    }

    public void addContentView(@NonNull NavigationController.NavigationState state) {
        try {
            // An unchanged state keeps the current view; only the toolbar, scroll, keyboard and
            // progress steps of renderState apply.
            if (state.changed) {
                View view = state.control.createView(this.rootView.getContext());
                // Detaching the view from any previous parent lets addView accept it, since
                // Android throws IllegalStateException for a child that already has a parent.
                WebViewHelper.removeFromParent(view);
                contentFrame.removeAllViewsInLayout();
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (params == null) {
                    // Views without layout params fill the width and wrap their height.
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                contentFrame.addView(view, params);
            }
        } catch (Throwable t) {
            SypiLog.logStackTrace(t);
        }
    }

    public void saveState(SavedStateRegistry outState) {
        this.messageHandler.restoreState(outState);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Core-only constructor: there is no root view and no error view, and the other handlers are
     * built without views. isAttached is false, so the view paths return early.
     */
    public ScreenController(@NonNull PlugInCore core) {
        this.host = core;
        this.rootView = null;
        this.presenter = core.getCacheManager();
        this.progressHandler = new ProgressViewController(null, this, core.getConsentStore());
        this.messageHandler = new MessageBar(null, core.getPluginConfig());
        this.errorHandler = null;
        this.footerHandler = new ToolbarController(null, this);
    }

    public ScreenController(@NonNull ViewGroup rootView,
                            @NonNull PlugInCore core,
                            ToolbarController toolbarController,
                            ProgressViewController progressViewController,
                            MessageBar multiMessageViewController,
                            RetryErrorView retryErrorViewController) {
        this.host = core;
        this.rootView = rootView;
        this.presenter = core.getCacheManager();
        this.footerHandler = toolbarController;
        this.progressHandler = progressViewController;
        this.messageHandler = multiMessageViewController;
        this.errorHandler = retryErrorViewController;

        this.debugTitle = (TextView) rootView.findViewById(R.id.tvDebugTitle);
        this.contentFrame = (ViewGroup) rootView.findViewById(R.id.sypi_contentFrame);

        // Touches anywhere on the interaction frame go to a timer touch listener built from the
        // core.
        rootView.findViewById(R.id.sypi_userInteractionFrame).setOnTouchListener(new InteractionTimer.TimerTouchListener(core));
        // keyListener is a field initializer, so it is already set when this constructor body
        // runs.
        rootView.setOnKeyListener(this.keyListener);

        skipButton = (Button) rootView.findViewById(R.id.skipbutton);
        skipButton.setOnClickListener(v -> refocusContent(v));

        final Resources res = rootView.getResources();
        backIcon = res.getDrawable(R.drawable.sypi_back);
        closeIcon = res.getDrawable(R.drawable.sypi_apply_icon_close);

        // Without a ready config, the handlers are put in their service-unavailable state.
        boolean hasConfig = core.getConfigManager().isReady();
        if(!hasConfig) {
            clearHandlers();
        }
    }

    public ScreenController(ViewGroup rootView, PlugInCore core) {

        // Delegates with null handlers, so clearHandlers in that constructor does nothing. The
        // handlers are built below and the config check is repeated on them.
        this(rootView, core, null, null, null, null);

        this.footerHandler = new ToolbarController(rootView, this);
        this.progressHandler = new ProgressViewController(rootView, this, core.getConsentStore());
        this.messageHandler = new MessageBar(rootView, this.host.getPluginConfig());
        this.errorHandler = new RetryErrorView(rootView, this);

        boolean hasConfig = core.getConfigManager().isReady();
        if(!hasConfig) {
            clearHandlers();
        }
    }

    public final View.OnKeyListener keyListener = (v, keyCode, event) -> {
        // Only a completed, uncanceled back key is considered. It is consumed only when a back
        // screen exists; otherwise false lets the activity handle it.
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK && !event.isCanceled()) {
            if (canGoBack()) {
                dismiss();
                return true;
            }
        }
        return false;
    };

    public final void refocusContent(View v) {
        // Moves focus back into the content frame when the skip button is tapped.
        contentFrame.clearFocus();
        contentFrame.requestFocus();
    }

    // The navigator's names for the steps above, as the screens call them.

    public boolean loginCloseButtonHidden;

    /**
     * Only this setter writes loginCloseButtonHidden.
     */
    public void setLoginCloseButtonHidden(boolean hidden) {
        this.loginCloseButtonHidden = hidden;
    }

    /**
     * navigate, execute, perform, dispatch and push with an OperationList all call showPayload.
     */
    public void navigate(@NonNull OperationList payload) {
        showPayload(payload);
    }

    public void navigate(MessageBar.MessageState messageState) {
        showMessageState(messageState);
    }

    public void execute(@NonNull OperationList payload) {
        showPayload(payload);
    }

    public void perform(@NonNull OperationList payload) {
        showPayload(payload);
    }

    public void dispatch(@NonNull OperationList payload) {
        showPayload(payload);
    }

    public void push(@NonNull OperationList payload) {
        showPayload(payload);
    }

    /**
     * Held until executeOperations shows it once.
     */
    public @Nullable OperationList pendingOperations;

    public void setOperations(OperationList operations) {
        this.pendingOperations = operations;
    }

    public void executeOperations() {
        if (pendingOperations != null) {
            showPayload(pendingOperations);
            // Cleared after showing, so a second call does nothing.
            pendingOperations = null;
        }
    }

    /**
     * This name and the target-plus-factory names below call showModelAndContent; replaceFlow and
     * replaceInSection call showModelWithContent instead.
     */
    public void navigateTo(@NonNull NavigationTarget target, @Nullable ViewFactory2 factory) {
        showModelAndContent(target, factory);
    }

    public void showScreen(@NonNull NavigationTarget target, @NonNull ViewFactory2 factory) {
        showModelAndContent(target, factory);
    }

    public void showScreenAt(@NonNull NavigationTarget target, @NonNull ViewFactory2 factory) {
        showModelAndContent(target, factory);
    }

    public void showView(@NonNull NavigationTarget target, @NonNull ViewFactory2 factory) {
        showModelAndContent(target, factory);
    }

    public void showInSection(@NonNull NavigationTarget target, @NonNull ViewFactory2 factory) {
        showModelAndContent(target, factory);
    }

    public void pushToSection(@NonNull NavigationTarget target, @NonNull ViewFactory2 factory) {
        showModelAndContent(target, factory);
    }

    public void pushScreen(@NonNull NavigationTarget target, @NonNull ViewFactory2 factory) {
        showModelAndContent(target, factory);
    }

    public void pushFrom(@NonNull NavigationTarget target, @NonNull ViewFactory2 factory) {
        showModelAndContent(target, factory);
    }

    public void addToViewControl(@NonNull NavigationTarget target, @NonNull ViewFactory2 factory) {
        showModelAndContent(target, factory);
    }

    /**
     * Uses replaceControl through showModelWithContent rather than navigateTo.
     */
    public void replaceFlow(@NonNull NavigationTarget target, @NonNull ViewFactory2 factory) {
        showModelWithContent(target, factory);
    }

    public void replaceInSection(@NonNull NavigationTarget target, @NonNull ViewFactory2 factory) {
        showModelWithContent(target, factory);
    }

    public void register(@NonNull NavigationTarget target, @NonNull ViewFactory2 factory) {
        showModelAndContent(target, factory);
    }

    public void navigateToSection(@NonNull NavigationTarget target) {
        showModel(target);
    }

    /** Biometrics are turned on at the next sign-in: the login section shows. */
    public void enableBiometrics() {
        // Goes through showModel with a null factory, so only the LOGIN section is given to the
        // presenter.
        showModel(NavigationTarget.LOGIN);
    }

    public void show(@NonNull ViewFactory2 factory) {
        showContent(factory);
    }

    public void push(@NonNull ViewFactory2 factory) {
        showContent(factory);
    }

    public void pushView(@NonNull ViewFactory2 factory) {
        showContent(factory);
    }

    public void goBack() {
        dismiss();
    }

    public void navigateBack() {
        dismiss();
    }

    public void close() {
        dismiss();
    }

    public void closeScreen() {
        dismiss();
    }

    public void closeOverlay() {
        dismiss();
    }

    public void closeFlow() {
        dismiss();
    }

    public void finishFlow() {
        dismiss();
    }

    /** Closes the screen shown (its callers: "the screen closes"). */
    public void finish() {
        dismiss();
    }

    /**
     * Unlike the dismiss-based names above, this finishes the activity.
     */
    public void exit() {
        finishActivity();
    }

    public void popToRoot() {
        // Pops to the root of the current section, in a one-operation payload.
        showPayload(new OperationList.OperationListBuilder().addPopToRoot(presenter.getSection()).build());
    }

    public void reset() {
        popToRoot();
    }

    public void navigateHome() {
        // Pops the ACCOUNT section to its root and then adds to that section, both in one payload.
        showPayload(new OperationList.OperationListBuilder().addPopToRoot(NavigationTarget.ACCOUNT)
                .addToSection(NavigationTarget.ACCOUNT).build());
    }

    /** The current screen starts a flow: back from it, or from a screen it opens, returns to the screen it was opened from. */
    public void clearHistory() {
        // Only marks the presenter; nothing is rendered here.
        presenter.markFlowStart();
    }

    public boolean isRootScreen() {
        return presenter.currentState().stackEmpty;
    }

    public void refreshScreen() {
        showDefaultScreen();
    }

    public void update() {
        // Posts showDefaultScreen to the UI thread instead of running it on the caller's thread.
        UiThreadUtil.post(this::showDefaultScreen);
    }

    public void prepareScreen() {
        cancelPendingMessage();
    }

    public ViewFactory2 getCurrentScreen() {
        return getCurrentControl();
    }

    public ViewFactory2 currentFactory() {
        return getCurrentControl();
    }

    public void showLoading() {
        // showLoading, showProgress, startLoading and lockNavigation all call showWhenReady.
        // hideLoading and its aliases schedule a hide, while dismissLoading and cancelLoading hide
        // at once.
        progressHandler.showWhenReady();
    }

    public void showProgress() {
        showLoading();
    }

    public void startLoading() {
        showLoading();
    }

    public void hideLoading() {
        progressHandler.scheduleHide();
    }

    public void showContent() {
        hideProgress();
    }

    public void hideProgress() {
        hideLoading();
    }

    public void stopLoading() {
        hideLoading();
    }

    public void dismissLoading() {
        progressHandler.hide();
    }

    public void cancelLoading() {
        progressHandler.hide();
    }

    public ProgressViewController getLoadingState() {
        return progressHandler;
    }

    public void showMessage(int type, String message) {
        showMessageItem(type, message);
    }

    public void showAlert(int type, String message) {
        showMessageItem(type, message);
    }

    public void showMessage(MessageBar.MessageState messageState) {
        showMessageState(messageState);
    }

    /** The activity hands over its script action (or none) when it comes back. */
    public void showMessage(Processable message) {
        // Goes through attach, so navigation also resumes and the screen re-renders if canShow
        // passes.
        attach(message);
    }

    public boolean isMessageBarShowing() {
        return hasPendingMessage();
    }

    public void dismissMessageBar() {
        cancelPendingMessage();
    }

    /** True while the current screen shows inside the card rather than full screen. */
    public boolean isInlineMode() {
        ViewFactory2 current = getCurrentControl();
        // A null current control counts as not inline.
        return current != null && !current.isFullScreen();
    }

    public void clearMessages() {
        dismissMessageBar();
    }

    public void show(MessageBar.MessageState messageState) {
        showMessageState(messageState);
    }

    public void runScript(String type, String value) {
        showAction(type, value);
    }

    public ToolbarController getToolbarControl() {
        return footerHandler;
    }

    public ToolbarController getToolbarController() {
        return footerHandler;
    }

    public ToolbarController getToolbarHost() {
        return footerHandler;
    }

    public ToolbarController getToolbar() {
        return footerHandler;
    }

    public ToolbarController getController() {
        return footerHandler;
    }

    /** The activity's back press: an open screen stack goes back first. */
    public boolean isOpen() {
        return canGoBack();
    }

    public boolean allowsBack() {
        // Reflects only the busy check, not whether a back screen exists.
        return !isBusy();
    }

    public void navigate(@NonNull ViewFactory2 factory) {
        showContent(factory);
    }

    public void navigate(@NonNull NavigationTarget target, @NonNull ViewFactory2 factory) {
        showModelAndContent(target, factory);
    }

    public void showLoading(String message) {
        showProgressMessage(message);
    }

    public void push(@NonNull NavigationTarget target, @NonNull ViewFactory2 factory) {
        showModelAndContent(target, factory);
    }

    public void show(@NonNull NavigationTarget target, @NonNull ViewFactory2 factory) {
        showModelAndContent(target, factory);
    }

    public void apply(@NonNull OperationList payload) {
        navigate(payload);
    }

    public NavigationTarget getTopScreen() {
        return getCurrentSection();
    }

    public void clearDialog() {
        host.getDialogManager().dismissDialogs();
    }

    public void closeDialog() {
        clearDialog();
    }

    public void showRequestError() {
        MessageDialogs.showGenericError();
    }

    /** Navigation waits (back is ignored, the progress shows) until unlockNavigation. */
    public void lockNavigation() {
        // Only shows the progress view; back handling follows isBusy.
        showLoading();
    }

    public void unlockNavigation() {
        hideLoading();
    }

    public void pause() {
        presenter.pauseNavigation();
    }

    public void resume() {
        presenter.resumeNavigation();
    }

    /** Navigation is ready (not paused between screens). */
    public boolean isNavigationIdle() {
        // Reads isReady while holding presenter.lock.
        synchronized (presenter.lock) {
            return presenter.isReady;
        }
    }

    public void refreshTop() {
        showDefaultScreen();
    }

    public void popAll() {
        popToRoot();
    }

    public ToolbarController getControl() {
        return footerHandler;
    }

    public void showScreen(@NonNull ViewFactory2 factory) {
        showContent(factory);
    }

    public void navigateTo(@NonNull ViewFactory2 factory) {
        showContent(factory);
    }

    public void showModel(@NonNull ViewFactory2 factory) {
        showContent(factory);
    }
}
