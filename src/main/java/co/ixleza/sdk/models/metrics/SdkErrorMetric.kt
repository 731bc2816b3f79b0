/*
 * Closed set of SDK error and status records. Each subclass fixes a snake_case key and a
 * needsSaveToHeartbeat flag, while the base holds an optional message and a timestamp. No subclass
 * passes its own timestamp: every one hands System.currentTimeMillis() to the base constructor, so
 * each instance records the moment it was built. Because the class is sealed, a when over it can
 * cover every subclass without an else branch.
 */
package co.ixleza.sdk.models.metrics

internal sealed class SdkErrorMetric constructor(
    open val message: String?,
    open val timestamp: Long) {
    abstract val key: String
    /**
     * True only for the five Database subclasses, DeviceIdFetch and VisitIdFetch; every other
     * subclass sets it false.
     */
    abstract val needsSaveToHeartbeat: Boolean

    // Database errors
    class DatabaseConfiguration(override val message: String?) : SdkErrorMetric(message, System.currentTimeMillis()) {
        override val key = "database_configuration"
        override val needsSaveToHeartbeat = true
    }

    /**
     * Declaring message as an override val passes the same value to the base constructor as well,
     * so the subclass and the base property agree.
     */
    class DatabaseEventCreationFailed(override val message: String?) : SdkErrorMetric(message, System.currentTimeMillis()) {
        override val key = "database_event_creation_failed"
        override val needsSaveToHeartbeat = true
    }

    class DatabaseEventUpdate(override val message: String?) : SdkErrorMetric(message, System.currentTimeMillis()) {
        override val key = "database_event_updating"
        override val needsSaveToHeartbeat = true
    }

    class DatabaseEventDelete(override val message: String?) : SdkErrorMetric(message, System.currentTimeMillis()) {
        override val key = "database_event_deletion"
        override val needsSaveToHeartbeat = true
    }

    class DatabaseEventFetch(override val message: String?) : SdkErrorMetric(message, System.currentTimeMillis()) {
        override val key = "database_fetching"
        override val needsSaveToHeartbeat = true
    }

    /**
     * TagRouter and EventCollector carry a message but are not saved to the heartbeat.
     */
    class TagRouter(override val message: String?) : SdkErrorMetric(message, System.currentTimeMillis()) {
         override val key = "tag_router"
         override val needsSaveToHeartbeat = false
     }

    class EventCollector(override val message: String?) : SdkErrorMetric(message, System.currentTimeMillis()) {
        override val key = "event_collector"
        override val needsSaveToHeartbeat = false
    }

    // Device keys errors
    class DeviceIdFetch : SdkErrorMetric(message = null, System.currentTimeMillis()) {
        override val key = "device_id_fetching"
        override val needsSaveToHeartbeat = true
    }

    /**
     * Records a success, yet it uses the same shape as the errors; its message is always null
     * because the constructor passes null and never overrides it.
     */
    class SuccessDeviceIdCreated :  SdkErrorMetric(message = null, System.currentTimeMillis()) {
        override val key = "success_device_id_created"
        override val needsSaveToHeartbeat = false
    }

    // Visit Id key errors
    class VisitIdFetch : SdkErrorMetric(message = null, System.currentTimeMillis()) {
        override val key = "visit_id_fetching"
        override val needsSaveToHeartbeat = true
    }

    /**
     * InstallationDate accepts a nullable message and is not saved to the heartbeat.
     */
    class InstallationDate(override val message: String?) : SdkErrorMetric(message, System.currentTimeMillis()) {
        override val key = "installation_date"
        override val needsSaveToHeartbeat = false
    }

    /**
     * PostTextOptIn and the two connectivity classes narrow the base String? to a non-null String,
     * so callers must supply a message.
     */
    class PostTextOptIn(override val message: String) : SdkErrorMetric(message, System.currentTimeMillis()) {
        override val key = "post_text_opt_in"
        override val needsSaveToHeartbeat = false
    }

    /**
     * Raised from a connectivity callback path; the class is not saved to the heartbeat.
     */
    class ConnectivityManagerCallbackError(override val message: String) : SdkErrorMetric(message, System.currentTimeMillis()) {
        override val key = "connectivity_manager_callback"
        override val needsSaveToHeartbeat = false
    }

    /**
     * Capability lookup failures use their own key, so they can be told apart from callback
     * failures.
     */
    class ConnectivityManagerCapabilitiesError(override val message: String) : SdkErrorMetric(message, System.currentTimeMillis()) {
        override val key = "connectivity_manager_capabilities"
        override val needsSaveToHeartbeat = false
    }
}
