package com.garnora.granifysdk

import android.content.Context
import android.content.pm.PackageManager
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ProcessLifecycleOwner
import com.garnora.granifysdk.campaigns.calltoaction.CallToActionSubscriber
import com.garnora.granifysdk.config.GranifyConfiguration
import com.garnora.granifysdk.config.SDKConfiguration
import com.garnora.granifysdk.config.SiteConfiguration
import com.garnora.granifysdk.helpers.LocalDataStore
import com.garnora.granifysdk.helpers.Notifier
import com.garnora.granifysdk.helpers.OfferCampaignStatusTracker
import com.garnora.granifysdk.helpers.OfferEventNotifier
import com.garnora.granifysdk.helpers.ThreadDispatcherExceptionNotifier
import com.garnora.granifysdk.listeners.BackgroundedListener
import com.garnora.granifysdk.listeners.ForegroundedListener
import com.garnora.granifysdk.listeners.handlers.ActivityTrackerForegroundedHandler
import com.garnora.granifysdk.listeners.handlers.CartClearingForegroundedHandler
import com.garnora.granifysdk.listeners.handlers.MatchQueuerBackgroundedHandler
import com.garnora.granifysdk.listeners.handlers.MatchQueuerForegroundedHandler
import com.garnora.granifysdk.listeners.handlers.OrientationChangedHandler
import com.garnora.granifysdk.listeners.handlers.SiteConfigurationLoadForegroundedHandler
import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.Logger
import com.garnora.granifysdk.metrics.Counter
import com.garnora.granifysdk.metrics.MetricCollector
import com.garnora.granifysdk.metrics.ScreenStatisticsUpdater
import com.garnora.granifysdk.models.Carter
import com.garnora.granifysdk.models.DisplayStatus
import com.garnora.granifysdk.models.ErrorType
import com.garnora.granifysdk.models.Event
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
import com.garnora.granifysdk.mutators.ModelMutator
import com.garnora.granifysdk.mutators.ModelMutatorQueue
import com.garnora.granifysdk.periodic.MatchQueuer
import com.garnora.granifysdk.periodic.MetricRequestQueuer
import com.garnora.granifysdk.processor.SDKProcessor
import com.garnora.granifysdk.requests.VolleyRequester
import com.garnora.granifysdk.requests.granify.config.DisabledFeature
import com.garnora.granifysdk.requests.granify.config.SiteConfigurationRequester
import com.garnora.granifysdk.requests.matching.events.EventTypes
import com.garnora.granifysdk.requests.matching.match.MatchRequestModel
import com.garnora.granifysdk.requests.matching.offerEvents.OfferEventQueuer
import com.garnora.granifysdk.state.SessionInfo
import com.garnora.granifysdk.state.State
import com.garnora.granifysdk.util.ThreadDispatcher
import java.util.Date
import java.util.concurrent.Executors

/**
 * Public entry point of the SDK.
 */
