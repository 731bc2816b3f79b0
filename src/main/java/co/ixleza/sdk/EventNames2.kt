/*
 * Extension helpers that map screen types to lowercase names, map raw event names to readable
 * labels, and convert whole minutes to microseconds or seconds.
 */
package co.ixleza.sdk

fun ScreenType.screenTypeName(): String =
    when(this) {
        ScreenType.HOME ->
            "home"
        ScreenType.PRODUCT ->
            "product"
        ScreenType.CATEGORY ->
            "category"
        ScreenType.SEARCH ->
            "search"
        ScreenType.CART ->
            "cart"
        ScreenType.ARTICLE ->
            "article"
        ScreenType.GALLERY ->
            "gallery"
        ScreenType.CHECKOUT ->
            "checkout"
    }

/**
 * Matching is exact and case-sensitive, some keys contain spaces (such as "view item"), and any
 * name not listed gives null, so callers must handle unknown events.
 */
fun String.eventDisplayName(): String? {
    return when (this) {
        "pageview" ->
            "Screen View"
        "visit" ->
            "Start Visit"
        "endvisit" ->
            "End Visit"
        "heartbeat" ->
            "Metrics"
        "app_visit" ->
            "App Visit"
        "mobile_active" ->
            "Active"
        "mobile_inactive" ->
            "Inactive"
        "set_notification_token" ->
            "App Push Token Set"
        "notification_opt_in" ->
            "App Push Opt In"
        "notification_opt_out" ->
            "App Push Opt Out"
        "app_push_action_delivered" ->
            "App Push Delivered"
        "device_id_created" ->
            "Device Id Created"
        "user" ->
            "Logged In"
        "view item" ->
            "View Item"
        "view category" ->
            "View Category"
        "view search" ->
            "Search"
        "add to cart" ->
            "Add To Cart"
        "empty_cart" ->
            "Empty Cart"
        "select_sku" ->
            "Select SKU"
        "conversion" ->
            "Conversion"
        "click" ->
            "Click"
        else -> null
    }
}

/**
 * Multiplying an Int by a Long literal widens it to Long first, so 5 gives 300_000_000 without Int
 * overflow.
 */
fun Int.minutesToMicros(): Long =
    this * 60_000_000L

/**
 * For example, 3 gives 180.
 */
fun Int.minutesToSeconds(): Long =
    this * 60L
