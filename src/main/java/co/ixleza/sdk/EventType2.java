/*
 * Catalogue of event types, each holding a category and a name read from an EventNames pair, plus
 * a table from name to constant. Every constant is constructed before the static block runs, so
 * when the block walks values() each name is already set. The table is a LinkedHashMap, so
 * iterating it follows declaration order. getName and getEventsByName are the accessors for
 * callers.
 */
package co.ixleza.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.ranges.RangesKt;

public enum EventType2 {
    /**
     * Each constant reads its pair twice: the first element becomes category and the second
     * becomes name, matching the constructor's parameter order.
     */
    PAGE_VIEW(
            (String) EventNames.getScreenViewEvent().getFirst(),
            (String) EventNames.getScreenViewEvent().getSecond()
    ),

    START_VISIT(
            (String) EventNames.getStartVisitEvent().getFirst(),
            (String) EventNames.getStartVisitEvent().getSecond()
    ),

    VIEW_ITEM(
            (String) EventNames.getViewItemEvent().getFirst(),
            (String) EventNames.getViewItemEvent().getSecond()
    ),

    ADD_TO_CART(
            (String) EventNames.getAddToCartEvent().getFirst(),
            (String) EventNames.getAddToCartEvent().getSecond()
    ),

    EMPTY_CART(
            (String) EventNames.getEmptyCartEvent().getFirst(),
            (String) EventNames.getEmptyCartEvent().getSecond()
    ),

    VIEW_CATEGORY(
            (String) EventNames.getViewCategoryEvent().getFirst(),
            (String) EventNames.getViewCategoryEvent().getSecond()
    ),

    LOGGED_IN(
            (String) EventNames.getLoggedInEvent().getFirst(),
            (String) EventNames.getLoggedInEvent().getSecond()
    ),

    END_VISIT(
            (String) EventNames.getEndVisitEvent().getFirst(),
            (String) EventNames.getEndVisitEvent().getSecond()
    ),

    SELECT_SKU(
            (String) EventNames.getSelectSkuEvent().getFirst(),
            (String) EventNames.getSelectSkuEvent().getSecond()
    ),

    SEARCH(
            (String) EventNames.getViewSearchEvent().getFirst(),
            (String) EventNames.getViewSearchEvent().getSecond()
    ),

    CONVERSION(
            (String) EventNames.getConversionEvent().getFirst(),
            (String) EventNames.getConversionEvent().getSecond()
    ),

    ACTIVE(
            (String) EventNames.getActiveEvent().getFirst(),
            (String) EventNames.getActiveEvent().getSecond()
    ),

    INACTIVE(
            (String) EventNames.getInactiveEvent().getFirst(),
            (String) EventNames.getInactiveEvent().getSecond()
    ),

    APP_PUSH_TOKEN_SET(
            (String) EventNames.getAppPushTokenSetEvent().getFirst(),
            (String) EventNames.getAppPushTokenSetEvent().getSecond()
    ),

    APP_PUSH_OPT_OUT(
            (String) EventNames.getAppPushOptOutEvent().getFirst(),
            (String) EventNames.getAppPushOptOutEvent().getSecond()
    ),

    APP_PUSH_OPT_IN(
            (String) EventNames.getAppPushOptInEvent().getFirst(),
            (String) EventNames.getAppPushOptInEvent().getSecond()
    ),

    APP_PUSH_DELIVERED(
            (String) EventNames.getAppPushDeliveredEvent().getFirst(),
            (String) EventNames.getAppPushDeliveredEvent().getSecond()
    ),

    /**
     * Takes its category and name from the click event pair, so a lookup by that pair's name
     * resolves to APP_PUSH_OPENED.
     */
    APP_PUSH_OPENED(
            (String) EventNames.getClickEvent().getFirst(),
            (String) EventNames.getClickEvent().getSecond()
    );

    private final String category;
    private final String name;

    public static final EventTypeCompanion companion = new EventTypeCompanion(null);

    /**
     * Filled once by the static block when the class initialises; being static final, it is never
     * reassigned afterward.
     */
    private static final Map<String, EventType2> EVENTS_BY_NAME;

    public final String getName() {
        return this.name;
    }

    private EventType2(String category, String name) {
        this.category = category;
        this.name = name;
    }

    /**
     * Returns the same map instance on every call, typed as a raw Map.
     */
    public static final Map getEventsByName() {
        return EVENTS_BY_NAME;
    }

    // Index all event types by their event name
    static {
        EventType2[] types = values();
        // Kotlin's mapCapacity sizes the map for the entry count at the default 0.75 load factor.
        // For 18 constants it gives (int)(18 / 0.75 + 1) = 25, which is above the floor of 16, so
        // every entry fits without a resize.
        int capacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(types.length), 16);
        Map<String, EventType2> eventsByName = new LinkedHashMap<>(capacity);
        for (EventType2 type : types) {
            // put overwrites an existing key, so if two constants shared a name, the one declared
            // later would be the one found.
            eventsByName.put(type.name, type);
        }

        EVENTS_BY_NAME = eventsByName;
    }
}
