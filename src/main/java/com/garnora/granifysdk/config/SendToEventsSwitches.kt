/*
 * Decides, for each event type, whether that event is sent to events, using thirteen boolean
 * switches fixed at construction. Callers pass an EventTypes value to shouldSendEvent and get back
 * the switch that governs it, so one switch can cover several related event types. The switches
 * are read-only vals, so an instance's answers never change after it is built.
 */
package com.garnora.granifysdk.config

import com.garnora.granifysdk.requests.matching.events.EventTypes

/**
 * Events switch to toggle event sending for each event type
 *
 * This class holds true or false value that represents whether an event type will be sent to
 * events or not.
 */
class SendToEventsSwitches(
        val sendGroupAssignmentsToEvents: Boolean,
        val sendMessageShownToEvents: Boolean,
        val sendOrderTrackingToEvents: Boolean,
        val sendActivationToEvents: Boolean,
        val sendShopperIdClearedToEvents: Boolean,
        val sendProductSetToEvents: Boolean,
        val sendRestrictionStateSetToEvents: Boolean,
        val sendShopperIdSetToEvents: Boolean,
        val sendCampaignShownToEvents: Boolean,
        val sendCartTrackingToEvents: Boolean,
        val sendPageViewTrackingToEvents: Boolean,
        val sendProductTrackingToEvents: Boolean,
        val sendWishlistTrackingToEvents: Boolean) {
    /**
     * Maps the event type to its switch, and the start and end variants of an operation share one
     * switch. For example, both TRACK_CART_START and TRACK_CART_END return
     * sendCartTrackingToEvents. Because the when has no else branch, it must name every EventTypes
     * value to compile.
     */
    fun shouldSendEvent(eventType: EventTypes): Boolean {
        return when (eventType) {
            EventTypes.GROUP_ASSIGNED -> sendGroupAssignmentsToEvents
            EventTypes.MESSAGE_SHOWN -> sendMessageShownToEvents
            // Order tracking covers three event types: the receipt page and the start and end of
            // order tracking all follow sendOrderTrackingToEvents, so setting it false drops all
            // three.
            EventTypes.RECEIPT_PAGE -> sendOrderTrackingToEvents
            EventTypes.TRACK_ORDER_START -> sendOrderTrackingToEvents
            EventTypes.TRACK_ORDER_END -> sendOrderTrackingToEvents
            // ACTIVATED, like GROUP_ASSIGNED and MESSAGE_SHOWN, has no start/end pair and is the
            // only event type that its switch controls.
            EventTypes.ACTIVATED -> sendActivationToEvents
            EventTypes.CLEAR_SHOPPER_ID_START -> sendShopperIdClearedToEvents
            EventTypes.CLEAR_SHOPPER_ID_END -> sendShopperIdClearedToEvents
            EventTypes.SET_PRODUCT_START -> sendProductSetToEvents
            EventTypes.SET_PRODUCT_END -> sendProductSetToEvents
            EventTypes.SET_RESTRICTION_STATE_START -> sendRestrictionStateSetToEvents
            EventTypes.SET_RESTRICTION_STATE_END -> sendRestrictionStateSetToEvents
            EventTypes.SET_SHOPPER_ID_START -> sendShopperIdSetToEvents
            EventTypes.SET_SHOPPER_ID_END -> sendShopperIdSetToEvents
            EventTypes.SHOW_CAMPAIGN_START -> sendCampaignShownToEvents
            EventTypes.SHOW_CAMPAIGN_END -> sendCampaignShownToEvents
            EventTypes.TRACK_CART_START -> sendCartTrackingToEvents
            EventTypes.TRACK_CART_END -> sendCartTrackingToEvents
            EventTypes.TRACK_PAGE_VIEW_START -> sendPageViewTrackingToEvents
            EventTypes.TRACK_PAGE_VIEW_END -> sendPageViewTrackingToEvents
            EventTypes.TRACK_PRODUCT_START -> sendProductTrackingToEvents
            EventTypes.TRACK_PRODUCT_END -> sendProductTrackingToEvents
            EventTypes.TRACK_WISHLIST_START -> sendWishlistTrackingToEvents
            EventTypes.TRACK_WISHLIST_END -> sendWishlistTrackingToEvents
        }
    }
}
