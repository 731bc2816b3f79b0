// Stand-in for the marketing SDK (its service is not to be had here): keeps the configuration, the
// user identified and the events recorded, in order, and logs them in verbose mode.
package com.jalnera.androidsdk

import android.content.Context
import com.jalnera.androidsdk.events.Event
import java.util.concurrent.CopyOnWriteArrayList

enum class AttentiveLogLevel { VERBOSE, LIGHT }

class AttentiveConfig private constructor(
    val context: Context, val domain: String, val mode: Mode, val logLevel: AttentiveLogLevel
) {
    enum class Mode { DEBUG, PRODUCTION }

    /** The identifiers given so far, each call adding to them. */
    var userIdentifiers: UserIdentifiers? = null
        private set

    fun identify(identifiers: UserIdentifiers) {
        userIdentifiers = userIdentifiers?.let {
            UserIdentifiers(identifiers.clientUserId ?: it.clientUserId, identifiers.email ?: it.email, identifiers.phone ?: it.phone)
        } ?: identifiers
        log("identify $userIdentifiers")
    }

    fun clearUser() {
        userIdentifiers = null
        log("clearUser")
    }

    internal fun log(message: String) {
        if (logLevel == AttentiveLogLevel.VERBOSE) println("[attentive] $message")
    }

    class Builder {
        private var context: Context? = null
        private var domain: String? = null
        private var mode = Mode.PRODUCTION
        private var logLevel = AttentiveLogLevel.LIGHT

        fun context(context: Context) = apply { this.context = context }
        fun domain(domain: String) = apply { this.domain = domain }
        fun mode(mode: Mode) = apply { this.mode = mode }
        fun logLevel(logLevel: AttentiveLogLevel) = apply { this.logLevel = logLevel }

        fun build() = AttentiveConfig(
            requireNotNull(context) { "context is required" },
            domain?.takeIf { it.isNotBlank() } ?: throw IllegalArgumentException("domain is required"), mode, logLevel
        )
    }
}

data class UserIdentifiers(val clientUserId: String?, val email: String?, val phone: String?) {
    class Builder {
        private var clientUserId: String? = null
        private var email: String? = null
        private var phone: String? = null

        fun withClientUserId(clientUserId: String) = apply { this.clientUserId = clientUserId }
        fun withEmail(email: String) = apply { this.email = email }
        fun withPhone(phone: String) = apply { this.phone = phone }
        fun build() = UserIdentifiers(clientUserId, email, phone)
    }
}

class AttentiveEventTracker private constructor() {
    var config: AttentiveConfig? = null
        private set
    val events: MutableList<Event> = CopyOnWriteArrayList()

    fun initialize(config: AttentiveConfig) {
        this.config = config
    }

    fun recordEvent(event: Event) {
        events.add(event)
        config?.log("recorded $event")
    }

    companion object {
        private val instance = AttentiveEventTracker()

        @JvmStatic
        fun getInstance() = instance
    }
}
