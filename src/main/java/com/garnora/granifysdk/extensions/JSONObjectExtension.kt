/*
 * Reads key as T, returning null when the key is absent or holds JSON null.
 */
package com.garnora.granifysdk.extensions

import org.json.JSONObject

internal inline fun <reified T> JSONObject.getOptionalVal(key: String): T? {
    return when (this.isNull(key)) {
        true -> null
        else -> get(key) as T
    }
}
