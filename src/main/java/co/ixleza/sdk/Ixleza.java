package co.ixleza.sdk;

import android.app.Application;
import android.content.Context;

import co.ixleza.sdk.models.SdkStatus;
import co.ixleza.sdk.other.log.LogLevel;
import co.ixleza.sdk.rental.addToCart.CarRentalAddToCart;
import co.ixleza.sdk.rental.addToCart.HotelRentalAddToCart;
import co.ixleza.sdk.rental.base.AccountType;
import co.ixleza.sdk.rental.order.RentalOrder;
import co.ixleza.sdk.rental.progress.CarRentalProgress;
import co.ixleza.sdk.rental.progress.HotelRentalProgress;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Entry point of the Ixleza SDK: initialization, logging settings and event tracking.
 */
public class Ixleza {

    /**
     * Created lazily by getInstance(); all other state lives in static fields shared by every
     * instance.
     */
    private static Ixleza instance;

    /**
     * Each executor runs one task at a time in submission order; all three are handed to the
     * EventDispatcher.
     */
    static ExecutorService eventExecutor = Executors.newSingleThreadExecutor();
    static ExecutorService dbExecutor = Executors.newSingleThreadExecutor();
    static ExecutorService networkExecutor = Executors.newSingleThreadExecutor();

    /**
     * These are assigned once inside initialize() and read from any thread, hence volatile.
     */
    protected static volatile Tagged storage;
    protected static volatile Identifiable eventManager;
    protected static volatile VerifiedSetListener verifiedListener;
    protected static volatile boolean initialized;
    protected static volatile boolean preverifiedOnly;
    /**
     * Only set by trackClickLink, and only after the query carried a tracked source parameter.
     */
    public static URL lastClickedIxlezaLink = null;
    /**
     * Events logged before initialization; at most ten are kept.
     */
    protected List<Event> recentEvents = new ArrayList<>();

    /**
     * Stop tracking events.
     */
    public void stopTracking() {
        // Before initialize() has created the event manager this does nothing.
        if (eventManager != null) {
            ((EventDispatcher) eventManager).stopCollecting();
        }
    }

    /**
     * Start tracking events.
     */
    public void startTracking() {
        // Collection is switched on first, then the session is restored, then the visit state is
        // sent.
        if (eventManager != null) {
            ((EventDispatcher) eventManager).startCollecting();
            ((EventDispatcher) eventManager).restoreSession();
            ((EventDispatcher) eventManager).sendVisitState();
        }
    }

    public static Ixleza getInstance() {
        if (instance == null) {
            instance = new Ixleza();
        }
        return instance;
    }

    /**
     * Tracking is never disabled in this build.
     */
    public static boolean isDisabled() {
        // This always returns false, so canTrack() depends only on the initializer status and
        // ensureVisitActive() always returns false.
        return !true;
    }

    /**
     * Returns the current session, or null before the storage has been initialized.
     */
    public Trackable2 getSession() {
        // The visit duration is passed so the session can be resolved against the current
        // interval.
        return storage == null ? null : ((ServiceLocator) storage).getSession(getVisitDuration());
    }

    /**
     * Context Info
     * <p>
     * Returns whether or not context data is tracked and saved.
     */
    public boolean getIsContextInfoTrackingEnabled() {
        // canTrack() is checked first, so a disallowed status reports false even when a session
        // exists.
        if (canTrack() && storage != null && getSession() != null) {
            return ((VisitSession) getSession()).isContextInfoEnabled();
        }
        return false;
    }

    /**
     * Sets the logging level of the SDK.
     *
     * @param logLevel The new value of logLevel
     */
    public void setLogLevel(LogLevel logLevel) {
        Logger3.setLogLevel(logLevel);
    }

    /**
     * Returns the current logging level.
     *
     * @return The current value of logLevel
     */
    public LogLevel getLogLevel() {
        return Logger3.getCurrentLevel();
    }

    /**
     * Visit Duration
     *
     * @return The visit duration of the event manager, 30 before initialization.
     */
    public Integer getVisitDuration() {
        // Falls back to 30 until the event manager exists.
        return eventManager == null ? 30 : ((EventDispatcher) eventManager).getDefaultInterval();
    }

    /**
     * Sets whether or not context data should be tracked and saved.
     *
     * @param contextEnabled The new value of the setting.
     */
    public void setIsContextInfoTrackingEnabled(boolean contextEnabled) {
        Trackable2 session = getSession();
        // Before initialization the setting is silently dropped.
        if (storage != null && session != null) {
            ((VisitSession) session).setContextInfoEnabled(contextEnabled);
        }

    }

