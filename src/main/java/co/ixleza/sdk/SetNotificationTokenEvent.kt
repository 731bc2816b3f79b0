/*
 * A trackable event whose only attribute is the device token, stored under "devicetoken".
 */
package co.ixleza.sdk

class SetNotificationTokenEvent(private val deviceToken: String): Event2 {
    override val isTrackable: Boolean
        get() = true

    override fun name(): String {
        return "set_notification_token"
    }

    override fun getAttributes(): HashMap<String, String> {
        return hashMapOf("devicetoken" to deviceToken)
    }

}
