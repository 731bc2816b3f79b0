package com.obrito.plugin;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.dratara.sdk.pushnotification.GpPushNotification;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

/**
 * Keeps the per-section back stacks and resolves the navigation state
 */
public final class NavigationController
{
    public final PlugInCore app;

    public ApplyController settings;
    public UserSession session;

    /**
     * Holds saved view hierarchy state keyed by view id. saveViewState fills it and
     * restoreViewState consumes it once.
     */
    public final SparseArray hierarchyStates = new SparseArray();

    public final Object lock = new Object();
    /**
     * Holds the control shown for each section, indexed by NavigationTarget.index. The matching
     * deque in backStacks keeps earlier controls, with the newest at the front and the root at the
     * back.
     */
    public final ViewFactory2[] controls = new ViewFactory2[NavigationTarget.COUNT];
    /**
     * Stays empty until initialize runs. Several methods treat an empty list as "not initialized".
     */
    public final List<Deque<ViewFactory2>> backStacks = new ArrayList<>();

    public NavigationTarget currentSection;
    public NavigationTarget selectedTab;
    public ViewFactory2 currentControl;

    /**
     * buildState records currentControl only while this is true.
     */
    public boolean isReady = false;
    public boolean hasPendingNavigation = false;
    public boolean hasDeepLink = false;

    public NavigationTarget pendingSection;
    public ViewFactory2 pendingControl;

    /** Change the target section for use in onResume and onActivityResult **/
    public NavigationTarget targetSection;

    public NavigationController(PlugInCore appContext)
    {
        app = appContext;
    }


    /**
     * Restores the hierarchy state of the views
     *
     * @param view
     */
    public void restoreViewState(View view)
    {
        if (view != null && hierarchyStates.size() > 0) {
            view.restoreHierarchyState(hierarchyStates);
            // Cleared after use so the saved state is restored only once.
            hierarchyStates.clear();
        }
    }

    /**
     * Stores the hierarchy state of the views
     *
     * @param view
     */
    public void saveViewState(View view)
    {
        if (view != null) {
            view.saveHierarchyState(hierarchyStates);
        }
    }

    /**
     * Replaces the current view control at top of stack
     */
    public NavigationState replaceControl(NavigationTarget section, ViewFactory2 viewControl)
    {
        if (section == null || viewControl == null) {
            throw new IllegalArgumentException();
        }

        synchronized (lock) {
            // Requires initialize to have created the stacks; otherwise indexing backStacks
            // throws.
            swapTopControl(section, viewControl);
            return getState();
        }
    }