    /**
     * Logs a viewed product category.
     *
     * @param category The current value of category.
     */
    public void trackViewCategory(ProductCategory category) {
        if (!canTrack()) {
            return;
        }

        // The explicit isEmpty() check is needed because allPresent() tests toString(), and an
        // empty list prints as "[]", which is not empty.
        if (category == null || !allPresent(category.getUrl(), category.getItemIds()) || category.getItemIds().isEmpty()) {
            reportInvalidEvent("ViewCategory");
            return;
        }

        boolean isProductIdsPresent = allPresent(category.getItemIds());
        if (isProductIdsPresent) {
            enqueueEvent(new ViewCategoryEvent(category));
        } else {
            reportInvalidEvent("ViewCategory");
        }
    }

    /**
     * Logs a viewed search result category.
     */
    public void trackViewSearch(ProductCategory category) {
        if (!canTrack()) {
            return;
        }

        if (category == null || !allPresent(category.getUrl(), category.getItemIds()) || category.getItemIds().isEmpty()) {
            reportInvalidEvent("ViewSearch");
            return;
        }

        boolean isProductIdsPresent = allPresent(category.getItemIds());
        if (isProductIdsPresent) {
            enqueueEvent(new ViewSearchEvent(category));
        } else {
            reportInvalidEvent("ViewSearch");
        }
    }

    /**
     * Logs the plain identifier of a logged-in user.
     *
     * @param identifier The current value of identifier
     */
    public void trackLoggedIn(String identifier) {

        // Argument order is identifier, isHashed, isSignUp, is1pAuthenticated, phone, accountType,
        // affiliateNumber.
        trackUserEvent(
                identifier,
                false,
                false,
                false,
                null,
                null,
                null);
    }

    /**
     * Logs the hashed identifier of a logged-in user.
     */
    public void trackHashedLoggedIn(String identifier) {
        trackUserEvent(
                identifier,
                true,
                false,
                false,
                null,
                null,
                null);
    }

    public void trackHashedSignUp(String identifier) {
        trackUserEvent(
                identifier,
                true,
                true,
                false,
                null,
                null,
                null);
    }

    /**
     * Logs the plain identifier of a signed-up user.
     *
     * @param identifier The identifier of a signed-up user.
     */
    public void trackSignUp(String identifier) {
        trackUserEvent(
                identifier,
                false,
                true,
                false,
                null,
                null,
                null);
    }

    /**
     * Logs the plain identifier and phone number of a logged-in user.
     *
     * @param identifier  The identifier of a logged-in user.
     * @param phoneNumber Phone number of a logged-in user.
     */
    public void trackLoggedIn(String identifier, Long phoneNumber) {
        // Plain variants take the phone as a Long; hashed variants take a String.
        trackUserEvent(
                identifier,
                false,
                false,
                false,
                PhoneFormatter.fromLong(phoneNumber),
                null,
                null);
    }

    public void trackHashedLoggedIn(String identifier, String phoneNumber) {
        trackUserEvent(
                identifier,
                true,
                false,
                false,
                PhoneFormatter.fromString(phoneNumber),
                null,
                null);
    }

    /**
     * Logs the plain identifier and phone number of a signed-up user.
     *
     * @param identifier  The identifier of a signed-up user.
     * @param phoneNumber Phone number of a signed-up user.
     */
    public void trackSignUp(String identifier, Long phoneNumber) {
        trackUserEvent(
                identifier,
                false,
                true,
                false,
                PhoneFormatter.fromLong(phoneNumber),
                null,
                null);
    }

    public void trackHashedSignUp(String identifier, String phoneNumber) {
        trackUserEvent(
                identifier,
                true,
                true,
                false,
                PhoneFormatter.fromString(phoneNumber),
                null,
                null);
    }

    /**
     * Logs that a user has elected to opt in to receive text marketing. The phone number is only
     * sent when the access key is accepted.
     *
     * @param phoneNumber The phone number that is being opted in to receive text marketing.
     */
    public void trackTextOptIn(Long phoneNumber, String accessKey, String platformIds) {
        if (!canTrack()) {
            return;
        }

        if (eventManager != null) {
            // The key must match this exact string, and a null accessKey throws
            // NullPointerException. Any other value only logs and sends nothing.
            if (accessKey.equals("933395350587")) {
                Logger3.mainHandler.logInfo(false, "TextOptIn AccessKey accepted");
                ((EventDispatcher) eventManager).sendPhoneNumber(PhoneFormatter.fromLong(phoneNumber), platformIds);
            } else {
                Logger3.mainHandler.logInfo(true, "TextOptIn AccessKey NOT accepted");
            }
        }
    }

