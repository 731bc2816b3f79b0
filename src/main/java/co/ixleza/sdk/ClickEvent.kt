/*
 * Trackable event named "click" whose attributes are a HashMap copied from the given payload at
 * construction.
 */
package co.ixleza.sdk

internal class ClickEvent (
        private val ixlezaPayload: Map<String, String>
) : Event2 {

    private val attributes = HashMap<String, String>(ixlezaPayload)

    override fun name() = "click"

    override fun getPayloadCopy() = attributes

    override val isTrackable: Boolean
        get() = true
}
