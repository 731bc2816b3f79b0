/*
 * Sends a text opt-in for a phone number. sendTextOptIn serializes the page id, device id, phone
 * number and extra data to JSON and stores it through setAppId. It then calls sendPendingOptIn,
 * which reads the stored JSON back and, if it is non-empty, sends it through an
 * ExponentialBackoffTimer.
 */
package co.ixleza.sdk

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal class TextOptInSender(
    private val locator: ServiceLocator,
    private val timerExecutor: ExecutorService = Executors.newSingleThreadScheduledExecutor(),
) : Observable2 {
    companion object {
        lateinit var sharedInstance: TextOptInSender
    }

    /**
     * Sets the delay bounds and growth factor for opt-in retries; the timer runs on timerExecutor.
     */
    override val retryPolicy = ExponentialBackoffTimer(
        minDelay = 100000,
        maxDelay = 200000,
        multiplier = 1.5,
        timerExecutor = timerExecutor
    )

    override fun sendTextOptIn(infoService: Trackable2, phoneNumber: PhoneFormatter, collectData: String?) {
        val serviceManager = infoService as SessionManager
        // A missing page or device id becomes the string "null", because toString is called on a
        // null value.
        val pageId = serviceManager.getCurrentPageId()?.value.toString()
        val deviceId = serviceManager.getDeviceId()?.value.toString()
        val event = JsonSerializer.toJSON(TextOptInEvent(pageId, deviceId, phoneNumber, collectData))

        // The event is stored before sending so that sendPendingOptIn, now or in a later call, can
        // read it back.
        serviceManager.setAppId(event.toString())
        sendPendingOptIn(serviceManager)
    }

    override fun sendPendingOptIn(infoService: Trackable2) {
        val serviceManager = infoService as SessionManager
        val json = serviceManager.getAppId()
        // An empty stored value means nothing is pending, so no request starts.
        if (json != "") {
            retryPolicy.start(
                await = StringFetchLambda(this, json),
                success = PostResponseHandler(
                    manager = serviceManager,
                    completion = this
                ),
                fail = NoOpAction.instance,
                completion = TextOptInErrorNoOp
            )
        }
    }
}