    /**
     * Logs a user adding an item to the cart.
     *
     * @param productId The product id of the item being added to the cart.
     */
    public void trackAddToCart(String productId) {
        if (!canTrack()) {
            return;
        }

        boolean areParamsValid = allPresent(productId);
        if (areParamsValid) {
            enqueueEvent(new AddToCartEvent2(productId));
        } else {
            reportInvalidEvent("AddToCart");
        }
    }

    public void trackCarRentalAddToCart(CarRentalAddToCart cart) {
        // Invalid rental input is dropped without reportInvalidEvent. The event goes straight to
        // the dispatcher, not through enqueueEvent, so it is never buffered.
        if (!canTrack() || eventManager == null || !cart.isValid()) {
            return;
        }
        CarRentalAddToCartEvent event = new CarRentalAddToCartEvent(cart);
        ((EventDispatcher) eventManager).trackEvent(event);
    }

    public void trackCarRentalProgress(CarRentalProgress progress) {
        if (!canTrack() || eventManager == null || !progress.isValid()) {
            return;
        }
        CarRentalProgressEvent event = new CarRentalProgressEvent(progress);
        ((EventDispatcher) eventManager).trackEvent(event);
    }

    public void trackHotelRentalAddToCart(HotelRentalAddToCart cart) {
        if (!canTrack() || eventManager == null || !cart.isValid()) {
            return;
        }
        HotelRentalAddToCartEvent event = new HotelRentalAddToCartEvent(cart);
        ((EventDispatcher) eventManager).trackEvent(event);
    }

    public void trackHotelRentalProgress(HotelRentalProgress progress) {
        if (!canTrack() || eventManager == null || !progress.isValid()) {
            return;
        }
        HotelRentalProgressEvent event = new HotelRentalProgressEvent(progress);
        ((EventDispatcher) eventManager).trackEvent(event);
    }

    /**
     * Objects
     * <p>
     * Tracks an individual order.
     *
     * @param order The Order object to be tracked.
     */
    public void trackPurchase(Order order) {
        if (!canTrack()) {
            return;
        }

        if (order == null) {
            reportInvalidEvent("Purchase");
            return;
        }

        // Null was handled above because isValidOrder dereferences the order without checking.
        if (isValidOrder(order)) {
            enqueueEvent(new PurchaseEvent(order));
        } else {
            reportInvalidEvent("Purchase");
        }
    }

    /**
     * Tracks multiple orders in one batch. Only orders with a valid website ID and a valid order
     * are sent.
     *
     * @param purchases A list of customOrders to be tracked
     */
    public void trackMultiplePurchases(List<CustomOrder> purchases) {
        if (!canTrack()) {
            return;
        }

        if (purchases != null && purchases.size() != 0) {
            ArrayList<CustomOrder> filteredOrders = new ArrayList<>();
            for (CustomOrder customOrder : purchases) {
                // Each order is filtered on its own, so one bad order does not reject the batch.
                // Only an empty result is reported.
                if (WebsiteId.of(customOrder.websiteId) != null && isValidOrder(customOrder.order)) {
                    filteredOrders.add(customOrder);
                }
            }
            if (!filteredOrders.isEmpty()) {
                // Batches are not buffered before initialization; they are dropped with an error
                // log.
                trackPurchases(filteredOrders);
            } else {
                reportInvalidEvent("MultiplePurchases");
            }
        } else {
            reportInvalidEvent("MultiplePurchases");
        }
    }

