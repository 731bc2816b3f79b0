/*
 * Turns SDK events into stored records and sends them, with each step gated by the initializer's
 * status. The constructor subscribes to the controller, which starts and stops collecting, and to
 * the sender, which triggers the initialization callback, session starts and timer scheduling. A
 * single event flows saveEvent, then either the preverified queue or saveToDatabase, then
 * createEvent, emitEvent, newRecord and filterEvent, then saveRecord, which saves it through the
 * keeper on `executor`; a visit event is saved first when the visit state asks for one. A
 * fixed-delay timer checks the visit timeout and calls sendPending, which merges stored and new
 * records for the sender. The visit state supplies group, visit and website IDs and a sequence
 * number, and each record built here takes one sequence number from it.
 */
package co.ixleza.sdk

import co.ixleza.sdk.models.metrics.SdkErrorMetric
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashSet
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * `executor` runs keeper saves; the two multiple-purchase executors run trackOrders, the outer one
 * for the whole batch and the inner one for each order.
 */
internal class EventDispatcher(
    private val locator: ServiceLocator,
    private val executor: ExecutorService,
    private val eventModificationService: VerifiedSetListener,
    private var multiplePurchaseOuterExecutor: ExecutorService,
    private var multiplePurchaseInnerExecutor: ExecutorService,
) :
    Identifiable {

    /**
     * 4 * 60 * 60 * 1000 = 14,400,000 ms, a four-hour fallback used when no visit timeout is
     * stored.
     */
    private val defaultTimeout = 4 * 60 * 60 * 1000L
    /**
     * Must stay declared before `visitState`, because property initializers run in order and
     * `sessionManager(sessionInterval())` reads this value.
     */
    private var defaultInterval: Int =
        ((locator as DefaultServiceLocator).sharedPrefsStore() as DefaultSharedPrefsStore).sessionInterval(30)
    /**
     * Serves as both the initial delay and the delay between timer runs.
     */
    private var repeatSeconds: Long = 60 // 1 minute
    private var visitTimeout: Long =
        ((locator as DefaultServiceLocator).sharedPrefsStore() as DefaultSharedPrefsStore).visitTimeout(defaultTimeout)
    /**
     * Makes startCollecting and stopCollecting idempotent; a repeated call returns at once.
     */
    private var collecting: Boolean = false
    private var timerFuture: ScheduledFuture<*>? = null
    /**
     * One thread, so ticks never overlap; removeOnCancelPolicy drops cancelled tasks from the
     * queue so the many cancel-and-reschedule cycles do not pile up.
     */
    private val timerExecutor = ScheduledThreadPoolExecutor(1).apply { removeOnCancelPolicy = true }
    private var visitState: VisitStateStore = (locator as DefaultServiceLocator).sessionManager(sessionInterval())
    private var preverifiedQueue: PreverifiedQueue = (locator as DefaultServiceLocator).preverifiedQueue()

    init {
        ((locator as DefaultServiceLocator).sdk() as DefaultSdkController).observe({
            startCollecting()
        }, {
            stopCollecting()
        })

        ((locator as DefaultServiceLocator).eventSender() as DefaultEventSender).setListeners({
            // When the sender reports initialization, applyWebsiteId is deferred until the
            // initializer is ready.
            registerInitializationCallback()
        }, { session: ActiveSession ->
            onSessionStarted(session)
        })

        ((locator as DefaultServiceLocator).eventSender() as DefaultEventSender).setListener {
            // Safe to call often, since scheduleTimer returns early while a live timer exists.
            scheduleTimer()
        }
    }

    private fun stopPostman() {
        ((locator as DefaultServiceLocator).keeperPostman() as KeeperPostman).stop()
    }

    private fun clearMetricsSink() {
        ((locator as DefaultServiceLocator).metricsCollector() as DefaultMetricsCollector).setSink(null)
    }

    /**
     * Tears down in this order: the timer first so no further ticks are queued, the sink so
     * collector errors stop becoming records, then the keeper, postman and sender.
     */
    override fun stopCollecting() {
        if (!collecting) {
            return
        }
        collecting = false
        SdkLog.logger.info("Websiteid is not verified, stopping to collect events.")
        SdkLog.logger.debug("Close Postman")
        cancelTimer()
        clearMetricsSink()
        closeKeeper()
        stopPostman()
        closeSender()
    }

    private fun closeKeeper() {
        SdkLog.logger.debug("Close keeper")
        ((locator as DefaultServiceLocator).eventKeeper() as DefaultEventKeeper).close()
    }

    private fun closeSender() {
        ((locator as DefaultServiceLocator).eventSender() as DefaultEventSender).close()
    }

    /**
     * Returns early when no website ID is known. Example: a last ID of 5 and a current ID of 7
     * resets the visit state and sends pending records, but a null last ID on first use only
     * records 7. Preverified events are then moved into storage.
     */
    override fun applyWebsiteId() {
        val websiteId = (visitState as DefaultVisitStateStore).websiteId() ?: return
        val visitDetails = (visitState as DefaultVisitStateStore).lastWebsiteId()
        if (visitDetails != null) {
            if (visitDetails != websiteId) {
                // Another website ID was used before: reset the visit state and send pending events
                (visitState as DefaultVisitStateStore).reset()
                restartTimerAndSend()
            }
        }

        (visitState as DefaultVisitStateStore).setLastWebsiteId(websiteId)
        ((locator as DefaultServiceLocator).metricsCollector() as DefaultMetricsCollector).flush()
        savePreverifiedEvents()
    }

    /**
     * Mirrors stopCollecting in reverse order: sink, keeper, postman, then timer.
     */
    override fun startCollecting() {
        if (collecting) {
            return
        }
        collecting = true
        SdkLog.logger.info("Websiteid is verified, starting to collect events.")
        registerMetricsSink()
        configureKeeper()
        startPostman()
        scheduleTimer()
    }

    private fun registerInitializationCallback() {
        ((locator as DefaultServiceLocator).sdkInitializer() as DefaultSdkInitializer).whenReady {
            applyWebsiteId()
        }
    }

    private fun startPostman() {
        ((locator as DefaultServiceLocator).keeperPostman() as KeeperPostman).start()
    }

    /**
     * Each SdkError the collector reports becomes a stored record through trackError with no
     * completion work.
     */
    private fun registerMetricsSink() {
        ((locator as DefaultServiceLocator).metricsCollector() as DefaultMetricsCollector).setSink(object : MetricsSink {
            override fun onError(error: SdkError) {
                trackError(error) {}
            }
        })
    }

    private fun configureKeeper() {
        // A configuration failure is reported as a metric rather than thrown, so startCollecting
        // still goes on to start the postman and the timer.
        try {
            ((locator as DefaultServiceLocator).eventKeeper() as DefaultEventKeeper).configure()
        } catch (e: Exception) {
            ((locator as DefaultServiceLocator).metricsCollector() as DefaultMetricsCollector)
                .report(SdkErrorMetric.DatabaseConfiguration(e.message))
        }
    }

    /**
     * The queue is read and cleared before saving; if the status still only allows the preverified
     * list, saveEvent puts each event back into the queue.
     */
    private fun savePreverifiedEvents() {
        val preverifiedList = (preverifiedQueue as DefaultPreverifiedQueue).events()
        (preverifiedQueue as DefaultPreverifiedQueue).clear()
        SdkLog.logger.info("Saving ${preverifiedList.size} pre verified events")
        // The `true` flag marks each record's metadata with "preverify".
        preverifiedList.forEach { saveEvent(it, true) {} }
    }

    /**
     * Returns the value before the increment: a store at 12 returns 12 and is left at 13.
     */
    private fun nextSequenceNumber(): Long {
        val sequenceNumber = (visitState as DefaultVisitStateStore).sequenceNumber()
        (visitState as DefaultVisitStateStore).incrementSequenceNumber()
        return sequenceNumber
    }

    fun scheduleTimer() {
        // A timer that exists and is not cancelled is kept; a null or cancelled one is replaced.
        if (scheduledTimer() != null && scheduledTimer()?.isCancelled != true) {
            return
        }

        cancelTimer()

        SdkLog.logger.info("Scheduling regular timer with $repeatSeconds repeating seconds")
        // With fixed delay, the first run comes 60 s after scheduling and each later run 60 s
        // after the previous one ends.
        setScheduledTimer(
            timerExecutor.scheduleWithFixedDelay(
                {
                    SdkLog.logger.info("Postman timer did fire")
                    // Check if the visit timed out, then send the pending events
                    checkVisitTimeout { event ->
                        restartTimerAndSend(listOfNotNull(event), {}, {})
                    }
                },
                repeatSeconds, repeatSeconds, TimeUnit.SECONDS
            )
        )
    }

    fun cancelTimer() {
        // Interrupts a running tick; the cancelled future stays in `timerFuture`, which
        // scheduleTimer treats as no timer.
        scheduledTimer()?.cancel(true)
    }

    fun refreshVisit() {
        // Only refreshes the last activity time; a record produced on timeout is discarded.
        checkVisitTimeout { }
    }

    private fun savePrecontextEvent(event: SdkEvent, function: () -> Unit) {
        SdkLog.logger.info("Logging precontext event: $event")
        saveEvent(event, true) {
            function()
        }
    }

    override fun setScheduledTimer(previousInstance: ScheduledFuture<*>?) {
        timerFuture = previousInstance
    }

    override fun scheduledTimer(): ScheduledFuture<*>? = timerFuture

    override fun currentVisitTimeout(): Long = visitTimeout

    override fun sessionInterval(): Int = defaultInterval

    /**
     * Both opt-in senders receive the current visit state.
     */
    override fun sendTextOptIn() {
        ((locator as DefaultServiceLocator).textOptInSender() as TextOptInSender).send(visitState)
    }

    override fun sendPhoneOptIn(phoneNumber: PhoneFormatter, regionCode: String?) {
        ((locator as DefaultServiceLocator).textOptInSender() as TextOptInSender).sendWithPhone(
            visitState, phoneNumber, regionCode
        )
    }

    /**
     * Save large amounts of orders
     */
    override fun trackOrders(orders: List<CustomOrder>) {
        // Records built here are collected into `finalEvents` and sent, not stored one by one; the
        // batch is saved only through the third callback passed to restartTimerAndSend.
        multiplePurchaseOuterExecutor.execute {
            // Orders whose website ID is unknown are skipped
            val groupPairs: MutableList<Pair<WebsiteId, Order>> =
                orders.mapNotNull { customOrder ->
                    val id = WebsiteId.from(customOrder.websiteId.toLong())
                    if (id != null) {
                        Pair(
                            id,
                            customOrder.order
                        )
                    } else {
                        null
                    }
                }.toMutableList()

            val finalEvents = mutableListOf<EventRecord>()
            // Example: three orders, one with an unknown website ID, give two pairs and a count of
            // 2; each pair adds up to three records (visit, customer, order), so at most six.
            val multipleOrdersGroup = CountDownLatch(groupPairs.size)

            groupPairs.forEach { pair ->
                val customerPerOrderGroup = CountDownLatch(1)
                // Both createEvent callbacks run synchronously through emitEvent, so the per-order
                // latch is counted down once both records are built, whether or not they were
                // filtered out.
                val onGenerateUserEvents: (CustomerInfo, OrderHolder, VisitId, WebsiteId) -> Unit =
                    { customerInfo, orderHolder, visitId, websiteId ->
                        createEvent(customerInfo, visitId, websiteId, false) { customerEvent ->
                            customerEvent?.let { finalEvents.add(it) }
                            createEvent(orderHolder, visitId, websiteId, false) { orderEvent ->
                                orderEvent?.let { finalEvents.add(it) }
                                customerPerOrderGroup.countDown()
                            }
                        }
                    }

                multiplePurchaseInnerExecutor.execute {
                    val order = pair.second
                    val websiteId = pair.first
                    // A missing hashed flag counts as false, and every order's customer is
                    // recorded as logged in and subscribed.
                    val customerInfo = CustomerInfo(
                        customerEmail = order.customer.email,
                        hashedEmail = order.customer.isHashed ?: false,
                        loginState = LoginState.LOGGED_IN,
                        subscribed = true,
                        phone = PhoneFormatter.parse(order.customer.phone)
                    )
                    val orderHolder = OrderHolder(order)

                    val visitId = (visitState as DefaultVisitStateStore).visitFor(websiteId)
                    val incrementeOrderCount: Boolean =
                        (visitState as DefaultVisitStateStore).needsNewVisit(websiteId)

                    // The existing visit is reused only when one exists for this website ID and
                    // needsNewVisit is false; otherwise a visit is started and its visit event
                    // goes into the batch before the customer and order records.
                    if (visitId != null && !incrementeOrderCount) {
                        onGenerateUserEvents(customerInfo, orderHolder, visitId.currentVisitId(), websiteId)
                    } else {
                        // Start a new visit and record its visit event before the order events
                        val newVisitState = (visitState as DefaultVisitStateStore).startVisit(websiteId)
                        createVisitEvent(
                            newVisitState.lastVisitId(),
                            newVisitState.currentVisitId(),
                            websiteId
                        ) { visitEvent ->
                            visitEvent?.let { finalEvents.add(it) }
                            onGenerateUserEvents(customerInfo, orderHolder, newVisitState.currentVisitId(), websiteId)
                        }
                    }
                }
                // The outer thread waits here, so orders run one at a time and `finalEvents` is
                // only changed by one inner task at a time.
                customerPerOrderGroup.await()
                multipleOrdersGroup.countDown()
            }
            // Each pair already counted down after its own wait, so this returns as soon as the
            // loop ends.
            multipleOrdersGroup.await()

            // Every record was filtered out, so there is nothing to send.
            if (finalEvents.isEmpty()) {
                return@execute
            }

            // sendPending also runs the third callback when reading stored records fails, and in
            // that case the batch is saved to the keeper.
            restartTimerAndSend(finalEvents, {}) {
                saveEvents(finalEvents) {}
            }
        }
    }

    override fun trackEventWithFollowUp(event: SdkEvent, secondaryEvent: SdkEvent) {
        // The follow-up event is saved only after the first one completes.
        saveEvent(event, false) {
            trackEvent(secondaryEvent)
        }
    }

    override fun trackEvent(event: SdkEvent) {
        saveEvent(event, false) {}
    }

    override fun trackEvents(events: List<SdkEvent>) {
        // Saves events one after another: [a, b, c] saves a, then recurses on [b, c], and so on
        // until the list is empty.
        if (events.isEmpty()) return
        saveEvent(events.first(), false) {
            trackEvents(events.drop(1))
        }
    }

    override fun trackPrecontextEvents(events: List<SdkEvent>) {
        SdkLog.logger.info("Processing ${events.size} precontext events")
        if (events.isEmpty()) return
        // The chain is built from the last event backwards so that each closure can hold the
        // closure for the event after it.
        val reversedEvents = events.reversed()
        // Each event is saved once the one before it has completed
        val chain = ArrayList<() -> Unit>()
        for (event in reversedEvents) {
            val next = chain.lastOrNull()
            if (next != null) {
                // Example: [a, b, c] gives chain[0] = save c, chain[1] = save b then chain[0], and
                // chain[2] = save a then chain[1].
                chain.add { savePrecontextEvent(event, next) }
                continue
            }
            chain.add { savePrecontextEvent(event) {} }
        }
        // Invoking the last closure saves the events in their original order, each after the
        // previous one completes.
        chain.last().invoke()
    }

    private fun onSessionStarted(session: ActiveSession) {
        ((locator as DefaultServiceLocator).sdkInitializer() as DefaultSdkInitializer).markActive()
        // Holds the whole seconds since the session started: 90,500 ms gives 90.
        val userAction = UserAction(
            TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - session.startedAt().time)
        )
        saveEvent(userAction, false) {
            // Restarting the timer after the save makes the next tick come a full interval later.
            cancelTimer()
            scheduleTimer()
        }
    }

    private fun restartTimerAndSend(
        events: List<EventRecord> = emptyList(),
        function: () -> Unit = {},
        function1: () -> Unit = {}
    ) {
        // Cancel and reschedule resets the 60 s countdown before records are sent.
        cancelTimer()
        scheduleTimer()
        sendPending(events, function, function1)
    }

    /**
     * Function starts a call chain of using [VisitId] and [WebsiteId] associated with the current
     * session and sending the specified [SdkEvent] with them. Based on the session state it may
     * also send a visit event before it delivers the previously taken action. If the session is not
     * ready for sending an action then a queue will be used to save it before the call chain is triggered.
     */
    fun saveEvent(event: SdkEvent, preverify: Boolean, onCompletion: () -> Unit) {
        SdkLog.logger.info("Regular event save attempt.")
        // The preverified check comes first, so a status that allows both targets sends the event
        // to the queue.
        val statusAllowing = ((locator as DefaultServiceLocator).sdkInitializer() as DefaultSdkInitializer).status()
        when {
            statusAllowing.allowsToSaveEventsToPreverifiedList() -> {
                addToPreverified(event, onCompletion)
            }
            statusAllowing.allowsToSaveEventsToDatabase() -> {
                saveToDatabase(event, preverify, onCompletion)
            }
            else -> {
                SdkLog.logger.info("Website ID isn't verified or activated. Events won't be tracked and saved")
                // Completion still runs here so chains such as trackEvents and
                // trackPrecontextEvents continue.
                onCompletion()
            }
        }
    }

    private fun saveToDatabase(
        event: SdkEvent,
        preverify: Boolean,
        onCompletion: () -> Unit
    ) {
        // A record filtered out as null still completes, so callers waiting in a chain are not
        // left hanging.
        val eventToSaveClosure: (EventRecord?) -> Unit = { record: EventRecord? ->
            if (record != null) {
                saveRecord(record) { onCompletion() }
            } else {
                onCompletion()
            }
        }

        // When a visit starts, the visit event is saved before the event, and both carry the new
        // visit ID; the old visit ID becomes the visit event's "lastvisitid".
        if ((visitState as DefaultVisitStateStore).shouldStartVisit()) {
            val visitId = (visitState as DefaultVisitStateStore).visitId()
            val visitIdToSend = (visitState as DefaultVisitStateStore).newVisitId()
            val websiteId = (visitState as DefaultVisitStateStore).websiteId()

            // No website ID is passed, so newRecord falls back to the visit state's website ID.
            createVisitEvent(visitId, visitIdToSend) { visitEvent ->
                if (visitEvent != null) {
                    saveRecord(visitEvent) {
                        createEvent(event, visitIdToSend, websiteId, preverify, eventToSaveClosure)
                    }
                } else {
                    // A visit event dropped by filterEvent does not stop the original event.
                    createEvent(event, visitIdToSend, websiteId, preverify, eventToSaveClosure)
                }
            }
        } else {
            // Without IDs the record takes the visit and website IDs of the visit state
            createEvent(
                event,
                null,
                null,
                preverify,
                eventToSaveClosure
            )
        }
    }

    private fun createEvent(
        event: SdkEvent,
        visitId: VisitId?,
        websiteId: WebsiteId?,
        preverify: Boolean,
        function: (EventRecord?) -> Unit
    ) {
        val name = event.name()
        val data = event.data()

        // Only the "pageview" name changes visit state; any other name leaves it as is.
        checkVisitState(name)

        (visitState as DefaultVisitStateStore).updateActivity()

        // The group ID is read before nextSequenceNumber advances the counter.
        emitEvent(
            name,
            data,
            visitId,
            websiteId,
            (visitState as DefaultVisitStateStore).groupId(),
            nextSequenceNumber(),
            event.isImportant(),
            preverify,
            function
        )
    }

    private fun checkVisitState(eventName: String) {
        when (eventName) {
            "pageview" -> {
                (visitState as DefaultVisitStateStore).onPageView()
            }
        }
    }

    /**
     * Builds a NewVisitEvent record for the given visit ID, and unlike buildVisitEvent sets no
     * "visit:lastvisitid".
     */
    private fun createNewVisitEvent(visitId: VisitId, websiteId: WebsiteId?, onCompletion: (event: EventRecord?) -> Unit) {
        SdkLog.logger.info("Start generating new visit event")
        val groupId = (visitState as DefaultVisitStateStore).groupId()
        val sequenceNumber = nextSequenceNumber()
        (visitState as DefaultVisitStateStore).updateActivity()

        val isTablet = (visitState as DefaultVisitStateStore).isTablet()
        val bluetooth = (visitState as DefaultVisitStateStore).bluetooth()
        val displayWidth = (visitState as DefaultVisitStateStore).displayWidth()
        val networkProvider = (visitState as DefaultVisitStateStore).networkProvider()
        val timezone = (visitState as DefaultVisitStateStore).timezone()
        val os = (visitState as DefaultVisitStateStore).os()
        val language = (visitState as DefaultVisitStateStore).language()
        val roaming = (visitState as DefaultVisitStateStore).roaming()
        val networkType = (visitState as DefaultVisitStateStore).networkType()
        val wifi = (visitState as DefaultVisitStateStore).wifi()

        val additionalEventRecordArguments = ContextInfo(
            isTablet, bluetooth, displayWidth, networkProvider, networkType, roaming, timezone, wifi, language, os
        )

        val visitIdEventData = NewVisitEvent(additionalEventRecordArguments)
        val data = visitIdEventData.data()

        // The browser field is always the fixed value "app".
        data["useragent:browser"] = "app"

        onCompletion(
            filterEvent(
                newRecord(
                    visitIdEventData.name(),
                    visitId.value(),
                    websiteId,
                    groupId,
                    sequenceNumber,
                    visitIdEventData.isImportant(),
                    data
                )
            )
        )
    }

    /**
     * Creates a visit event for the specified [VisitId] and passes it to [onCompletion]
     */
    private fun createVisitEvent(
        lastVisitId: VisitId?,
        visitId: VisitId,
        websiteId: WebsiteId? = null,
        onCompletion: (EventRecord?) -> Unit
    ) {
        SdkLog.logger.info("Start generating new visit event")
        val groupId = (visitState as DefaultVisitStateStore).groupId()
        val sequenceNumber = nextSequenceNumber()
        (visitState as DefaultVisitStateStore).updateActivity()

        val isTablet = (visitState as DefaultVisitStateStore).isTablet()
        val bluetooth = (visitState as DefaultVisitStateStore).bluetooth()
        val displayWidth = (visitState as DefaultVisitStateStore).displayWidth()
        val networkProvider = (visitState as DefaultVisitStateStore).networkProvider()
        val timezone = (visitState as DefaultVisitStateStore).timezone()
        val os = (visitState as DefaultVisitStateStore).os()
        val language = (visitState as DefaultVisitStateStore).language()
        val roaming = (visitState as DefaultVisitStateStore).roaming()
        val networkType = (visitState as DefaultVisitStateStore).networkType()
        val wifi = (visitState as DefaultVisitStateStore).wifi()

        // With no previous visit, `toString()` on null gives the string "null", so the record
        // carries "null" as its last visit ID.
        buildVisitEvent(
            ContextInfo(
                isTablet, bluetooth, displayWidth, networkProvider, networkType, roaming, timezone, wifi, language, os
            ),
            (lastVisitId?.value()).toString(),
            visitId.value(),
            websiteId,
            groupId,
            sequenceNumber,
            onCompletion
        )
    }

    private fun buildVisitEvent(
        additionalArguments: ContextInfo,
        lastVisitIdOverride: String,
        originId: Long,
        websiteId: WebsiteId?,
        groupId: Long,
        sequenceNumber: Long,
        function: (event: EventRecord?) -> Unit
    ) {
        val visitEvent = VisitEvent(additionalArguments)

        val data = visitEvent.data()
        data["visit:lastvisitid"] = lastVisitIdOverride
        data["useragent:browser"] = "app"

        val event = newRecord(
            visitEvent.name(), originId, websiteId, groupId, sequenceNumber, visitEvent.isImportant(), data
        )

        // The callback gets null when filterEvent drops the record.
        function(filterEvent(event))
    }

    private fun checkVisitTimeout(function: (EventRecord?) -> Unit) {
        // The fallback of 0 makes the first check always time out, since now minus 0 is far beyond
        // four hours.
        val lastActivity =
            ((locator as DefaultServiceLocator).sharedPrefsStore() as DefaultSharedPrefsStore).lastActivityTime(0L)
        // Example: with a 14,400,000 ms timeout and last activity five hours ago, the collector's
        // result is passed on; activity one hour ago passes null. Both branches set the last
        // activity time to now.
        if (System.currentTimeMillis() - lastActivity > currentVisitTimeout()) {
            ((locator as DefaultServiceLocator).sharedPrefsStore() as DefaultSharedPrefsStore)
                .setLastActivityTime(System.currentTimeMillis())
            ((locator as DefaultServiceLocator).metricsCollector() as DefaultMetricsCollector).collectMetrics {
                function(it)
            }
        } else {
            ((locator as DefaultServiceLocator).sharedPrefsStore() as DefaultSharedPrefsStore)
                .setLastActivityTime(System.currentTimeMillis())
            function(null)
        }
    }

    private fun emitEvent(
        name: String,
        payload: HashMap<String, String>,
        visitId: VisitId?,
        websiteId: WebsiteId?,
        groupId: Long,
        sequenceNumber: Long,
        important: Boolean,
        preverify: Boolean,
        function: (event: EventRecord?) -> Unit
    ) {
        // A null visit ID makes newRecord fall back to the visit state's visit ID.
        val event = newRecord(name, visitId?.value(), websiteId, groupId, sequenceNumber, important, payload)

        if (preverify) {
            // If the record has no metadata map, the preverify flag is not set.
            event.metadata()?.put("preverify", "true")
        }

        function(filterEvent(event))
    }

    /**
     * Uses origin 0 and group 0 and takes the website ID from the visit state; it goes straight to
     * saveRecord, so saveEvent's status branches do not apply, though filterEvent still does.
     */
    fun trackError(error: SdkError, onCompletion: (EventRecord?) -> Unit) {
        val event = SdkErrorEvent(
            name = error.errorName(),
            errorMessage = error.errorMessage()
        )

        val eventRecord = newRecord(
            event.name(), 0L, null, 0L, nextSequenceNumber(), event.isImportant(), event.data()
        )
        saveRecord(eventRecord, onCompletion)
    }

    /**
     * Records built through emitEvent or buildVisitEvent reach this twice, once when built and
     * again in saveRecord, so modify is applied to them twice.
     */
    private fun filterEvent(event: EventRecord): EventRecord? {

        val modifiedEvent = (eventModificationService as EventModificationService).modify(event)

        if (modifiedEvent == null) {
            SdkLog.logger.info("Event is not eligible.")
            return null
        }

        val statusAllowing = ((locator as DefaultServiceLocator).sdkInitializer() as DefaultSdkInitializer).status()

        return when {
            // Only the database status lets a record through; the preverified-list status is
            // handled earlier in saveEvent.
            statusAllowing.allowsToSaveEventsToDatabase() -> {
                modifiedEvent
            }
            else -> {
                SdkLog.logger.info(
                    "Saving of event $modifiedEvent failed since website ID status does not allow saving to database or preverified list."
                )
                null
            }
        }
    }

    private fun saveEvents(events: List<EventRecord>, function: () -> Unit) {
        // An empty list completes at once; otherwise records are saved one after another.
        if (events.isEmpty()) {
            function()
            return
        }

        saveRecord(events.first()) {
            saveEvents(events.drop(1), function)
        }
    }

    private fun saveRecord(event: EventRecord, function: (EventRecord?) -> Unit) {
        val filteredEvent = filterEvent(event)

        if (filteredEvent == null) {
            function(null)
            return
        }

        // The keeper save runs on `executor`, so the callback runs on whatever thread the keeper
        // uses, not the caller's.
        executor.execute {
            ((locator as DefaultServiceLocator).eventKeeper() as DefaultEventKeeper).save(filteredEvent) { eventInternal ->
                function(eventInternal)
            }
        }
    }

    private fun addToPreverified(event: SdkEvent, function: () -> Unit) {
        (preverifiedQueue as DefaultPreverifiedQueue).add(event)
        // Completion is immediate; queued events are saved later by savePreverifiedEvents.
        function()
    }

    private fun sendPending(
        events: List<EventRecord>,
        function: () -> Unit = {},
        function1: () -> Unit = {}
    ) {
        try {
            // LinkedHashSet keeps stored records first and new ones after, and drops any new
            // record equal to a stored one.
            val eventRecords: MutableSet<EventRecord> = LinkedHashSet()
            val storedEvents = ((locator as DefaultServiceLocator).eventKeeper() as DefaultEventKeeper).pendingEvents()
            if (storedEvents.isNotEmpty()) {
                eventRecords.addAll(storedEvents)
            }

            if (events.isNotEmpty()) {
                eventRecords.addAll(events)
            }
            if (eventRecords.isEmpty()) {
                // With nothing to send, neither callback runs.
                return
            }

            ((locator as DefaultServiceLocator).eventSender() as DefaultEventSender).send(
                (locator as DefaultServiceLocator).eventOptimizer().prepare(eventRecords), function, function1
            )
        } catch (e: Exception) {
            ((locator as DefaultServiceLocator).metricsCollector() as DefaultMetricsCollector)
                .report(SdkErrorMetric.DatabaseEventFetch(e.message))
            // A failure to read or send is reported as a fetch metric, and the second callback is
            // run.
            function1()
        }
    }

    private fun newRecord(
        name: String,
        originId: Long?,
        websiteId: WebsiteId?,
        groupId: Long,
        sequenceNumber: Long,
        important: Boolean,
        payload: HashMap<String, String>
    ): EventRecord {
        // Origin falls back from the given value to the visit state's visit ID, then to 0.
        val resolvedOriginId: Long =
            originId ?: ((visitState as DefaultVisitStateStore).visitId()?.value() ?: 0L)
        // Website ID falls back from the argument to the visit state, then to 0.
        var resolvedWebsiteId = 0L
        if (websiteId != null) {
            resolvedWebsiteId = websiteId.value()
        } else {
            val currentWebsiteId = (visitState as DefaultVisitStateStore).websiteId()
            if (currentWebsiteId != null) {
                resolvedWebsiteId = currentWebsiteId.value()
            }
        }
        val createdAt = (visitState as DefaultVisitStateStore).createdAt()
        val session = (visitState as DefaultVisitStateStore).session()
        // A missing session gives the string "null" rather than a number.
        val sessionNumber = (session?.number()).toString()
        val networkProvider = (visitState as DefaultVisitStateStore).networkProvider()
        // Reads the first character; the result is not used
        networkProvider?.get(0)

        val eventRecord = EventRecord(
            originId = resolvedOriginId,
            websiteId = resolvedWebsiteId,
            code = name,
            sessionNumber = sessionNumber,
            networkProvider = networkProvider,
            pendingStatus = PendingStatus.PENDING,
            createdAt = createdAt,
            groupId = groupId,
            sequenceNumber = sequenceNumber,
            payloadData = payload,
            isImportant = important
        )
        return eventRecord
    }
}
