/*
 * Queues pending events and sends them in batches through a backoff timer. sendPending drops
 * oversized events, caps the batch at 40 through trimBatch and hands the timer its callbacks. On
 * success, SendResponseHandler removes the acknowledged ids from the shared events set and calls
 * sendPending again, so batches keep going until the set is empty. Events dropped without being
 * sent are reported by sequenceid through the discard callback.
 */
package co.ixleza.sdk

import kotlin.jvm.internal.Ref

internal class EventSender(
    serviceLocator: Tagged,
    timerData: RetryPolicy = RetryPolicy()
) : Trackable, RetryPolicy() {

    override val events: MutableSet<PendingEvent> = mutableSetOf()

    internal var onSuccessCallback: ((List<String>?) -> Unit)? = null
    private var onDiscardCallback: ((List<String>) -> Unit)? = null

    internal var onSendSuccess: (() -> Unit)? = null

    internal var onSendError: (() -> Unit)? = null

    /**
     * The cast requires the passed locator to be a ServiceLocator; anything else throws
     * ClassCastException during construction.
     */
    override var settings = (serviceLocator as ServiceLocator).backend
        private set

    /**
     * Stops the timer as well as emptying the queue.
     */
    override fun clearAll() {
        pusher.cancel2()
        events.clear()
    }

    /**
     * Returns the first 40 events, preferring regular ones over error and heartbeat events.
     * Everything past them is removed from the sender's own set, not from the argument, and their
     * ids are reported as discarded. Example: with 45 events where the 3rd is a heartbeat and the
     * 41st a click, the two trade places, so the click is sent and the heartbeat is among the 5
     * dropped.
     */
    fun trimBatch(events: MutableSet<PendingEvent>): MutableSet<PendingEvent> {

        val ignoredEvents = listOf(
            "mobile_sdk_error",
            "heartbeat"
        )

        val firstBatch = events.take(40).toMutableList()
        val overflow = events.drop(40).toMutableList()

        // Move ignored events out of the first batch in exchange for regular ones from the overflow
        if (overflow.isNotEmpty()) {
            var startPosition = 0
            var i = 0
            // i walks the batch and startPosition walks the overflow, and both only move forward.
            // Each overflow event is swapped in at most once, and the loop stops when the overflow
            // has no regular event left.
            while (i < firstBatch.size && startPosition < overflow.size) {
                if (ignoredEvents.contains(firstBatch[i].name)) {
                    while (startPosition < overflow.size && ignoredEvents.contains(overflow[startPosition].name)) ++startPosition
                    if (startPosition >= overflow.size) break
                    val swapped = firstBatch[i]
                    firstBatch[i] = overflow[startPosition]
                    overflow[startPosition] = swapped
                    i++
                    startPosition++
                } else ++i
            }
        }

        val overflowIds = mutableListOf<String>()
        for (event in overflow) {
            val seqId = event.attributes?.get("sequenceid")
            if (seqId != null) overflowIds.add(seqId)
            this.events.remove(
                this.events.firstOrNull { pending ->
                    seqId == pending.attributes?.get("sequenceid")
                }
            )
        }

        if (overflowIds.isNotEmpty()) {
            onDiscardCallback?.invoke(overflowIds)
        }

        return firstBatch.toMutableSet()
    }

    override fun setCallbacks(onSuccess: (List<String>?) -> Unit, onError: () -> Unit) {
        onSuccessCallback = onSuccess
        onSendError = onError
    }

    override fun setDiscardCallback(onDiscardEvent: (List<String>) -> Unit) {
        onDiscardCallback = onDiscardEvent
    }

    internal fun clearSendSuccess() {
        onSendSuccess = null
    }

    /**
     * onSuccess is stored before the checks, so it is kept for a later successful response even
     * when this call returns early and runs onError instead.
     */
    internal fun sendPending(onSuccess: () -> Unit, onError: () -> Unit) {
        onSendSuccess = onSuccess

        when {
            events.isEmpty() -> {
                onError.invoke()
                Logger2.info("Pusher's events pool is empty")
                return
            }

            // Only one batch is in flight at a time; a busy timer makes this caller fail rather
            // than queue a second send.
            pusher.isRunning() -> {
                onError.invoke()
                Logger2.info("Pusher is busy.")
                return
            }
        }

        var piece = events

        // Clear oversized events
        run {
            val discarded = mutableListOf<String>()
            // The fold builds a new set, so piece no longer aliases events. An event whose keys
            // and values total 125001 characters is removed and reported, while one at exactly
            // 125000 stays.
            piece = piece.toList().fold(mutableSetOf()) { acc: MutableSet<PendingEvent>, pendingEvent: PendingEvent ->
                val attributes = pendingEvent.attributes
                if (attributes != null && payloadSize(attributes) > 125000) {
                    val seqId = attributes["sequenceid"]
                    if (seqId != null) discarded.add(seqId)
                    events.remove(
                        events.firstOrNull { event ->
                            seqId == event.attributes?.get("sequenceid")
                        }
                    )
                } else
                    acc.add(pendingEvent)
                acc
            }
            if (discarded.isNotEmpty()) onDiscardCallback?.invoke(discarded)
        }

        // A batch of exactly 40 is sent as is; only larger ones are trimmed.
        if (piece.size > 40)
            piece = trimBatch(piece)

        // The batch is wrapped in an ObjectRef for BuildResponseAction. The success handler keeps
        // this sender so it can remove acknowledged ids and start the next batch.
        pusher.start(
            doOnStart = BuildResponseAction(this, Ref.ObjectRef<MutableSet<PendingEvent>>().apply { element = piece }),
            doOnSuccess = CallbackAdapter(SendResponseHandler(this)),
            doOnFail = DeferredInvoker(this),
            doOnComplete = FlushAndNotify(
                owner = this@EventSender,
                onError = onError
            )
        )
    }

    // Total length of all keys and values
    private fun payloadSize(map: Map<String, String>): Int {
        var size = 0
        for ((key, value) in map) {
            size += key.length + value.length
        }
        return size
    }

    /**
     * Only events whose websiteid is present and not "0" are queued. The rest are dropped without
     * a discard report, and sending starts at once.
     */
    override fun initialize(
        pendingEvents: List<PendingEvent>?,
        onInitialSuccess: () -> Unit,
        onInitialError: () -> Unit
    ) {
        pendingEvents?.let {
            events.addAll(it.filter { ev -> ev.attributes?.containsKey("websiteid") == true && ev.attributes?.get("websiteid") != "0" })
        }
        sendPending(onInitialSuccess, onInitialError)
    }

    /**
     * Delays come from timerData, not from this object's own RetryPolicy base.
     */
    override var pusher = ExponentialBackoffTimer(
        timerData.minDelay,
        timerData.maxDelay,
        timerData.multiplier
    )
        private set
}