    /**
     * Verifies the website ID (or the session's current one) and starts or stops tracking
     * according to the returned status.
     */
    public void verifyWebsite(WebsiteId websiteIdNum) {
        if (storage == null) {
            return;
        }
        // An explicit ID takes precedence; otherwise the session's current page ID is verified
        // again.
        WebsiteId idNum = websiteIdNum != null ? websiteIdNum : ((VisitSession) getSession()).getCurrentPageId();
        if (idNum == null) {
            return;
        }
        // The page ID and the multi-session flag are stored before the status is acted on,
        // whatever the status is.
        Function2<SdkStatus, Set, Unit> onStatus = (status, allowed) -> {
            ((VisitSession) getSession()).setCurrentPageId(idNum);
            ((VisitSession) getSession()).enableMultiSession(preverifiedOnly);
            // Non-ACTIVE statuses other than UNDEFINED and INACTIVE leave tracking unchanged.
            if (status != SdkStatus.ACTIVE) {
                if (status == SdkStatus.UNDEFINED || status == SdkStatus.INACTIVE) {
                    stopTracking();
                    Logger3.mainHandler.logInfo(true, "Website ID isn't verified or activated.");
                }
            } else {
                // ensureVisitActive() returns false here, so every ACTIVE status restarts tracking
                // and applies the allowed set.
                if (!ensureVisitActive()) {
                    startTracking();
                    if (verifiedListener != null) {
                        ((ModificationRegistry) verifiedListener).addModifications(allowed);
                    }
                }
            }
            return Unit.INSTANCE;
        };
        ((SdkInitializer) ((ServiceLocator) storage).getInitializer()).initialize(idNum, onStatus);
    }

    /**
     * The same message is sent both as a warning and as an info log.
     */
    public void reportInvalidEvent(String name) {
        // One place for logging warning for debug purpose

        String message = String.format("Unfortunately, event \"%s\" hasn't been tracked since you have provided a nullable parameter or a not valid one.", name);
        Logger3.mainHandler.warn(message, null);
        Logger3.mainHandler.logInfo(true, message);
    }

    /**
     * In order to start working with SDK, you must call this function before you call your first
     * Ixleza event.
     *
     * @param context Android context
     * @param websiteNumber identifier
     * @param staging is staging
     * @param preverifiedOnly flag handed to the session once the website has been verified
     */
    public void initialize(Context context, long websiteNumber, boolean staging, boolean preverifiedOnly) {
        // WebsiteId.of returns null for a rejected number, and nothing is changed in that case.
        WebsiteId websiteIdNum = WebsiteId.of(websiteNumber);
        if (websiteIdNum == null) {
            Logger3.mainHandler.logInfo(true, "Website ID is wrong. It should be a positive non-zero value.");
            return;
        }

        // Staging and preverifiedOnly are reapplied on every call, even after the SDK is
        // initialized.
        EnvironmentConfig.setStaging(staging);

        // This assigns the static field; the instance qualifier does not make it per-instance.
        this.preverifiedOnly = preverifiedOnly;

        // Only the first call builds storage and the event manager; later calls just re-verify the
        // website.
        if (!initialized) {
            synchronized (Ixleza.class) {
                initStorage(context);
                if (!isDisabled()) {
                    initEventManager(recentEvents);
                }

                initialized = true;
            }
        }

        verifyWebsite(websiteIdNum);
    }

    private static void initStorage(Context context) {
        if (storage == null && context != null) {
            synchronized (ServiceLocator.class) {
                storage = new ServiceLocator(context, "IXLEZA.DB");
                // Lifecycle callbacks are registered only when the application context is an
                // Application.
                if (context.getApplicationContext() instanceof Application) {
                    ((Application) context.getApplicationContext())
                            .registerActivityLifecycleCallbacks(((ServiceLocator) storage).getActivityCallbacks());
                }
            }
        } else {
            // Reached when storage already exists or the context is null.
            Logger3.mainHandler.error("You must call Ixleza.initialize() function first.", LogLevel.DEBUG);
        }
    }

    /**
     * Creates the event manager and logs all events collected before it existed.
     */
    private static void initEventManager(List<Event> recentEvents) {
        // The listener is read first because the dispatcher takes it as a constructor argument.
        verifiedListener = ((ServiceLocator) storage).getVerifiedListener();
        eventManager = new EventDispatcher(
                storage,
                eventExecutor,
                verifiedListener,
                dbExecutor,
                networkExecutor);
        ((EventDispatcher) eventManager).processPrecontextEvents(recentEvents);
        // Emptied after the dispatcher has processed it, so buffered events are not handed over
        // twice.
        recentEvents.clear();
    }

    private void enqueueEvent(Event event) {
        if (eventManager != null) {
            Logger3.mainHandler.info("Log \"" + event.name() + "\" from user", null);
            ((EventDispatcher) eventManager).trackEvent(event);
        } else {
            // The oldest event is dropped once ten are buffered. With ten queued, an eleventh
            // removes index 0 and the size stays at ten.
            int limit = 9;
            if (recentEvents.size() > limit) {
                int index = 0;
                recentEvents.remove(index);
            }
            recentEvents.add(event);

            Logger3.mainHandler.error("You must call Ixleza.initialize() function first.",
                    LogLevel.DEBUG);
        }
    }

