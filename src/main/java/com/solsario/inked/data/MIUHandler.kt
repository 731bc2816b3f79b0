/*
 * Reads an MIU value from the mi_u query parameter of a URL as soon as an instance is constructed,
 * and saves it in the background through MovableRepository.
 */
package com.solsario.inked.data

import android.net.UrlQuerySanitizer
import com.solsario.inked.MovableApp
import com.solsario.inked.analytics.EventTracker
import com.solsario.inked.analytics.EventType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MIUHandler(private val url: String) {
    init {
        persistMIUFromDeepLink()
    }

    companion object {
        /**
         * Launches on a new IO scope and returns at once, so callers cannot wait for the save. A
         * link value is appended to the MIU list. A user value replaces the user MIU, and if
         * anonymous events were recorded it creates an IdentifyUser event and clears the flag, so
         * the next user value does not repeat it.
         */
        fun saveUserMIU(value: String, fromUser: Boolean = false) {
            val repository = MovableApp.repository
            val scope = CoroutineScope(Dispatchers.IO)
            scope.launch {
                if (!fromUser) {
                    repository.updateMIUList(value)
                } else {
                    repository.saveUserMIU(value)
                    if (repository.hasAnonymousEvents()) {
                        EventTracker(repository, EventType.IdentifyUser, emptyMap())
                        repository.saveHasAnonymousEvents(false)
                    }
                }
            }
        }
    }

    private fun retrieveMIUParam(): String? {
        val sanitizer = UrlQuerySanitizer().apply {
            // Unregistered parameters must be allowed, or mi_u would be dropped. A URL without
            // mi_u yields null, and then nothing is saved.
            allowUnregisteredParamaters = true
            parseUrl(url)
        }

        return sanitizer.getValue("mi_u")
    }

    private fun persistMIUFromDeepLink() {
        retrieveMIUParam()?.let { saveUserMIU(it) }
    }
}
