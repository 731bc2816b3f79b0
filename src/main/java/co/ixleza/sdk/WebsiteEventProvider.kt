/*
 * Sends one event built for the website ID through the owner's backend and returns its response,
 * or null when there is no backend.
 */
package co.ixleza.sdk

class WebsiteEventProvider(private val owner: EventStore, private val websiteId: WebsiteId): () -> HttpResponse2? {

    override operator fun invoke(): HttpResponse2? {
        return owner.backend?.let { (it as EventSender).sendEvents(listOf(owner.createEvent(websiteId))) }
    }
}