    private void enqueueEvents(Event first, Event second) {
        if (eventManager != null) {
            Logger3.mainHandler.info("Log \"" + first.name() + "\" from user", null);
            ((EventDispatcher) eventManager).trackEventWithSecondary(first, second);
        } else {
            // Each event is checked separately. With ten buffered, both of the two oldest are
            // dropped so the pair is kept together.
            int limit = 9;
            int index = 0;
            if (recentEvents.size() > limit) {
                recentEvents.remove(index);
            }
            recentEvents.add(first);

            if (recentEvents.size() > limit) {
                recentEvents.remove(index);
            }
            recentEvents.add(second);
            Logger3.mainHandler.error("You must call Ixleza.initialize() function first.",
                    LogLevel.DEBUG);
        }
    }

    /**
     * Unlike enqueueEvent, nothing is buffered here before initialization.
     */
    private void trackEvents(List<Event> events) {
        if (eventManager != null) {
            Logger3.mainHandler.info("Log multiple events from user", null);
            ((EventDispatcher) eventManager).saveEvents(events);
        } else {
            Logger3.mainHandler.error("You must call Ixleza.initialize() function first.",
                    LogLevel.DEBUG);
        }
    }


    private void trackPurchases(List<CustomOrder> orders) {
        if (eventManager != null) {
            Logger3.mainHandler.info("Log multiple purchases from user", null);
            ((EventDispatcher) eventManager).processCustomOrders(orders);
        } else {
            Logger3.mainHandler.error("You must call Ixleza.initialize() function first.",
                    LogLevel.DEBUG);
        }
    }

    /**
     * The website ID is pushed to the measurable only when tracking is disabled and the stored
     * version is not lower.
     */
    private static boolean ensureVisitActive() {
        boolean disabled = isDisabled();
        if (storage != null && disabled) {
            PreferencesStore preferences = ((ServiceLocator) storage).getPreferencesStore();
            if (preferences != null) {
                boolean lowerVersion = ((SharedPrefsStore) preferences).isLowerVersion();
                if (!lowerVersion) {
                    applyWebsiteId();
                }
            }
        }

        return disabled;
    }

    public static boolean canTrack() {
        // While storage or its initializer is missing, this returns true so events can be
        // buffered. Afterwards the status must allow the database or the preverified list.
        return !isDisabled() && (storage == null || ((ServiceLocator) storage).getInitializer() == null
                || ((SdkInitializer) ((ServiceLocator) storage).getInitializer()).getStatus().allowsToSaveEventsToDatabase()
                || ((SdkInitializer) ((ServiceLocator) storage).getInitializer()).getStatus().allowsToSaveEventsToPreverifiedList());

    }

    private static void applyWebsiteId() {
        Measurable measurable = ((ServiceLocator) storage).getMeasurable();
        WebsiteId website = ((VisitSession) instance.getSession()).getCurrentPageId();
        if (measurable != null && website != null) {
            ((EventStore) measurable).setWebsiteId(website);
        }
    }


    /**
     * Link
     * <p>
     * Logs a click on a link pointing to the app. Only links whose query contains
     * "ibx_source" or "sms_source" are tracked; the "ueh" and "sms_uph" parameters identify the
     * user by e-mail or phone.
     *
     * @param learnMoreLink A url to the link user has clicked <br>
     */
    public void trackLink(URL learnMoreLink) {
        if (!canTrack()) {
            return;
        }
        trackClickLink(
                learnMoreLink,
                false
        );
    }

    /**
     * isNeedSendParamsEvent is unboxed later, so it must not be null.
     */
    public void trackLink(URL url, Boolean isNeedSendParamsEvent) {
        if (!canTrack()) {
            return;
        }
        trackClickLink(url, isNeedSendParamsEvent);


    }

    /**
     * Logs a custom event with the given name and data.
     */
    public void trackCustom(String eventName, HashMap<String, String> data) {
        if (!canTrack()) {
            return;
        }

        if (allPresent(eventName)) {
            enqueueEvent(new CustomEvent(eventName, data));
        } else {
            reportInvalidEvent("Custom");
        }
    }

