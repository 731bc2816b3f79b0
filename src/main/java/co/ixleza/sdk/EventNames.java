/*
 * Keeps a fixed table of event pairs and two inclusive status-code ranges, one for success and one
 * for server errors. Each pair holds a readable label first and a short event key second. All
 * values are built once when the class loads and held in static final fields. The static getters
 * return them unchanged, so every caller shares the same instances.
 */
package co.ixleza.sdk;

import kotlin.Pair;
import kotlin.ranges.IntRange;

/**
 * Abstract and made only of static members, so it acts as a namespace and is not instantiated.
 */
public abstract class EventNames {
    /**
     * The key is not derived from the label: "Screen View" pairs with "pageview" and "Start Visit"
     * with "visit", while other keys keep spaces ("view item") or use underscores ("empty_cart"),
     * so each must be written exactly as given.
     */
    private static final Pair<String, String> screenViewEvent = new Pair<>("Screen View", "pageview");
    private static final Pair<String, String> startVisitEvent = new Pair<>("Start Visit", "visit");
    private static final Pair<String, String> viewItemEvent = new Pair<>("View Item", "view item");
    private static final Pair<String, String> addToCartEvent = new Pair<>("Add to Cart", "add to cart");
    private static final Pair<String, String> emptyCartEvent = new Pair<>("Empty Cart", "empty_cart");
    private static final Pair<String, String> viewCategoryEvent = new Pair<>("View Category", "view category");
    private static final Pair<String, String> loggedInEvent = new Pair<>("Logged In", "user");
    private static final Pair<String, String> selectSkuEvent = new Pair<>("Select SKU", "select_sku");
    private static final Pair<String, String> viewSearchEvent = new Pair<>("View Search", "view search");
    private static final Pair<String, String> viewProgressEvent = new Pair<>("View Progress", "view progress");
    private static final Pair<String, String> conversionEvent = new Pair<>("Conversion", "conversion");
    /**
     * The key "mobile_active" is the same string DebugEvent puts under its debug_event property.
     */
    private static final Pair<String, String> activeEvent = new Pair<>("Active", "mobile_active");
    private static final Pair<String, String> inactiveEvent = new Pair<>("Inactive", "mobile_inactive");
    private static final Pair<String, String> appVisitEvent = new Pair<>("App Visit", "app_visit");
    private static final Pair<String, String> appPushTokenSetEvent = new Pair<>("App Push Token Set", "set_notification_token");
    private static final Pair<String, String> appPushOptInEvent = new Pair<>("App Push Opt In", "notification_opt_in");
    private static final Pair<String, String> appPushOptOutEvent = new Pair<>("App Push Opt Out", "notification_opt_out");
    private static final Pair<String, String> clickEvent = new Pair<>("Click", "click");
    private static final Pair<String, String> appPushDeliveredEvent = new Pair<>("App Push Delivered", "app_push_action_delivered");
    private static final Pair<String, String> deviceIdCreatedEvent = new Pair<>("Device Id Created", "device_id_created");
    private static final Pair<String, String> endVisitEvent = new Pair<>("End Visit", "endvisit");
    /**
     * Kotlin's IntRange includes both ends, so 500 and 599 are inside; a status of 503 falls here
     * while 600 does not.
     */
    private static final IntRange serverErrorRange = new IntRange(500, 599);
    /**
     * Also inclusive: 200 and 299 both count as success, so 204 matches and 300 or 199 do not.
     */
    private static final IntRange successRange = new IntRange(200, 299);

    /**
     * Returns the shared Pair itself rather than a copy; Kotlin's Pair is immutable, so callers
     * cannot change the stored label or key through it.
     */
    public static final Pair<String, String> getScreenViewEvent() {
        return screenViewEvent;
    }

    public static final Pair<String, String> getStartVisitEvent() {
        return startVisitEvent;
    }

    public static final Pair<String, String> getEndVisitEvent() {
        return endVisitEvent;
    }

    public static final Pair<String, String> getViewItemEvent() {
        return viewItemEvent;
    }

    public static final Pair<String, String> getAddToCartEvent() {
        return addToCartEvent;
    }

    public static final Pair<String, String> getEmptyCartEvent() {
        return emptyCartEvent;
    }

    public static final Pair<String, String> getViewCategoryEvent() {
        return viewCategoryEvent;
    }


    public static final Pair<String, String> getLoggedInEvent() {
        return loggedInEvent;
    }

    public static final Pair<String, String> getSelectSkuEvent() {
        return selectSkuEvent;
    }

    public static final Pair<String, String> getViewSearchEvent() {
        return viewSearchEvent;
    }

    public static final Pair<String, String> getConversionEvent() {
        return conversionEvent;
    }

    public static final Pair<String, String> getActiveEvent() {
        return activeEvent;
    }

    public static final Pair<String, String> getInactiveEvent() {
        return inactiveEvent;
    }

    public static final Pair<String, String> getAppPushTokenSetEvent() {
        return appPushTokenSetEvent;
    }

    public static final Pair<String, String> getAppPushOptInEvent() {
        return appPushOptInEvent;
    }

    public static final Pair<String, String> getAppPushOptOutEvent() {
        return appPushOptOutEvent;
    }

    public static final Pair<String, String> getClickEvent() {
        return clickEvent;
    }

    public static final Pair<String, String> getAppPushDeliveredEvent() {
        return appPushDeliveredEvent;
    }

    /**
     * Hands back the same IntRange on every call, so the bounds read through getFirst and getLast
     * stay 500 and 599.
     */
    public static final IntRange getServerErrorRange() {
        return serverErrorRange;
    }

    public static final IntRange getSuccessRange() {
        return successRange;
    }
}
