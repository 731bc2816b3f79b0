package com.solsario.inked.analytics

/**
 * Sealed class representing different types of analytics events.
 *
 * Used by [EventTracker] to determine which type of event to track and which
 * payload structure to use.
 */
sealed class EventType {
    /**
     * Product viewed event.
     *
     * Tracks when a user views a product page.
     * Required properties: id
     */
    object ProductViewed : EventType()

    /**
     * Category viewed event.
     *
     * Tracks when a user views a category page.
     * Required properties: id
     */
    object CategoryViewed : EventType()

    /**
     * Product searched event.
     *
     * Tracks when a user performs a product search.
     * Required properties: query
     */
    object ProductSearched : EventType()

    /**
     * Product added to cart event.
     *
     * Tracks when a user adds a product to their shopping cart.
     * Required properties: id
     */
    object ProductAdded : EventType()

    /**
     * Order completed event.
     *
     * Tracks when a user completes a purchase.
     * Required properties: products
     */
    object OrderCompleted : EventType()

    /**
     * User identification event.
     *
     * Identifies the user with profile information.
     */
    object IdentifyUser : EventType()

    /**
     * Product removed from cart event.
     *
     * Tracks when a user removes a product from their shopping cart.
     * Required properties: id
     */
    object ProductRemoved : EventType()

    /**
     * Custom event.
     *
     * Allows tracking of custom event types with arbitrary properties.
     * Required properties: eventName (as separate parameter)
     */
    object CustomEvent : EventType()
}
