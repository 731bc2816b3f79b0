package com.garnora.granifysdk

import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity

import com.garnora.granifysdk.config.GranifyConfiguration
import com.garnora.granifysdk.models.Carter
import com.garnora.granifysdk.models.DisplayStatus
import com.garnora.granifysdk.models.ErrorType
import com.garnora.granifysdk.models.MatchingGroup
import com.garnora.granifysdk.models.Navigator
import com.garnora.granifysdk.models.Order
import com.garnora.granifysdk.models.PageIdentifier
import com.garnora.granifysdk.models.Product
import com.garnora.granifysdk.models.RestrictionState
import com.garnora.granifysdk.models.ScrollableView
import com.garnora.granifysdk.models.SiteIdentifier
import com.garnora.granifysdk.models.SliderMargins
import com.garnora.granifysdk.models.WishListItem
import com.garnora.granifysdk.processor.SDKProcessor

/**
 * Public interface to the SDK.
 */
object Granify {
    /**
     * Shared SDK object
     */
    internal val instance: SDK = SDK(SDKProcessor())

    /**
     * Subscribes to the group-assigned event
     * @param handler A handler for the MatchingGroup object
     */
    @Keep
    @JvmStatic
    fun subscribeGroupAssigned(handler: (MatchingGroup) -> Unit) {
        // Every public entry point delegates to the one shared instance, so handlers and state
        // registered here apply to all later calls.
        instance.subscribeGroupAssigned(handler)
    }

    /**
     * Subscribes to the message-shown event
     * @param handler A handler for the DisplayStatus object
     */
    @Keep
    @JvmStatic
    fun subscribeMessageShown(handler: (DisplayStatus) -> Unit) {
        instance.subscribeMessageShown(handler)
    }

    /**
     * Subscribe to error reporting
     * @param handler Block that is called on SDK Errors
     */
    @Keep
    @JvmStatic
    fun subscribeErrorReporting(handler: (ErrorType, String) -> Unit) {
        instance.subscribeErrorReporting(handler)
    }

    /**
     * Register function that is responsible for assigning a matching group
     * @param provider Function that gets group
     * */
    @Keep
    @JvmStatic
    fun registerGroupAssignmentProvider(provider: () -> MatchingGroup) {
        instance.registerGroupAssignmentProvider(provider)
    }

    /**
     * Activate the SDK
     * @param configuration Configuration
     */
    @Keep
    @JvmStatic
    fun activateGranify(configuration: GranifyConfiguration) {
        instance.activateGranify(configuration)
    }

    /**
     * Track page view given [pageIdentifier] [safeArea] and [scrollableView]
     * @param pageIdentifier Page identifier
     * @param activity FragmentActivity to use for UI display
     * @param navigator Navigator of the page
     * @param safeArea Provider of margins for safe screen area
     * @param scrollableView Scrollable view of the page
     * @param pageRestrictionState Restriction state of page
     */
    @Keep
    @JvmStatic
    @JvmOverloads
    fun trackPageView(
        pageIdentifier: PageIdentifier,
        activity: FragmentActivity,
        navigator: Navigator,
        safeArea: (() -> SliderMargins?)? = null,
        scrollableView: ScrollableView? = null,
        pageRestrictionState: RestrictionState = RestrictionState.UNRESTRICTED
    ) {
        // safeArea may be null here and is passed through unchanged. The restriction state
        // defaults to UNRESTRICTED when the caller omits it.
        instance.trackPageView(pageIdentifier, activity, navigator, safeArea, scrollableView, pageRestrictionState)
    }

    @Keep
    @JvmStatic
    fun trackPageView(
        pageIdentifier: PageIdentifier,
        activity: FragmentActivity,
        navigator: Navigator,
        safeArea: SliderMargins? = null,
        scrollableView: ScrollableView? = null,
        pageRestrictionState: RestrictionState = RestrictionState.UNRESTRICTED
    ) {
        // The fixed margins are wrapped in a lambda that returns the same value on every call, so
        // both overloads reach one implementation. A null safeArea becomes a lambda that returns
        // null, not a null provider.
        instance.trackPageView(pageIdentifier, activity, navigator, { safeArea }, scrollableView, pageRestrictionState)
    }

    /**
     * Track product view given [products] and [carter]
     *
     * @param products The product array
     * @param carter Carter object
     */
    @Keep
    @JvmStatic
    fun trackProduct(products: List<Product>, carter: Carter) {
        instance.trackProduct(products, carter)
    }

    /**
     * Sets the SKU and product id the user is viewing.
     *
     * @param sku SKU the user is viewing.
     * @param productId Identifier for the product the user is viewing.
     */
    @Keep
    @JvmStatic
    fun setCurrentProduct(sku: String, productId: String) {
        instance.setCurrentProduct(sku, productId)
    }

    /**
     * Tracks current cart contents given [items].
     *
     * @param items Map of product to quantity
     */
    @Keep
    @JvmStatic
    fun trackCart(items: Map<Product, Int>) {
        // The map key is the product and the value is its quantity, for example one product mapped
        // to 2.
        instance.trackCart(items)
    }

    /**
     * Set customer ID
     *
     * @param shopperId Shopper id
     */
    @Keep
    @JvmStatic
    fun setShopperId(shopperId: String) {
        instance.setShopperId(shopperId)
    }

    /**
     * Clears the current shopper ID
     */
    @Keep
    @JvmStatic
    fun clearShopperId() {
        instance.clearShopperId()
    }

    /**
     * Allows override for the child site id
     *
     * @param childSiteId Child site id
     */
    @Keep
    @JvmStatic
    fun setChildSiteId(childSiteId: SiteIdentifier?) {
        // The parameter is nullable, and a null value is forwarded to the shared instance as it
        // is.
        instance.setChildSiteId(childSiteId)
    }

    /**
     * Track order given [details]
     *
     * @param details Order details
     */
    @Keep
    @JvmStatic
    fun trackOrder(details: Order) {
        instance.trackOrder(details)
    }

    /**
     * Track wishlist given [name] and [contents]
     *
     * @param name Wishlist name
     * @param contents Wishlist contents
     */
    @Keep
    @JvmStatic
    fun trackWishList(name: String, contents: List<WishListItem>) {
        instance.trackWishList(name, contents)
    }

    /**
     * Shows the campaign with the given id
     *
     * @param campaignId Campaign id
     */
    @Keep
    @JvmStatic
    fun showCampaign(campaignId: String) {
        instance.showCampaign(campaignId)
    }

    /**
     * Sets the restriction state of the page.
     *
     * @param restrictionState Restriction state
     */
    @Keep
    @JvmStatic
    fun setRestrictionState(restrictionState: RestrictionState) {
        instance.setRestrictionState(restrictionState)
    }

    /**
     * Override the label text of the inline campaign view
     *
     * @param label Override string
     */
    @Keep
    @JvmStatic
    fun overrideGranifyInlineView(label: String?) {
        // A null label is forwarded as it is. Note that the public name differs from the method it
        // calls on the shared instance.
        instance.overrideInlineViewLabelString(label)
    }

    /**
     * Reset the session
     */
    @Keep
    private fun resetSession() {
        // This is private, so host apps cannot reach it through this object even though @Keep
        // keeps it from being stripped.
        instance.resetSession()
    }
}
