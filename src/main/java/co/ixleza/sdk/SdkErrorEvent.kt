/*
 * A non-trackable "debug" event whose attributes carry the error key and value. "undefined"
 * replaces a null value.
 */
package co.ixleza.sdk

class SdkErrorEvent(private val key: String, private val errorValue: String?): Event2 {
    override val isTrackable: Boolean
        get() = false

    override fun name(): String {
        return "debug"
    }

    override fun getAttributes(): HashMap<String, String> {
        return hashMapOf("error:key" to key, "error:value" to (errorValue ?: "undefined"), "debug_event" to "mobile_sdk_error")
    }

}