    /**
     * Resolves section with no explicitly defined control in event
     */
    public final Redirect resolveSection(NavigationTarget section)
    {
        // A result whose section stays null means no redirect. Only QUICK_SCREEN redirects, and it
        // redirects to LOGIN.
        Redirect result = new Redirect();

        synchronized (lock) {
            switch (section) {
                case QUICK_SCREEN:
                    result.section = NavigationTarget.LOGIN;
                    break;
                case PWD_RESET:
                    // These exit callbacks run on the background executor, outside this lock.
                    BackgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run()
                        {
                            app.getErrorHandler().onPasswordResetExited();
                        }
                    });
                    break;
                case LOOKUP_ID:
                    BackgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            app.getImageLoader().onLookupIdExited();
                        }
                    });
                    break;
                default:
                    break;
            }
        }

        return result;
    }

    /**
     * Returns current navigation state
     */
    public NavigationState currentState()
    {
        synchronized(lock)
        {
            // Stays true while the stacks do not exist. Otherwise it is true when the current
            // section's stack is empty, which matches stackEmpty. This state never reports a view
            // or tab change.
            boolean hasBacktrack = true;

            if (!backStacks.isEmpty()) {
                int primaryIndex = currentSection.index;
                hasBacktrack = backStacks.get(primaryIndex).isEmpty();
            }

            return new NavigationState(currentSection, selectedTab, currentControl, controls[NavigationTarget.CARD.index],
                    false, false, hasBacktrack);
        }
    }

    /**
     * Pushes non-null view control to top of section's stack
     */
    public final void pushControl(NavigationTarget section, ViewFactory2 viewControl)
    {
        synchronized (lock) {
            int primaryIndex = section.index;
            Deque<ViewFactory2> stack = backStacks.get(primaryIndex);
            ViewFactory2 last = controls[primaryIndex];

            // The previous control is kept for back navigation only if it allows back; otherwise
            // it is dropped.
            if (last != null && last.allowsBack()) {
                stack.addFirst(controls[primaryIndex]);
            }

            controls[primaryIndex] = viewControl;
            // Only the target changes here. currentSection is updated later by validateSection or
            // navigateTo.
            targetSection = section;
        }
    }

    /**
     * Reseeds the root controls and shows the login section with the account tab selected
     */
    public NavigationState startLoginFlow() {

        synchronized(lock)
        {
            seedRootControls();
            selectedTab = NavigationTarget.ACCOUNT;
            currentSection = NavigationTarget.LOGIN;
            // Passing true forces tabChanged in the returned state.
            return buildState(true);
        }
    }

    /**
     * Goes back in the current section and returns the new state
     */
    public NavigationState resume() {
        synchronized(lock)
        {
            // Rewinds the section currently shown. popSection may redirect targetSection before
            // validation.
            targetSection = currentSection;

            // rewind the current section
            popSection(targetSection);

            // resolve the section to show
            validateSection();

            return getState();
        }
    }

    /**
     * Marks navigation as not ready and forgets the current control
     */
    public void pauseNavigation()
    {
        synchronized(lock)
        {
            isReady = false;
            // Cleared so that the first state built after resuming reports a view change.
            currentControl = null;
        }
    }

    /**
     * Marks navigation as ready
     */
    public void resumeNavigation()
    {
        synchronized(lock)
        {
            isReady = true;
        }
    }

    /**
     * Clears all stacks together with the deep link and pending navigation flags
     */
    public void reset() {
        // Afterwards backStacks is empty, so initialize will rebuild everything.
        clearStacks(true);
    }

    public void requestDeepLink() {
        synchronized(lock)
        {
            hasDeepLink = true;
        }
    }

    /**
     * Builds the navigation state without forcing a tab change
     */
    public NavigationState getState() {
        return buildState(false);
    }

    public void loadDependencies() {
        settings = app.getPreFillManager();
        session = app.getSessionManager();
    }

    /**
     * Returns the current section, or login if none is set
     */
    public NavigationTarget getSection()
    {
        synchronized(lock)
        {
            return currentSection != null ? currentSection : NavigationTarget.LOGIN;
        }
    }

    /**
     * Builds the navigation state; a foreground change always counts as a tab change
     */
    public NavigationState buildState(boolean isForegroundChange)
    {
        synchronized (lock)
        {
            if (currentSection == null) {
                // Requires a current section that has a control.
                throw new IllegalStateException();
            }

            ViewFactory2 viewControl = controls[currentSection.index];

            if (viewControl == null) {
                throw new IllegalStateException();
            }

            // Compares references: the same instance means the view did not change.
            boolean isViewChange = viewControl != currentControl;

            boolean isTabChange = false;
            // Entering a tab section makes it the selected tab. Non-tab sections keep the previous
            // tab.
            if (currentSection.isTab && selectedTab != currentSection) {
                isTabChange = true;
                selectedTab = currentSection;
            } else if (isForegroundChange) {
                isTabChange = true;
            }

            int primaryIndex = currentSection.index;
            boolean hasNoBacktrack = backStacks.get(primaryIndex).isEmpty();

            // While paused, currentControl stays null, so the returned control is null and every
            // state reports changed until navigation is ready.
            if (isReady) {
                currentControl = viewControl;
            }

            return new NavigationState(currentSection, selectedTab, currentControl, controls[NavigationTarget.CARD.index],
                    isViewChange, isTabChange, hasNoBacktrack);
        }

    }

    /**
     * Clears all control backstacks and controls, and optionally the deep link and pending navigation flags
     */
    public void clearStacks(boolean doubleClear)
    {
        synchronized (lock) {
            // Removes the deques themselves, not just their contents. Until initialize runs again,
            // code that indexes backStacks will throw.
            backStacks.clear();
            for (int i = 0; i < NavigationTarget.COUNT; i++) {
                controls[i] = null;
            }

            if (doubleClear) {
                hasDeepLink = false;
                hasPendingNavigation = false;
            }
        }
    }

    /**
     * Seeds the last backstack element as the default view control
     */
    public final void seedRootControls() {
        synchronized (lock) {
            if (!backStacks.isEmpty()) {
                for (int i = 0; i < NavigationTarget.COUNT; i++) {

                    ViewFactory2 last = null;
                    Deque<ViewFactory2> deque = backStacks.get(i);

                    // Login always gets a fresh LoginListener. The card section keeps its control.
                    // Every other section takes its oldest stacked control as the root, and keeps
                    // its current control when its stack is empty.
                    if (i == NavigationTarget.LOGIN.index) {
                        last = new LoginListener(app);
                    } else if (i != NavigationTarget.CARD.index && !deque.isEmpty()) {
                        last = deque.pollLast();
                    }

                    if (last != null) {
                        controls[i] = last;
                        deque.clear();
                    }
                }
            }
        }
    }

    /**
     * Swaps top control within the target section's backstack with the specified view control
     */
    public final void swapTopControl(NavigationTarget section, ViewFactory2 viewControl)
    {
        synchronized (lock)
        {
            int primaryIndex = section.index;
            Deque<ViewFactory2> stack = backStacks.get(primaryIndex);

            // Only the root stays stacked beneath the new control. For example, stack [B, A]
            // (front first) with control C, replaced by D, gives stack [A] and control D. With an
            // empty stack, C itself becomes the root.
            ViewFactory2 first = stack.isEmpty() ? controls[primaryIndex] : stack.pollLast();

            stack.clear();
            stack.addFirst(first);
            controls[primaryIndex] = viewControl;
        }
    }

    /**
     * Returns control currently being displayed
     */
    public ViewFactory2 getCurrentControl() {
        synchronized (lock) {
            return currentControl;
        }
    }

    /**
     * Initiates state for first navigation
     */
    public void initialize()
    {
        synchronized (lock)
        {
            // A second call keeps the existing state. Call reset first to rebuild from scratch.
            if (!backStacks.isEmpty()) {
                return;
            }

            for (int i = 0; i < NavigationTarget.COUNT; i++) {
                backStacks.add(new ArrayDeque<ViewFactory2>());
            }

            controls[NavigationTarget.ACCOUNT.index] = new AccountPresenter(app);
            controls[NavigationTarget.LOGIN.index] = new LoginListener(app);
            controls[NavigationTarget.APPLY.index] = new ApplyPresenter(app);

            // A deep link takes priority; in that case any pending navigation stays stored.
            if (hasDeepLink) {
                currentSection = NavigationTarget.APPLY;
                Analytics.getInstance().setAppType(Analytics.AnalyticsAppType.HOST_APP);
                controls[NavigationTarget.APPLY.index] = new ApplyPresenter3(app);
                hasDeepLink = false;
            } else if (hasPendingNavigation) {
                navigateTo(pendingSection, pendingControl);
                // Cleared so that the next state built reports a view change.
                currentControl = null;
                pendingSection = null;
                pendingControl = null;
                hasPendingNavigation = false;
            } else {
                // settings must already be set by loadDependencies.
                if (settings.shouldPromptDataShare()) {
                    currentSection = NavigationTarget.APPLY;
                } else {
                    currentSection = NavigationTarget.LOGIN;
                }
            }
        }
    }

    /**
     * Validates control's existence and sets target section
     */
    public final void setTargetSection(NavigationTarget section)
    {
        synchronized (lock) {
            if (controls[section.index] != null) {
                targetSection = section;
            } else {
                throw new IllegalStateException("Trying to navigate to null View Control " + section.name());
            }
        }
    }

    /**
     * Makes the target section current; if it has no control, falls back to the selected tab or to login
     */
    public final void validateSection()
    {
        synchronized (lock) {
            if (controls[targetSection.index] == null) {
                // A section that allows empty falls back to the selected tab when logged in, and
                // to login otherwise.
                if (targetSection.allowsEmpty) {
                    AccountState state = app.getSessionManager().getLoginState();
                    if (state.getLoginState() == AccountState.LoginState.LOGGED_IN) {
                        targetSection = selectedTab;
                    } else {
                        targetSection = NavigationTarget.LOGIN;
                    }
                } else {
                    throw new IllegalStateException("Trying to navigate to null View Control " + targetSection.name());
                }
            }

            currentSection = targetSection;
        }
    }

    /**
     * Removes view control stack and controls
     */
    public final void clearSection(NavigationTarget section)
    {
        synchronized (lock) {
            int primaryIndex = section.index;
            backStacks.get(primaryIndex).clear();
            controls[primaryIndex] = null;
        }
    }

    /**
     * Sets a new control and clears the backstack
     */
    public final void setSectionControl(NavigationTarget section, ViewFactory2 viewControl)
    {
        synchronized (lock) {
            int primaryIndex = section.index;
            backStacks.get(primaryIndex).clear();
            controls[primaryIndex] = viewControl;
        }
    }

    /** The screen a flow was opened from (clearHistory); kept while a screen of the flow opens it again. */
    public ViewFactory2 flowStart;

    public final void markFlowStart()
    {
        synchronized (lock) {
            Deque<ViewFactory2> stack = backStacks.get(getSection().index);
            if (flowStart == null || !stack.contains(flowStart)) {
                flowStart = stack.peekFirst();
            }
        }
    }

    /**
     * Pops backstack to lowest element (removing previous "last" element) and sets it as the current control
     */
    public final void popToRoot(NavigationTarget section)
    {
        synchronized (lock) {
            int primaryIndex = section.index;
            Deque<ViewFactory2> stack = backStacks.get(primaryIndex);
            // The root is the oldest stacked control, or the current control when the stack is
            // empty.
            ViewFactory2 last = stack.isEmpty() ? controls[primaryIndex] : stack.pollLast();
            stack.clear();
            controls[primaryIndex] = last;
        }
    }

    /**
     * Navigates right away when the stacks exist and navigation is ready, otherwise keeps it as pending navigation
     */
    public final void deferNavigation(NavigationTarget section, ViewFactory2 control) {
        synchronized (lock) {
            // Only one navigation can be pending; a later call overwrites an earlier one.
            if (backStacks.isEmpty() || !isReady) {
                pendingSection = section;
                pendingControl = control;
                hasPendingNavigation = true;
            } else {
                navigateTo(section, control);
                currentControl = null;
            }
        }
    }

    /**
     * Navigates to account panel with the specified view control
     */
    public final void navigateToAccount(ViewFactory2 viewControl)
    {
        OperationList.OperationListBuilder builder = new OperationList.OperationListBuilder();
        builder.addToSection(NavigationTarget.ACCOUNT);
        builder.addToViewControl(NavigationTarget.ACCOUNT, viewControl);

        app.getScreenController().navigate(builder.build());
    }

    /**
     * Checks if the current section can go back
     */
    public boolean canGoBack()
    {
        synchronized (lock) {
            if (backStacks.isEmpty()) {
                return false;
            }

            // Back is blocked while a dialog is showing.
            if (app.getDialogManager().isShowingDialog()) {
                return false;
            }

            // A listener that can dismiss itself allows back even when the stack is empty.
            if (currentControl != null && (currentControl instanceof NavigationListener) && (((NavigationListener) currentControl).canDismiss())) {
                return true;
            }

            int primaryIndex = currentSection.index;
            if (!backStacks.get(primaryIndex).isEmpty()) {
                return true;
            }

            // With an empty stack, such a section can go back only while it still has a control,
            // which popSection then clears.
            if (currentSection.allowsEmpty) {
                return controls[primaryIndex] != null;
            }
        }
        return false;
    }

    /**
     * handles the push notification routing to correct screen
     *
     * @param notification
     */
    public NavigationState handlePushNotification(GpPushNotification notification)
    {
        // condition to check if the url notification is received then the action type will be handled here
        synchronized (lock) {
            // Uses Locale.US so the comparison does not depend on the device locale.
            String scriptType = notification.getScriptType().toUpperCase(Locale.US);
            if ("URL".equals(scriptType)) {
                // URL notifications are routed before the login and last-four checks.
                return handleUrlNavigation(currentState(), scriptType, notification.getScriptValue());
            } else if ("EXTURL".equals(scriptType)) {
                ViewAccessibility.openUrl(notification.getScriptValue());
                return currentState();
            }

            PushNotificationScreen screen = new PushNotificationScreen(app, notification);

            // A null return means the notification was rejected because the last four did not
            // match, so callers must handle null.
            if (session.isLoggedIn()) {
                // compare last four
                if (TextUtils.equals(notification.getLastFour(), session.last4)) {
                    // Discards every stack before routing, so back from the target does not return
                    // to earlier screens.
                    reset();
                    initialize();
                    return navigateTo(NavigationTarget.ACCOUNT, screen.routeToScreen());
                } else {
                    // reject
                    return null;
                }
            } else {
                // While logged out, the account screen is queued and login is shown with a
                // listener that carries the notification.
                navigateToAccount(screen.routeToScreen());
                currentSection = NavigationTarget.LOGIN;
                return replaceControl(NavigationTarget.LOGIN, new LoginListener(app, new MultiAccountSelector(app, notification)));
            }
        }

    }

    /**
     * Opens the quick screen or apply flow for a quick screen request, otherwise returns the current state
     */
    public NavigationState handleRequest(Processable processable)
    {
        synchronized (lock) {
            if (processable instanceof QuickScreenScriptAction) {
                reset();
                initialize();

                ViewFactory2 target;
                ConfigManager2 strings = app.getNetworkClient();
                // Defaults to false, which falls back to the plain apply screen.
                if (strings.getSettings().getBoolean("quickScreen", false)) {
                    QuickScreenScriptAction action = (QuickScreenScriptAction)processable;
                    target = new QuickScreenOfferScreen(app, action);
                } else {
                    target = new ApplyPresenter(app);
                }
                return navigateTo(NavigationTarget.APPLY, target);
            }

            return currentState();
        }
    }

    /**
     * perform navigation
     */
    public NavigationState navigate(OperationList route)
    {
        if (route == null) {
            throw new IllegalArgumentException("Route can not be null");
        }

        synchronized (lock) {
            // rewind backstack by default
            targetSection = currentSection;

            // Operations run in order, and a later one can override targetSection set by an
            // earlier one.
            for (OperationList.Operation operation : route.operations) {
                switch (operation.opCode) {
                    case BACK:
                        popSection(operation.section);
                        break;
                    case TO_VIEW_CONTROL:
                        pushControl(operation.section, operation.viewControl);
                        break;
                    case TO_SECTION:
                        setTargetSection(operation.section);
                        break;
                    case POP_TO_TAG:
                        popToTag(operation.section, operation.tag);
                        break;
                    case POP_TO_ROOT:
                        popToRoot(operation.section);
                        break;
                    case POP_ALL_THEN_VC:
                        setSectionControl(operation.section, operation.viewControl);
                        break;
                    case POP_ALL:
                        clearSection(operation.section);
                        break;
                }
            }

            // Validated once, after all operations have run.
            validateSection();

            return getState();
        }
    }

    /**
     * Pops backstack to previous control, or resolves new control and section if backstack is empty
     */
    public final void popSection(NavigationTarget section)
    {
        synchronized (lock) {
            // A listener that can dismiss itself consumes the back press, and the stacks stay
            // untouched.
            if (currentControl instanceof NavigationListener) {
                if (((NavigationListener) currentControl).canDismiss()) {
                    ((NavigationListener) currentControl).onDismiss3();
                    return;
                }
            }

            // A Dismissible is dismissed, and the pop still goes ahead.
            if (currentControl instanceof Dismissible) {
                ((Dismissible) currentControl).dismiss();
            }

            // pop the backstack, or 'rewind' back to allowed empty section
            int primaryIndex = section.index;
            Deque<ViewFactory2> stack = backStacks.get(primaryIndex);

            if (stack.isEmpty()) {
                if (section.allowsEmpty) {
                    // Clearing the control makes validateSection fall back to the selected tab or
                    // to login.
                    controls[primaryIndex] = null;
                }
                // nothing left to pop, resolve where to go instead
                Redirect destination = resolveSection(section);
                if (destination != null && destination.section != null) {
                    targetSection = destination.section;
                }
            } else {
                // backstack available, rewind (past the screens of a flow, to the screen it was opened from)
                while (flowStart != null && stack.contains(flowStart) && stack.peekFirst() != flowStart) {
                    stack.pollFirst();
                }
                flowStart = null;
                controls[primaryIndex] = stack.pollFirst();
                if (section == NavigationTarget.LOGIN) {
                    // Once its stack is drained, login shows itself again.
                    if (stack.isEmpty()) {
                        targetSection = NavigationTarget.LOGIN;
                    }
                }
            }
         }
    }

    /**
     * Sets current section's control by popping controls until one is found matching target tag
     */
    public final void popToTag(NavigationTarget section, String tag)
    {
        synchronized (lock) {
            int primaryIndex = section.index;
            Deque<ViewFactory2> stack = backStacks.get(primaryIndex);

            if (!stack.isEmpty()) {
                // pop back stack to an instance matching provided tag
                while (!stack.isEmpty()) {
                    controls[primaryIndex] = stack.pollFirst();
                    ViewFactory2 top = controls[primaryIndex];
                    if (top instanceof ViewFactory2.ScreenListener) {
                        if (tag.equalsIgnoreCase(((ViewFactory2.ScreenListener) top).getTag())) {
                            break;
                        }
                    }
                }
            } else if (section == NavigationTarget.TUTORIAL) {
                // nothing to rewind back to
                controls[primaryIndex] = null;
            }
        }
    }

    /**
     * Handles incoming script action and processes it accordingly
     */
    public NavigationState handleScript(String rule, String action) {
        synchronized (lock) {
            // An empty rule or action returns the current state unchanged.
            if (TextUtils.isEmpty(rule) || TextUtils.isEmpty(action)) {
                return currentState();
            }

            NavigationState result = currentState();
            switch (rule.toUpperCase(Locale.US)) {
                case "URL":
                    result = handleUrlNavigation(result, rule, action);
                    break;
                case "EXTURL":
                    ViewAccessibility.openUrl(action);
                    break;
                default:
                    break;
            }

            return result;
        }
    }

    /**
     * Shows the URL screen in the account or login section, or defers it to login while the stacks do not exist yet
     *
     * @return the given state when the navigation is deferred
     */
    public final NavigationState handleUrlNavigation(NavigationState result, String rule, String action)
    {
        synchronized (lock) {
            SharePdfItem screen = new SharePdfItem(app, "", action);
            // Once the stacks exist, the screen opens in account when logged in and in login
            // otherwise.
            if (!backStacks.isEmpty()) {
                NavigationTarget section = (session.isLoggedIn()) ? NavigationTarget.ACCOUNT : NavigationTarget.LOGIN;
                return navigateTo(section, screen);
            } else {
                // With no stacks yet, deferNavigation always stores this as pending, and
                // initialize later replays it.
                deferNavigation(NavigationTarget.LOGIN, screen);
            }

            return result;
        }
    }

    /**
     * Navigates to control and section
     * Acquires lock, then sets new control and target section
     * Then sets current section, and builds new navigation state
     *
     * @return Built state
     */
    public NavigationState navigateTo(NavigationTarget section, ViewFactory2 viewControl) {
        synchronized (lock) {
            if (viewControl != null) {
                pushControl(section, viewControl);
            } else {
                // A null control only switches section without validation. getState throws if that
                // section has no control.
                targetSection = section;
            }

            currentSection = targetSection;

            return getState();
        }
    }

    /**
     * Navigation State object that represents current navigation status
     */
    public static final class NavigationState {

        public final NavigationTarget section;
        public final NavigationTarget tab;
        public final ViewFactory2 control;
        public final ViewFactory2 foregroundControl;

        public final boolean changed;
        public final boolean tabChanged;
        /**
         * True when the section has no earlier controls to go back to.
         */
        public final boolean stackEmpty;

        public NavigationState(NavigationTarget section, NavigationTarget selectedTab, ViewFactory2 control, ViewFactory2 foregroundControl, boolean changed, boolean tabChanged, boolean hasNoBacktrack) {
            this.section = section;
            this.tab = selectedTab;
            this.control = control;
            this.foregroundControl = foregroundControl;
            this.changed = changed;
            this.tabChanged = tabChanged;
            this.stackEmpty = hasNoBacktrack;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("Current Section ");
            if (section != null) {
                sb.append(section.name());
            } else {
                sb.append("null");
            }

            sb.append(" Selected Tab ");

            if (tab != null) {
                sb.append(tab.name());
            } else {
                sb.append("null");
            }

            sb.append("\nCurrent Ctrl ");
            if (control != null) {
                sb.append(control.getClass().getSimpleName());
            } else {
                sb.append("null");
            }

            sb.append(" fgCtrl ");
            if (foregroundControl != null) {
                sb.append(foregroundControl.getClass().getSimpleName());
            } else {
                sb.append("null");
            }

            sb.append("\nchanged ");
            sb.append(changed);

            return sb.toString();
        }
    }

    /**
     * Section representing where to redirect after history is drained
     */
    public static final class Redirect {

        /**
         * Null means no redirect.
         */
        public NavigationTarget section = null;
    }

    /** The screen below the current one in its section, or null. */
    public ViewFactory2 getPreviousScreen()
    {
        synchronized (lock) {
            return backStacks.isEmpty() ? null : backStacks.get(getSection().index).peekFirst();
        }
    }

    public void resetHistory()
    {
        reset();
    }

    /** The host's apply start goes straight to the apply flow, without the interstitial. */
    public void skipDefaultInterstitial()
    {
        requestDeepLink();
    }

    public void setEnabled(boolean enabled)
    {
        if (enabled) {
            resumeNavigation();
        } else {
            pauseNavigation();
        }
    }
}