    /**
     * Logs when a user selects a different sku in your store.
     */
    public void trackSelectSku(String itemId, String itemGroupId) {
        if (!canTrack()) {
            return;
        }

        boolean areParamsValid = allPresent(itemId, itemGroupId);
        if (areParamsValid) {
            enqueueEvent(new SelectSkuEvent(itemId, itemGroupId));
        } else {
            reportInvalidEvent("SelectSku");
        }
    }

    /**
     * Logs when a user empties the cart.
     */
    public void trackEmptyCart() {
        if (!canTrack()) {
            return;
        }

        enqueueEvent(new EmptyCartEvent());
    }

    /**
     * Logs when a product item page view occurs.
     */
    public void trackViewItem(String itemId, String itemGroupId) {
        if (!canTrack()) {
            return;
        }

        if (allPresent(itemId, itemGroupId)) {
            enqueueEvent(new ViewItemEvent(itemId, itemGroupId));
        } else {
            reportInvalidEvent("ViewItem");
        }
    }

    public void trackScreenView(URL url, ScreenType pageType) {
        if (!canTrack()) {
            return;
        }

        if (allPresent(url)) {
            enqueueEvent(new ScreenViewEvent(url.toString(), EventNames2.screenTypeName(pageType)));
        } else {
            reportInvalidEvent("ScreenView");
        }
    }

    /**
     * Push Notification Opened
     * <p>
     * Logs that a push notification has been opened.
     *
     * @param detailsMap The payload of the push; its "data" entry is used when present
     */
    public void trackAppPushOpened(Map detailsMap) {
        // The payload is unwrapped before canTrack(). The map must be non-null, and a "data" entry
        // must itself be a Map.
        Map data = unwrapData(detailsMap);
        if (!canTrack()) {
            return;
        }

        boolean areParamsValid = allPresent(data);
        if (areParamsValid) {
            enqueueEvent(new ClickEvent(data));
        } else {
            reportInvalidEvent("SetNotificationToken");
        }
    }

    public void trackRentalPurchase(RentalOrder rentalOrder) {
        if (!canTrack()) {
            return;
        }

        if (isValidOrder(rentalOrder.getOrder())) {
            PurchaseEvent purchase = new PurchaseEvent(rentalOrder.getOrder());
            // The customer of a rental order is logged as first-party authenticated.
            LoggedInEvent logLoggedIn = new LoggedInEvent(
                    rentalOrder.getOrder().customer.email,
                    rentalOrder.getOrder().customer.isHashed,
                    UserAction.LOGGED_IN,
                    true,
                    PhoneFormatter.fromString(rentalOrder.getOrder().customer.phone),
                    rentalOrder.getAccountType(),
                    rentalOrder.getAffiliateNumber());
            // The logged-in event goes first and the purchase is its secondary.
            enqueueEvents(logLoggedIn, purchase);
        } else {
            reportInvalidEvent("RentalPurchase");
        }
    }

    /**
     * Push Notification Delivered
     * <p>
     * Logs that the app received a push notification.
     *
     * @param extras The payload of the push received; its "data" entry is used when present
     */
    public void trackAppPushDelivered(Map extras) {
        Map data = unwrapData(extras);
        if (!canTrack()) {
            return;
        }

        boolean areParamsValid = allPresent(data);
        if (areParamsValid) {
            enqueueEvent(new AppPushDeliveredEvent(data));
        } else {
            reportInvalidEvent("SetNotificationToken");
        }
    }

    /**
     * Push Notification Token Set
     * <p>
     * Logs the push token of this device.
     *
     * @param token The push token
     */
    public void trackAppPushTokenSet(String token) {
        if (!canTrack()) {
            return;
        }

        boolean areParamsValid = allPresent(token);
        if (areParamsValid) {
            enqueueEvent(new SetNotificationTokenEvent(token));
        } else {
            reportInvalidEvent("SetNotificationToken");
        }
    }

    /**
     * Push Notification Opt In
     * <p>
     * Logs that the user opted in to push notifications.
     */
    public void trackAppPushOptIn() {
        if (!canTrack()) {
            return;
        }

        enqueueEvent(new OptInEvent());
    }

    /**
     * Push Notification Opt Out
     */
    public void trackAppPushOptOut() {
        if (!canTrack()) {
            return;
        }

        enqueueEvent(new OptOutEvent());
    }

