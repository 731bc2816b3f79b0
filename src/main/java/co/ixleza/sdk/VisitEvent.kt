/*
 * Describes the required "visit" event, whose parameters come from START_VISIT for the given
 * context.
 */
package co.ixleza.sdk

internal class VisitEvent(private val contextInfo: ContextInfo) : Event2 {

    override fun buildParams(): HashMap<String, String> = EventType3.START_VISIT.paramsFor(contextInfo)

    override fun name() = "visit"

    override fun isRequired() = true
}
