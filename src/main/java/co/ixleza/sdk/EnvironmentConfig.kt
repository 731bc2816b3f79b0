/*
 * Holds the process-wide environment choice and derives the opt-in URL and tag domain from it. The
 * event collector environment is set separately and supplies its own URL. Both start at STAGING.
 */
package co.ixleza.sdk

object EnvironmentConfig {
    var environment: Environment = Environment.STAGING
        private set
    private var eventCollectorEnvironment: EventCollectorEnvironment = EventCollectorEnvironment.STAGING

    val eventCollectorUrl: String
        get() = eventCollectorEnvironment.url

    val optinUrl: String
        get() =
            when (environment) {
                Environment.STAGING -> "https://optin.staging.api.example/v1/optin"
                Environment.PROD -> "https://optin.api.example/v1/optin"
            }

    val tagDomain: String
        get() =
            when (environment) {
                Environment.STAGING -> "tag.staging.sdk.example"
                Environment.PROD -> "tag.sdk.example"
            }

    @JvmStatic
    fun setStaging(isStaging: Boolean?) {
        // Only true selects STAGING; false and null both select PROD.
        environment = if (isStaging == true) Environment.STAGING else Environment.PROD
    }

    fun setEventCollectorEnvironment(newEventCollectorEnvironment: EventCollectorEnvironment) {
        eventCollectorEnvironment = newEventCollectorEnvironment
    }
}