    /**
     * Validates the identifier and the optional phone number and logs a logged-in or sign-up
     * event.
     */
    private void trackUserEvent(
            String identifier,
            boolean isHashed,
            boolean isSignUp,
            boolean is1pAuthenticated,
            PhoneFormatter phoneNumber,
            AccountType accountType,
            String affiliateNumber
    ) {
        if (!canTrack()) {
            return;
        }

        boolean areParamsValid = allPresent(identifier);
        if (areParamsValid) {
            // The phone is optional and is validated only when it is present.
            if (allPresent(phoneNumber)) {
                if (!isValidPhoneInfo(phoneNumber)) {
                    reportInvalidEvent("LoggedIn");
                    return;
                }
            }

            UserAction logTypeVal = UserAction.LOGGED_IN;
            if (isSignUp) {
                logTypeVal = UserAction.SIGN_UP;
            }
            enqueueEvent(new LoggedInEvent(
                    identifier,
                    isHashed,
                    logTypeVal,
                    is1pAuthenticated,
                    phoneNumber,
                    accountType,
                    affiliateNumber));
        } else {
            reportInvalidEvent("LoggedIn");
        }
    }

    private boolean isValidPhoneInfo(PhoneFormatter phoneNumberData) {

        // Only INT-typed numbers are checked; other value types are accepted as they are.
        if (phoneNumberData.getValueType() == PhoneValueType.INT) {
            return isValidPhone(phoneNumberData.getNumber());
        }
        phoneNumberData.getValueType();
        return true;
    }

