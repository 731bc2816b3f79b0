/*
 * Wraps MovableDataManager with named keys for the SDK's stored state: API key, user and link
 * MIUs, identifiers, flags, rules key, last resolved URL and authentication traits. Most getters
 * take first() of a read flow, so they return the value current when called and do not watch it.
 * Identifiers are created lazily: the first read that finds an empty string stores a random UUID
 * and returns it, and later reads return that UUID. Boolean flags rely on the store's false
 * default, so the install-event switch is stored inverted.
 */
package com.solsario.inked.data

import android.content.Context
import com.solsario.inked.utils.Utils
import java.util.UUID
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.take

internal val currentDispatcher: CoroutineDispatcher = Dispatchers.IO

/**
 * What the SDK keeps between launches, stored with [MovableDataManager]; the accepted link
 * domains come from the app's manifest.
 */
class MovableRepository(private val context: Context) {

    private val dataManager = MovableDataManager(context)

    /**
     * Returns "" when no key was ever saved.
     */
    suspend fun apiKey(): String = dataManager.readString(API_KEY).first()

    suspend fun saveApiKey(value: String) = dataManager.writeString(API_KEY, value)

    suspend fun userIdentifier(): String = dataManager.readString(USER_MIU).first()

    suspend fun saveUserMIU(value: String) = dataManager.writeString(USER_MIU, value)

    /** The MIUs that links carried, kept beside the user's own. */
    suspend fun updateMIUList(value: String) =
        dataManager.writeList(MIU_LIST, dataManager.readList(MIU_LIST).first() + value)

    /**
     * Generated and persisted on the first call, then stable across launches.
     */
    suspend fun anonymousMIU(): String = storedIdentifier(ANONYMOUS_MIU)

    suspend fun sdkIdentifier(): String = storedIdentifier(SDK_IDENTIFIER)

    /**
     * Reads false until saveHasAnonymousEvents(true) is stored.
     */
    suspend fun hasAnonymousEvents(): Boolean = dataManager.readBool(HAS_ANONYMOUS_EVENTS).first()

    suspend fun saveHasAnonymousEvents(value: Boolean) = dataManager.writeBool(HAS_ANONYMOUS_EVENTS, value)

    suspend fun getRulesPicKey(): String = dataManager.readString(RULES_PIC_KEY).first()

    suspend fun saveRulesPicKey(value: String) = dataManager.writeString(RULES_PIC_KEY, value)

    /**
     * Comes from Utils.acceptedDomains for this context, not from the data store.
     */
    suspend fun acceptedDomains(): List<String> = Utils.acceptedDomains(context)

    /** True once the pasteboard was checked on this install. */
    suspend fun isFirstInstall(): Boolean = dataManager.readBool(FIRST_INSTALL_HANDLED).first()

    /**
     * Always writes true, and no method here sets it back.
     */
    suspend fun saveIsFirstInstall() = dataManager.writeBool(FIRST_INSTALL_HANDLED, true)

    /** The install event is sent unless the app turned it off, or it was sent already. */
    suspend fun isSaveAppInstallEnabled(): Boolean = !dataManager.readBool(APP_INSTALL_OFF).first()

    /**
     * Stored inverted: saveAppInstallEnabled(false) writes true to APP_INSTALL_OFF, and
     * isSaveAppInstallEnabled then returns false. An unset key reads false, which means enabled.
     */
    suspend fun saveAppInstallEnabled(value: Boolean) = dataManager.writeBool(APP_INSTALL_OFF, !value)

    suspend fun saveLastResolvedURL(value: String) = dataManager.writeString(LAST_RESOLVED_URL, value)

    suspend fun saveAuthenticationTraits(value: String) = dataManager.writeString(AUTHENTICATION_TRAITS, value)

    /** The stored traits once there are any ("" = none yet), then the flow ends. */
    suspend fun authenticationTraitFlow(): Flow<String> =
        dataManager.readString(AUTHENTICATION_TRAITS).filter { it.isNotEmpty() }.take(1)

    /**
     * Reads the key once. If the value is empty, it creates a random UUID, writes it under the
     * same key and returns it, so a second call finds the stored UUID.
     */
    private suspend fun storedIdentifier(key: String): String =
        dataManager.readString(key).first().ifEmpty {
            UUID.randomUUID().toString().also { dataManager.writeString(key, it) }
        }

    /**
     * These strings are the keys stored on disk. Renaming one leaves values saved under the old
     * name unread.
     */
    private companion object {
        const val API_KEY = "api_key"
        const val USER_MIU = "user_miu"
        const val MIU_LIST = "miu_list"
        const val ANONYMOUS_MIU = "anonymous_miu"
        const val SDK_IDENTIFIER = "sdk_identifier"
        const val HAS_ANONYMOUS_EVENTS = "has_anonymous_events"
        const val RULES_PIC_KEY = "rules_pic_key"
        const val FIRST_INSTALL_HANDLED = "first_install_handled"
        const val APP_INSTALL_OFF = "app_install_off"
        const val LAST_RESOLVED_URL = "last_resolved_url"
        const val AUTHENTICATION_TRAITS = "authentication_traits"
    }
}
