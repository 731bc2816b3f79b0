/*
 * Carries a client's setup values, a numeric id and five optional strings, read from Intent
 * extras. It compares them by value and hands them to a callback the caller supplies. fromIntent
 * builds the object, and dispatch passes its fields to that callback in a fixed order.
 */
package com.obrito.plugin

import android.content.Context
import android.content.Intent
import kotlin.jvm.functions.Function8

class ClientInitData(
    val id: Int,
    val name: String?,
    val key: String?,
    val hostName: String?,
    val gcmSenderId: String?,
    val releaseId: String?
) {
    companion object {
        @JvmStatic
        fun fromIntent(intent: Intent): ClientInitData {
            // A missing CLIENT_ID extra gives -1, and each missing string extra gives null.
            return ClientInitData(
                intent.getIntExtra("CLIENT_ID", -1),
                intent.getStringExtra("CLIENT_NAME"),
                intent.getStringExtra("CLIENT_KEY"),
                intent.getStringExtra("CLIENT_HOST_NAME"),
                intent.getStringExtra("CLIENT_GCM_SENDER_ID"),
                intent.getStringExtra("CLIENT_RELEASE_ID")
            )
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ClientInitData) return false

        if (id != other.id) return false
        if (name != other.name) return false
        if (key != other.key) return false
        if (hostName != other.hostName) return false
        if (gcmSenderId != other.gcmSenderId) return false
        if (releaseId != other.releaseId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        // A null field adds 0, which keeps this in line with equals, where two nulls count as
        // equal.
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (key?.hashCode() ?: 0)
        result = 31 * result + (hostName?.hashCode() ?: 0)
        result = 31 * result + (gcmSenderId?.hashCode() ?: 0)
        result = 31 * result + (releaseId?.hashCode() ?: 0)
        return result
    }

    fun dispatch(context: Context, action: Function8<Context, Int, String?, String?, String?, String?, Any?, String?, Unit>) {
        // The arguments go by position: context, id, name, key, hostName, gcmSenderId, then null
        // in the seventh slot, then releaseId.
        action.invoke(context, id, name, key, hostName, gcmSenderId, null, releaseId)
    }

    override fun toString(): String {
        return "ClientInitData(id=$id, name=$name, key=$key, hostName=$hostName, gcmSenderId=$gcmSenderId, releaseId=$releaseId)"
    }
}