    /**
     * @param phoneNumber phone number of the customer interacted with Ixleza
     *                    Validates phone number to be a valid phone number with country code
     *                    included
     */
    private boolean isValidPhone(String phoneNumber) {
        // The number must start with a known country prefix and then match the pattern. That means
        // "+", a non-zero digit, and 9 to 16 more digits. For example, "+1" followed by ten digits
        // is 11 digits and passes.
        Set<String> countryPrefixes = PhoneFormatter.getCountryCodes().keySet();
        for (String countryCode : countryPrefixes) {
            if (phoneNumber.startsWith(countryCode)) {
                try {
                    String regex = "^\\+[1-9]\\d{9,16}$";

                    return Pattern.matches(regex, phoneNumber);
                } catch (Exception ex) {
                    System.out.println("Invalid regex: " + ex.getLocalizedMessage());
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * The url must be non-null. Links without a tracked source parameter return before any state
     * changes.
     */
    private void trackClickLink(URL lastClickedIxlezaLink, Boolean isNeedSendParamsEvent) {
        HashMap<String, String> clickParams = parseClickParams(lastClickedIxlezaLink);
        if (clickParams == null) {
            return;
        }
        Ixleza.lastClickedIxlezaLink = lastClickedIxlezaLink;
        List<Event> events = new ArrayList<Event>();

        Event clickEvent = buildClickEvent(clickParams);

        // The screen view comes first, then the optional params event, then the click event. All
        // are saved in one trackEvents call.
        events.add(new ScreenViewEvent(lastClickedIxlezaLink.toString(), ScreenType.HOME.name()));
        if(isNeedSendParamsEvent){
            events.add(new ClickParamsEvent(clickParams));
        }
        if (clickEvent != null) {
            events.add(clickEvent);
        }

        trackEvents(events);
    }

    private Map unwrapData(Map data) {
        // When a "data" entry exists, it replaces the whole payload.
        if (data.containsKey("data")) {
            return (Map) data.get("data");
        }
        return data;
    }

    private HashMap<String, String> parseClickParams(URL url) {
        String query = url.getQuery();
        // This is a cheap substring pre-check. Exact names are matched below, so "my_ibx_source=1"
        // alone passes here but yields null.
        if (query == null || !(query.contains("ibx_source") || query.contains("sms_source"))) {
            return null;
        }

        HashMap<String, String> clickParams = new HashMap<>();

        String[] list = query.split("&");
        for (String param : list) {
            int indexOfFirstEqualitySign = param.indexOf("=");
            // A value of > 0 skips parameters with no "=" or an empty name. The value is split at
            // the first "=", so "ueh=a=b" keeps "a=b". No URL decoding is done.
            if (indexOfFirstEqualitySign > 0) {
                String paramName = param.substring(0, indexOfFirstEqualitySign);
                String paramValue = param.substring(indexOfFirstEqualitySign + 1);
                List<String> paramsList = ListHelper.listOf(
                        "ibx_source",
                        "sms_source",
                        "ueh",
                        "sms_uph");
                if (paramsList.contains(paramName)) {
                    clickParams.put(paramName, paramValue);
                }
            }
        }
        // Example: "ibx_source=a&ueh=b&x=c" gives {ibx_source=a, ueh=b}.
        return clickParams.isEmpty() ? null : clickParams;
    }

    private Event buildClickEvent(HashMap<String, String> clickParams) {
        String email = clickParams.get("ueh");
        String phone = clickParams.get("sms_uph");
        if (email == null && phone == null) {
            return null;
        } else {
            // The e-mail wins when both are present. The identifier is always marked hashed.
            UserAction type = (email != null) ? UserAction.EMAIL_CLICK : UserAction.SMS_CLICK;
            PhoneFormatter phoneFormatter = PhoneFormatter.fromString(phone);
            return new LoggedInEvent(
                    email,
                    true,
                    type,
                    false,
                    phoneFormatter,
                    null,
                    null);
        }
    }

    /**
     * The order must not be null; each section below sets its own flag and all four must hold.
     */
    public boolean isValidOrder(Order order) {

        boolean isProductValid;
        boolean isCustomerValid;
        boolean isInvoiceValid;
        boolean isGoalValid;

        {
            // An empty product list is rejected explicitly, since "[]" passes allPresent.
            isProductValid = allPresent(order.getProducts()) && !order.getProducts().isEmpty();
            if (isProductValid) {
                for (Product product : order.getProducts()) {
                    isProductValid = allPresent(
                            product.getPrice(),
                            product.getProductId(),
                            product.getQuantity(),
                            product.getSkuId()
                    );
                    if (!isProductValid) {
                        break;
                    }
                }
            }

            boolean isPositiveValues = true;
            // This runs only after every price and quantity was found present, so unboxing cannot
            // hit null. Zero is allowed; negatives are rejected.
            if (isProductValid) {
                for (Product product : order.getProducts()) {
                    isPositiveValues = product.getPrice() >= 0 && product.getQuantity() >= 0;

                    if (!isPositiveValues) {
                        break;
                    }
                }
            }

            isProductValid = isProductValid && isPositiveValues;
        }

        {
            isCustomerValid = allPresent(order.getCustomer()) &&
                    allPresent(order.getCustomer().getEmail());

            if (isCustomerValid && order.getCustomer().getPhone() != null) {
                boolean present = allPresent(order.getCustomer().getPhone());
            }

            // For hashed customers, the phone is optional but must be non-empty when given.
            if (order.getCustomer() == null) {
                isCustomerValid = false;
            } else if (order.getCustomer().isHashed) {
                isCustomerValid = allPresent(order.getCustomer().getEmail()) && (
                        order.getCustomer().getPhone() == null ||
                                allPresent(order.getCustomer().getPhone()));
            } else if (order.getCustomer().getPhone() != null) {
                // A non-hashed phone must parse as a long; otherwise the customer is invalid.
                try {
                    long phoneNum = Long.parseLong(order.getCustomer().getPhone());
                    PhoneFormatter phoneNumberData = PhoneFormatter.fromLong(phoneNum);

                    if (isValidPhoneInfo(phoneNumberData) && allPresent(order.getCustomer().getEmail())) {
                        isCustomerValid = true;
                    } else {
                        isCustomerValid = false;
                    }
                } catch (NumberFormatException e) {
                    isCustomerValid = false;
                }

            } else {
                isCustomerValid = allPresent(order.getCustomer().getEmail());
            }
        }

        {
            isInvoiceValid = allPresent(order.getInvoice()) &&
                    allPresent(
                            order.getInvoice().getAmount(),
                            order.getInvoice().getCurrency(),
                            order.getInvoice().getShipping(),
                            order.getInvoice().getTax()
                    );
            // Presence is checked first so the comparisons can unbox. The discount may be null;
            // all other amounts must be ≥ 0.
            if (isInvoiceValid) {
                isInvoiceValid = (order.getInvoice().getTotalDiscount() == null ||
                        order.getInvoice().getTotalDiscount() >= 0) &&
                        order.getInvoice().getShipping() >= 0 &&
                        order.getInvoice().getTax() >= 0 &&
                        order.getInvoice().getAmount() >= 0;
            }
        }

        {
            isGoalValid = allPresent(order.getGoal(), order.getOrderId());
        }

        return isCustomerValid && isInvoiceValid && isProductValid && isGoalValid;
    }

    /**
     * Present means non-null with a non-empty toString(). "" fails, while 0 and an empty list
     * ("[]") pass.
     */
    private static Boolean allPresent(Object... objects) {
        for (Object obj : objects) {
            if (obj == null || obj.toString().isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
