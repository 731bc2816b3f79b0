/*
 * Builds a new EventKeeper around the owning locator on each call.
 */
package co.ixleza.sdk

class PusherProvider(private val owner: ServiceLocator): () -> EventKeeper {

    override operator fun invoke(): EventKeeper {
        return EventKeeper(owner)
    }
}
