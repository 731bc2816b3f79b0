/*
 * Formats an event as key=sequenceid=clienttimestamp, using empty text for missing parts, so an
 * event with none of them gives "==".
 */
package co.ixleza.sdk

internal object EventKeyFormatter : (PendingEvent) -> CharSequence {
    override fun invoke(event: PendingEvent) =
        "${event.key.orEmpty()}=${event.params?.get("sequenceid").orEmpty()}=${event.params?.get("clienttimestamp").orEmpty()}"
}