internal class SDK
(
    internal val sdkProcessor: SDKProcessor,
    private val matchRequestMutator: ModelMutator<MatchRequestModel> = ModelMutatorQueue()
) {
    internal var groupAssignedCallbackDisabled: Boolean = false
    internal var messageShownCallbackDisabled: Boolean = false
    internal var groupAssignmentProvider: ( () -> MatchingGroup)? = null
    private var errorReportingCallback: ((ErrorType, String) -> Unit)? = null
    private var errorReportingCallbackDisabled: Boolean = false

    // Assigned only inside the activation block of activateGranify. Reading it earlier throws
    // UninitializedPropertyAccessException, and it stays unset if state creation fails.
    internal lateinit var activatedSDKContext: ActivatedSDKContext

    internal var ctaSubscriber: CallToActionSubscriber? = null

    // The disabled flag is passed as a lambda, so the notifier sees the field's current value
    // rather than its value at construction. That matters because setDisabledFeatureSwitches
    // assigns the flags later, during activation.
    internal val groupAssignedNotifier = Notifier<MatchingGroup> { groupAssignedCallbackDisabled }
    internal val messageShownNotifier = Notifier<DisplayStatus> { messageShownCallbackDisabled }

    /***
     * This method sets a callback that executes when the match call is returned to the SDK.
     * This method must be called BEFORE `activateGranify` if you are to receive the initial group assignment.
     *
     * @param handler The block or function that you want to be executed.  Parameters of handler:
     * @param group The group assigned to the shopper.
     */
    fun subscribeGroupAssigned(handler: (group: MatchingGroup) -> Unit) {
        Logger.write("Processing: subscribeGroupAssigned", Level.INFO)
        // The simplify check reads activatedSDKContext each time the callback fires, not at
        // subscription time. Subscribing before activation is therefore allowed, but the callback
        // must not fire before activation.
        val groupAssignedCallback = { group: MatchingGroup ->
            if (activatedSDKContext.sdkConfiguration.siteConfiguration.simpleMatchingGroups) {
                handler(group.simplify())
            } else {
                handler(group)
            }
        }

        groupAssignedNotifier.subscribe(groupAssignedCallback)
        Logger.write({ "Completed: subscribeGroupAssigned" }, Level.INFO)
    }

    /***
     * This method sets a callback that executes when a campaign widget displays offer information to the shopper.
     *
     * @param handler The block or function that you want to be executed
     * @param displayStatus Gives info about the display of the message to the shopper
     */
    fun subscribeMessageShown(handler: (displayStatus: DisplayStatus) -> Unit) {
        Logger.write("Processing: subscribeMessageShown", Level.INFO)
        messageShownNotifier.subscribe(handler)
        Logger.write({ "Completed: subscribeMessageShown" }, Level.INFO)
    }

    /***
     * This method sets a handler that executes when the SDK encounters an error.
     * This method must be called BEFORE `activateGranify` if you wish to receive an error that occurs during SDK Activation.
     *
     * @param handler The block or function that you want to be executed
     * @param errorType information about the type of error (general or SDK Shutdown)
     * @param errorDetail a detailed error message that may include more detailed information
     */
    fun subscribeErrorReporting(handler: (errorType: ErrorType, errorDetail: String) -> Unit) {
        Logger.write("Processing: subscribeErrorReporting", Level.INFO)

        // The disabled flag is checked on each invocation, so a site configuration that disables
        // error reporting also silences a handler subscribed earlier.
        val callback = { errorType: ErrorType, errorMessage: String ->
            if (!errorReportingCallbackDisabled) {
                handler(errorType, errorMessage)
            }
        }
        // Kept here as well as on the processor because createState reports an activation failure
        // through this field directly.
        errorReportingCallback = callback
        sdkProcessor.onError = callback
        Logger.write({ "Completed: subscribeErrorReporting" }, Level.INFO)
    }

    /***
     * This method sets your method that assigns a shopper to a matching group.
     *
     * This method must be called before activateGranify is called.
     *
     * @param provider The block or function that returns the shopper's MatchingGroup
     */
    fun registerGroupAssignmentProvider(provider: () -> MatchingGroup) {
        Logger.write("Processing: registerGroupAssignmentProvider", Level.INFO)
        groupAssignmentProvider = provider
        Logger.write({ "Completed: registerGroupAssignmentProvider" }, Level.INFO)
    }

    private fun subscribeOfferEvents(offerEventQueuer: OfferEventQueuer, state: State) {
        ThreadDispatcher().runOnMain {
            Logger.write(SDKSubscribeOfferEventsProcessing(this), Level.INFO)
            OfferEventNotifier.subscribe { offerEventInfo ->
                state.runSynced { stateManager ->
                    Logger.write(
                        SubscribeOfferEventReceivedLog(
                            offerEventInfo
                        ), Level.INFO
                    )
                    // Offer events are dropped when there is no session, the offer is not active,
                    // or it has no widget data or campaign.
                    stateManager.session?.getActiveOffer(offerEventInfo.offerId)?.widgetData?.campaign?.let { campaign ->
                        Logger.write(
                            SubscribeOfferEventQueuedLog(
                                campaign,
                                offerEventInfo
                            ), Level.INFO
                        )
                        // Shopper and site ids are read in the same synced block as the offer
                        // lookup, so the queued request matches the state at that moment.
                        offerEventQueuer.queueRequest(
                            offerEventInfo,
                            campaign,
                            stateManager.shopper,
                            stateManager.siteId,
                            stateManager.childSiteId
                        )
                    }
                }
            }
            Logger.write(SubscribeOfferEventsCompletedLog(this), Level.INFO)
        }
    }

    private fun subscribeThreadDispatcherException() {
        ThreadDispatcher().runOnMain {
            Logger.write(SubscribeThreadDispatcherProcessingLog(this), Level.INFO)
            ThreadDispatcherExceptionNotifier.subscribe {
                // Any exception reported by a thread dispatcher shuts the SDK down through the
                // processor.
                sdkProcessor.shutDownDueToException(it)
            }
            Logger.write(SubscribeThreadDispatcherCompletedLog(this), Level.INFO)
        }
    }

    /***
     * Activates the SDK.
     *
     * @param configuration: Configuration containing required information for the SDK to correctly activate
     */
    fun activateGranify(configuration: GranifyConfiguration) {
        // "Queueing" is logged at call time and "Processing" only when the processor runs the
        // block, so the two log lines can be far apart.
        Logger.write({ "Queueing: activateGranify" }, Level.INFO)
        sdkProcessor.invokeBlockIfNotActivated {
            Logger.write("Processing: activateGranify", Level.INFO)
            val requester = VolleyRequester.create(configuration.applicationContext, configuration.codeVersion)
            val siteConfigurationRequester =
                SiteConfigurationRequester(configuration.siteId, configHost(configuration.applicationContext), requester)
            // This blocks the processing thread until the site configuration request completes.
            val siteConfiguration = siteConfigurationRequester.loadSynchronous()
            // Must run before createState, so an activation failure already respects a disabled
            // error-reporting callback.
            setDisabledFeatureSwitches(siteConfiguration)
            // The provider's value is captured here. Registering a provider after activation does
            // not change this configuration.
            val sdkConfiguration = SDKConfiguration(configuration, siteConfiguration, groupAssignmentProvider)
            // On failure the block returns early: activatedSDKContext stays unset,
            // sdkProcessor.activate is never called, and the SDK is shut down.
            val state = createState(configuration, matchRequestMutator, SDKActivateGranifyStateFailure(this))
                ?: return@invokeBlockIfNotActivated

            val offerEventQueuer = OfferEventQueuer.create(sdkConfiguration, requester)
            subscribeOfferEvents(offerEventQueuer, state)
            subscribeThreadDispatcherException()

            Logger.configureLogEndpoints(sdkConfiguration, state, requester)

            val matchQueuer = MatchQueuer(sdkConfiguration, state, matchRequestMutator, requester)
            val metricsCollector = MetricCollector(sdkConfiguration)
            Counter.initialize(metricsCollector)
            val metricsRequestQueuer = MetricRequestQueuer(state, requester, metricsCollector)
            LocalDataStore.initialize(configuration.applicationContext)
            OfferCampaignStatusTracker.initialize()

            // Must be assigned before registerLifecycleListeners and sdkProcessor.activate, since
            // the group-assigned callback reads this field rather than a local.
            activatedSDKContext = ActivatedSDKContext(
                state,
                sdkConfiguration,
                matchRequestMutator,
                requester,
                matchQueuer,
                metricsRequestQueuer,
                siteConfigurationRequester,
                offerEventQueuer
            )

            registerLifecycleListeners(activatedSDKContext)
            sdkProcessor.activate(activatedSDKContext)
            // The ACTIVATED event goes through sendEvent, so the site configuration's event
            // switches can suppress it.
            sendEvent(Event.createEventWithMatchingGroup(EventTypes.ACTIVATED, state), activatedSDKContext)
            Logger.write(SDKActivateGranifyCompleted(this), Level.INFO)
        }
    }

    // The placeholder host, unless the app's manifest names another in meta-data CONFIG_HOST_KEY.
    private fun configHost(context: Context): String =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString(CONFIG_HOST_KEY) ?: "https://cdn.acme.example"

    // Each flag is true only when its feature appears in the site configuration's disabled list.
    // An empty list re-enables all three.
    private fun setDisabledFeatureSwitches(config: SiteConfiguration) {
        errorReportingCallbackDisabled = config.disabledFeatures.contains(DisabledFeature.ERROR_REPORTING_CALLBACK)
        messageShownCallbackDisabled = config.disabledFeatures.contains(DisabledFeature.MESSAGE_SHOWN_CALLBACK)
        groupAssignedCallbackDisabled = config.disabledFeatures.contains(DisabledFeature.GROUP_ASSIGNED_CALLBACK)
    }


    // Only IllegalArgumentException is caught and turned into a null result; any other exception
    // from State propagates out of activation.
    private fun createState(
        configuration: GranifyConfiguration,
        matchRequestMutator: ModelMutator<MatchRequestModel>,
        onError: () -> Unit
    ): State? {
        return try {
            State(configuration.applicationContext, matchRequestMutator, configuration.siteId, configuration.childSiteId)
        } catch (e: IllegalArgumentException) {
            // Nothing is reported if no error handler was subscribed before activateGranify.
            errorReportingCallback?.invoke(ErrorType.SDK_SHUTDOWN, "Acme SDK unable to activate")
            Logger.write("Failed to retrieve UUID; unable to activate Acme.", Level.CRITICAL)
            onError()
            return null
        }
    }

    private fun registerLifecycleListeners(activatedSDKContext: ActivatedSDKContext) {
        // Every listener below receives this same single-thread executor, so work they submit to
        // it runs one task at a time.
        val backgroundExecutor = Executors.newSingleThreadScheduledExecutor()

        // Built outside the main-thread block. It is the only handler that passes its own
        // processing delay; the others use the listener's default.
        val cartClearingHandler = CartClearingForegroundedHandler(this)

        ThreadDispatcher().runOnMain {
            Logger.write(SDKRegisterLifecycleListenersProcessing(this), Level.INFO)
            val lifecycle = ProcessLifecycleOwner.get().lifecycle

            //cart clearing
            lifecycle.addObserver(
                ForegroundedListener(
                    cartClearingHandler, backgroundExecutor, cartClearingHandler.processingDelayMilliseconds
                )
            )

            val siteConfigurationLoadForegroundedHandler =
                SiteConfigurationLoadForegroundedHandler(activatedSDKContext)
            lifecycle.addObserver(ForegroundedListener(siteConfigurationLoadForegroundedHandler, backgroundExecutor))

            //Match call for offers needed
            lifecycle.addObserver(
                ForegroundedListener(
                    MatchQueuerForegroundedHandler(activatedSDKContext.matchQueuer),
                    backgroundExecutor
                )
            )

            // The activity tracker is read once under the state lock at registration, and the
            // handler keeps that instance.
            lifecycle.addObserver(
                ForegroundedListener(
                    ActivityTrackerForegroundedHandler(
                        activatedSDKContext.state.runSynced(SDKRegisterLifecycleListenersActivityTracker)
                    ), backgroundExecutor
                )
            )

            lifecycle.addObserver(
                BackgroundedListener(
                    MatchQueuerBackgroundedHandler(activatedSDKContext.matchQueuer), backgroundExecutor
                )
            )

            lifecycle.addObserver(
                ScreenStatisticsUpdater(activatedSDKContext.sdkConfiguration.applicationContext)
            )

            // On orientation change the safe area of the page and its offers is applied again.
            lifecycle.addObserver(
                OrientationChangedHandler(
                    activatedSDKContext.sdkConfiguration.applicationContext,
                    SDKRegisterLifecycleListenersRefresh(activatedSDKContext)
                )
            )

            Logger.write(SDKRegisterLifecycleListenersCompleted(this), Level.INFO)
        }
    }

    /***
     * This Method tells the SDK what page and what product is loaded on the shopper's screen
     *
     * @param pageIdentifier of the page that is being visited
     * @param activity the activity showing the page
     * @param navigator (activity navigator used to intercept CalltoAction, allowing passing of params from calltoAction to new activity)
     * @param safeAreaCallback that returns the safe area around the widget, functionally returned as a SliderMargins
     * @param scrollableView that allows for the automatic swapping of the Close Button's color
     * @param pageRestrictionState the restriction state of the page
     */
    fun trackPageView(
        pageIdentifier: PageIdentifier,
        activity: FragmentActivity,
        navigator: Navigator,
        safeAreaCallback: ((() -> SliderMargins?)?) = null,
        scrollableView: ScrollableView? = null,
        pageRestrictionState: RestrictionState = RestrictionState.UNRESTRICTED
    ) {
        // Captured before queueing, so the page view is timed from the caller's call and not from
        // when the processor gets to it.
        val dispatchTime = Date()
        Logger.write({ "Queueing: trackPageView" }, Level.INFO)
        Counter.count("clientcalls.trackpageview")

        // This setup is dispatched to the main thread whether or not the SDK is activated, ahead
        // of the activated-only block.
        ThreadDispatcher().runOnMain(PageViewSafeAreaAction(safeAreaCallback, this))

        sdkProcessor.invokeBlockIfActivated { context ->
            Logger.write("Processing: trackPageView ($pageIdentifier)", Level.INFO)
            sendEvent(Event.createEventWithMatchingGroup(EventTypes.TRACK_PAGE_VIEW_START, context.state), context)

            context.state.runSynced(
                PageViewAction(
                    pageIdentifier,
                    context,
                    dispatchTime,
                    activity,
                    safeAreaCallback,
                    scrollableView,
                    pageRestrictionState,
                    this
                )
            )

            Logger.write(PageViewInitProcessingLog, Level.INFO)

            //only instantiate the CTA subscriber class once - it will persist using the new activity as its navigator.
            if (ctaSubscriber == null) {
                ctaSubscriber = CallToActionSubscriber(navigator, context.state)
            } else {
                ctaSubscriber?.updateNavigator(navigator)
            }

            //Start Queuers
            context.matchQueuer.start()
            context.metricRequestQueuer.start()

            sendEvent(Event.createEventWithMatchingGroup(EventTypes.TRACK_PAGE_VIEW_END, context.state), context)
            Logger.write(PageViewCompletedLog(this), Level.INFO)
        }
    }

    /***
     * This Method tells the SDK which products are shown to the shopper.
     *
     * @param products the tracked products
     * @param carter the carter for the tracked products
     */
    fun trackProduct(
        products: List<Product>,
        carter: Carter
    ) {
        Logger.write({ "Queueing: trackProduct" }, Level.INFO)

        Counter.count("clientcalls.trackproduct")

        sdkProcessor.invokeBlockIfActivated { context ->
            Logger.write("Processing: trackProduct (products: $products)", Level.INFO)
            sendEvent(Event.createEventWithMatchingGroup(EventTypes.TRACK_PRODUCT_START, context.state), context)

            context.state.runSyncedWithSession(
                "trackProduct",
                TrackProductAction(carter, products)
            )

            sendEvent(Event.createEventWithMatchingGroup(EventTypes.TRACK_PRODUCT_END, context.state), context)
            Logger.write(TrackProductCompletedLog(this), Level.INFO)
        }
    }

    /***
     * This method sets the current product's sku and id.
     *
     * @param sku of the current product.
     * @param productId of the current product.
     *
     */
    fun setCurrentProduct(sku: String, productId: String) {
        Logger.write({ "Queueing: setCurrentProduct (sku: $sku, product id: $productId)" }, Level.INFO)
        sdkProcessor.invokeBlockIfActivated { context ->
            Logger.write("Processing: setCurrentProduct (sku: $sku, product id: $productId)", Level.INFO)
            sendEvent(Event.createEventWithMatchingGroup(EventTypes.SET_PRODUCT_START, context.state), context)

            context.state.runSyncedWithSession(
                "setCurrentProduct",
                SDKSetCurrentProductSession(sku, productId, context)
            )

            sendEvent(Event.createEventWithMatchingGroup(EventTypes.SET_PRODUCT_END, context.state), context)
            Logger.write(SDKSetCurrentProductCompleted(this, sku, productId), Level.INFO)
        }
    }

    /***
     * This Method tells the SDK what is currently in the shopper's cart
     *
     * @param items the products in the cart with their quantities
     */
    fun trackCart(items: Map<Product, Int>) {
        // Same as trackPageView: the time is taken at call time, before queueing.
        val dispatchTime = Date()
        // The SKU list is built eagerly on the caller's thread, so the queued and processed log
        // lines show the same value.
        val skuList = items.keys.joinToString(", ") { it.sku }
        Logger.write({ "Queueing: trackCart (skus: $skuList)" }, Level.INFO)
        Counter.count("clientcalls.trackcart")
        sdkProcessor.invokeBlockIfActivated { context ->
            Logger.write("Processing: trackCart (skus: $skuList)", Level.INFO)
            sendEvent(Event.createEventWithMatchingGroup(EventTypes.TRACK_CART_START, context.state), context)
            context.state.runSynced(TrackCartAction(items, dispatchTime, context))
            sendEvent(Event.createEventWithMatchingGroup(EventTypes.TRACK_CART_END, context.state), context)
            Logger.write(TrackCartCompletedLog(this, skuList), Level.INFO)
        }
    }

    /***
     * This method sets the shopper identifier.
     *
     * @param shopperId the identifier of the shopper.
     */
    fun setShopperId(shopperId: String) {
        Logger.write({ "Queueing: setShopperId (shopperId: $shopperId)" }, Level.INFO)
        sdkProcessor.invokeBlockIfActivated { context ->
            Logger.write("Processing: setShopperId (shopperId: $shopperId)", Level.INFO)
            sendEvent(Event.createEventWithMatchingGroup(EventTypes.SET_SHOPPER_ID_START, context.state), context)
            // The shopper id is recorded as a mutation on the match request model, not written to
            // state here.
            context.matchRequestMutator.addMutation(SDKSetShopperIdUpdate(shopperId))
            sendEvent(Event.createEventWithMatchingGroup(EventTypes.SET_SHOPPER_ID_END, context.state), context)
            Logger.write(SDKSetShopperIdCompleted(this, shopperId), Level.INFO)
        }
    }

    /***
     * This method clears the shopper identifier.
     */
    fun clearShopperId() {
        Logger.write({ "Queueing: clearShopperId" }, Level.INFO)
        sdkProcessor.invokeBlockIfActivated { context ->
            Logger.write("Processing: clearShopperId", Level.INFO)
            sendEvent(Event.createEventWithMatchingGroup(EventTypes.CLEAR_SHOPPER_ID_START, context.state), context)
            context.matchRequestMutator.addMutation(SDKClearShopperIdUpdate)
            sendEvent(Event.createEventWithMatchingGroup(EventTypes.CLEAR_SHOPPER_ID_END, context.state), context)
            Logger.write(SDKClearShopperIdCompleted(this), Level.INFO)
        }
    }

    /***
     * This determines which vertical is used for data collection and offer display.
     * If a null value is set, the parent vertical is used.
     *
     * @param childSiteId the identifier of the child site.
     *
     */
    fun setChildSiteId(childSiteId: SiteIdentifier?) {
        Logger.write({ "Queueing: setChildSiteId (childSiteId: $childSiteId)" }, Level.INFO)
        sdkProcessor.invokeBlockIfActivated { context ->
            Logger.write("Processing: setChildSiteId", Level.INFO)
            // Unlike most calls, this emits no START or END events.
            context.state.runSynced(SDKSetChildSiteIdUpdate(childSiteId))
            Logger.write(SDKSetChildSiteIdCompleted(this), Level.INFO)
        }
    }

    /***
     * This Method takes the information of the order and tracks it.
     * This should be called after or on the order complete page.
     * This should include the general details of the order, and not a list of the products purchased
     *
     * @param details this is details of the order. this includes subtotal, tax, discount total, shipping
     *
     */
    fun trackOrder(details: Order) {

        val logDetail = "trackOrder (total: ${details.total}, Order ID: ${details.orderNumber})"
        Logger.write(TrackOrderQueueingLog(logDetail), Level.INFO)

        // The whole activated-only block, including its events, is built by TrackOrderAction.
        sdkProcessor.invokeBlockIfActivated(
            TrackOrderAction(
                logDetail,
                this,
                details
            )
        )
    }

    /***
     * This Method takes the information of the site's wishlist/favorites.
     * Note: This requires listing everything in the Wishlist.
     *
     * @param name name of the wishlist.
     * @param contents of the wishlist, this is a list of the skus, ids and quantity of the item on the wishlist.
     */
    fun trackWishList(name: String, contents: List<WishListItem>) {
        Logger.write({ "Queueing: trackWishList" }, Level.INFO)
        sdkProcessor.invokeBlockIfActivated { context ->
            Logger.write("Processing: trackWishList (list name: $name) : (contents: $contents)", Level.INFO)
            sendEvent(Event.createEventWithMatchingGroup(EventTypes.TRACK_WISHLIST_START, context.state), context)
            context.matchRequestMutator.addMutation(WishListAction(name, contents))
            sendEvent(Event.createEventWithMatchingGroup(EventTypes.TRACK_WISHLIST_END, context.state), context)
            Logger.write(WishListCompletedLog(this), Level.INFO)
        }
    }

    /**
     * When this method is called, the campaign with the id given will be shown to the shopper
     * via a CampaignWidget
     * @param campaignId The unique campaign id
     */
    fun showCampaign(campaignId: String) {
        Logger.write({ "Queueing: showCampaign (campaignId: $campaignId)" }, Level.INFO)
        sdkProcessor.invokeBlockIfActivated { context ->
            Logger.write("Processing: showCampaign", Level.INFO)
            sendEvent(Event.createEventWithMatchingGroup(EventTypes.SHOW_CAMPAIGN_START, context.state), context)
            // Three separate records are made, in this order: the session state, the match request
            // mutation, and the force-match holder.
            context.state.runSynced(SDKShowCampaignSession(campaignId))
            context.matchRequestMutator.addMutation(SDKShowCampaignRequest(campaignId))
            SessionInfo.forceMatchCampaignHolder = campaignId
            sendEvent(Event.createEventWithMatchingGroup(EventTypes.SHOW_CAMPAIGN_END, context.state), context)
            Logger.write(SDKShowCampaignCompleted(this, campaignId), Level.INFO)
        }
    }

    /***
     * This method will reset the current session.
     */
    fun resetSession() {
        Logger.write({ "Queueing: resetSession" }, Level.INFO)
        sdkProcessor.invokeBlockIfActivated { context ->
            Logger.write("Processing: resetSession", Level.INFO)
            // The force-match holder is cleared before the session state and match request are
            // reset. Unlike most calls, no START or END events are sent.
            SessionInfo.forceMatchCampaignHolder = null
            context.state.runSynced(SDKResetSessionUpdate)
            context.matchRequestMutator.addMutation(SDKResetSessionClearMatch)
            Logger.write(SDKResetSessionCompleted(this), Level.INFO)
        }
    }

    /**
     * This method provides your current RestrictionState to the SDK
     * @param restrictionState current active restriction state
     */
    fun setRestrictionState(restrictionState: RestrictionState) {
        Logger.write({ "Queueing: setRestrictionState (state: $restrictionState)" }, Level.INFO)
        sdkProcessor.invokeBlockIfActivated { context ->
            Logger.write("Processing: setRestrictionState (state: $restrictionState)", Level.INFO)
            sendEvent(Event.createEventWithMatchingGroup(EventTypes.SET_RESTRICTION_STATE_START, context.state), context)
            context.state.runSynced(SDKSetRestrictionStateUpdate(restrictionState))
            sendEvent(Event.createEventWithMatchingGroup(EventTypes.SET_RESTRICTION_STATE_END, context.state), context)
            Logger.write(SDKSetRestrictionStateCompleted(this, restrictionState), Level.INFO)
        }
    }

    /***
     * This allows you to send 'client-side' events
     * @param event: contains the type of event and accompanying properties
     * @param context: the context of the activated SDK
     */
    fun sendEvent(event: Event, context: ActivatedSDKContext) {
        // Events whose type is switched off in the site configuration are dropped without any
        // notice.
        if (context.sdkConfiguration.siteConfiguration.sendToEventsSwitches.shouldSendEvent(event.event)) {
            context.state.runSynced(SDKSendEvent(context, event))
        }
    }

    /**
     * This method overrides the string that is used for the Inline Widget.
     * @param label overwritten string
     */
    fun overrideInlineViewLabelString(label: String?) {
        // Queued on the processor behind activateGranify; if the SDK is not active when it runs,
        // it is dropped and SDK_NOT_ACTIVATED is reported.
        sdkProcessor.invokeBlockIfActivated { context ->
            context.state.runSynced(SDKOverrideInlineViewLabelStringUpdate(label))
        }
    }

    companion object {
        const val CONFIG_HOST_KEY = "com.garnora.granifysdk.ConfigHost"
    }
}
