/*
 * Handles a send response. On status 200 it drops each returned sequenceid from the sender's
 * queue, logs and reports those ids and fires the one-shot success callback. It then calls
 * sendPending for the next batch. Any other status does nothing here.
 */
package co.ixleza.sdk

import kotlin.jvm.functions.Function1

internal class SendResponseHandler(
    private val owner: EventSender
) : Function1<HttpResponse2, Unit> {
    override fun invoke(baseResponse: HttpResponse2) {
        val statusCode = baseResponse.statusCode

        if (statusCode == 200) {
            (baseResponse.data as List<String>?)?.forEach { eventId ->
                owner.events.remove(
                    owner.events.firstOrNull { event ->
                        eventId == event.attributes?.get("sequenceid")
                    }
                )
            }

            (baseResponse.data as List<String>?)?.joinToString()?.let {
                Logger2.info("Success! Events with id's {$it} were sent")
            }

            owner.onSuccessCallback?.invoke(baseResponse.data as List<String>?)
            owner.onSendSuccess?.let {
                // The callback is cleared before it is invoked, so a sendPending started inside it
                // can store a new one without having it wiped.
                owner.clearSendSuccess()
                it.invoke()
            }
            owner.sendPending(
                NoOpAction2,
                ErrorCallback
            )
        }
    }
}
