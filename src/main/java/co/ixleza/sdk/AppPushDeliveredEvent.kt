/*
 * Trackable event named "app_push_action_delivered" whose attributes are a HashMap copied from the
 * given payload at construction.
 */
package co.ixleza.sdk

internal class AppPushDeliveredEvent(
        private val ixlezaPayload: Map<String, String>
) : Event2 {

    private val attributes = HashMap<String, String>(ixlezaPayload)

    override fun name() = "app_push_action_delivered"

    override fun getPayloadCopy() = attributes

    override val isTrackable: Boolean
        get() = true
}
